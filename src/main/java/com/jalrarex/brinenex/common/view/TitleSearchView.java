/*
 * Wraps an inflated search bar, an EditText plus a clear icon, and forwards its events to one
 * SearchCallBack set by the host. Every text edit reaches searchValueChanged through the
 * TextWatcher, including edits made by clearText and setQueryText. A key-up of Search, Explorer or
 * Enter with non-empty text reaches searchSubmit. Tapping the close icon empties the field and
 * then calls searchValueClear. The keyboard helpers use the Context given at construction, and
 * getFocus also needs that Context to be an Activity.
 */
package com.jalrarex.brinenex.common.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.StrUtils;

public class TitleSearchView extends FrameLayout {
    public interface SearchCallBack {
        void searchValueChanged(String query);
        void searchValueClear();
        void searchSubmit(String query);
        void searchClose();
    }
    private SearchCallBack mSearchCallBack;
    private EditText mTitleSearchEditText;
    private ImageView mTitleCloseSearchImageView;
    /**
     * Kept so initView can inflate with it and the keyboard helpers can reach the input method
     * service; getFocus casts it to Activity.
     */
    private Context mContext;
    public TitleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }


    public TitleSearchView(Context context) {
        super(context, null);
        this.mContext = context;
        initView();
    }


    /**
     * The three listener fields are instance initializers, which run after the super constructor
     * and before this method, so they are non-null when registered here.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.action_bar_title_search, this,  true);
        mTitleSearchEditText = (EditText) findViewById(R.id.search_title_text);
        mTitleCloseSearchImageView = (ImageView) findViewById(R.id.search_title_close);
        mTitleCloseSearchImageView.setOnClickListener(mOnClickListener);
        mTitleSearchEditText.addTextChangedListener(mSearchTextWatcher);
        mTitleSearchEditText.setOnKeyListener(mSearchListener);
    }

    public void setCloseBtnColor(boolean isWhite) {
        mTitleCloseSearchImageView.setImageResource(R.drawable.icon_search_close_white);
    }

    public void setTextColor(int color){
        mTitleSearchEditText.setTextColor(color);
    }

    /**
     * Focus is requested at once, but the keyboard is shown 300 ms later by a new Handler bound to
     * the calling thread's Looper, so this must run on a thread with a Looper, normally the UI
     * thread. If focus is refused, nothing is scheduled.
     */
    public void getFocus() {
        if (mTitleSearchEditText.requestFocus()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The window is switched to adjust-resize so the layout shrinks above the
                    // keyboard; the cast below throws if mContext is not an Activity.
                    InputMethodManager imm = (InputMethodManager) mTitleSearchEditText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    ((Activity) mContext).getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    imm.showSoftInput(mTitleSearchEditText, 0);
                }
            }, 300);
        }

    }

    public CharSequence getContentText() {
        return mTitleSearchEditText.getText();
    }

    /**
     * The change goes through the TextWatcher, so searchValueChanged is called with an empty
     * string.
     */
    public void clearText() {
        if(mTitleSearchEditText != null) mTitleSearchEditText.setText("");
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTitleSearchEditText.getWindowToken(), 0);
    }

    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mTitleSearchEditText, InputMethodManager.SHOW_FORCED);
    }

    public void setHintText(String str) {
        mTitleSearchEditText.setHint(str);
    }

    public void setHintColor(int color) {
        mTitleSearchEditText.setHintTextColor(color);
    }

    /**
     * setText fires searchValueChanged, then the cursor moves to the end, so "abc" puts it at
     * index 3; the move is skipped for null or empty input.
     */
    public void setQueryText(CharSequence query) {
        mTitleSearchEditText.setText(query);
        if (!TextUtils.isEmpty(query)) {
            mTitleSearchEditText.setSelection(query.length());
        }
    }

    public String getQueryText() {
        return mTitleSearchEditText.getText() == null ? "" : mTitleSearchEditText.getText().toString();
    }


    public void setSearchCallBack(SearchCallBack searchCallBack) {
        mSearchCallBack = searchCallBack;
    }

    public View getView() {
        return this;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_title_close:
                    // Clearing first fires searchValueChanged with "", then searchValueClear, so
                    // the callback sees both, in that order.
                    clearText();
                    if (mSearchCallBack != null) {
                        mSearchCallBack.searchValueClear();
                    }
                    break;
            }
        }
    };

    private View.OnKeyListener mSearchListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-down events leave here, so only the key-up can submit.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_EXPLORER ||
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                // Null or empty text never submits; the query passed is the full current text,
                // untrimmed.
                if (mTitleSearchEditText.getText() != null && !StrUtils.isEmpty(mTitleSearchEditText.getText().toString())) {
                    if (mSearchCallBack != null) {
                        mSearchCallBack.searchSubmit(mTitleSearchEditText.getText().toString());
                    }
                }
            }
            // Always false, so the key is not consumed and the EditText's own handling still runs
            // after a submit.
            return false;
        }
    };

    private TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable is reported as "".
            String query = s != null ? s.toString() : "";
            if (mSearchCallBack != null) {
                mSearchCallBack.searchValueChanged(query);
            }
        }

    };
}
