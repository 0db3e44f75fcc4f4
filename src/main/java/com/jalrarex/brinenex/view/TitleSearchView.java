/*
 * A search bar for the action bar, built by inflating a layout; the view itself draws nothing, and
 * callers attach the root returned by getView. Each text change is forwarded to the
 * SearchCallback. Enter hides the keyboard and sends the text as a query, the back view cancels,
 * and the close button empties the field. The callback must be set with setSearchCallBack before
 * the user types or presses Enter, because those two paths call it without a null check.
 */
package com.jalrarex.brinenex.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;

/**
 * for search use,it will be add to the actionbar
 */
public class TitleSearchView extends View {
    EditText searchEditText;
    SearchCallback searchCallback;
    Context context;
    private View rootView;
    private View backView;
    private ImageView closeButton;
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back and close share one listener, and the clicked view is told apart by identity.
            if (v == backView) {
                if (searchCallback != null)
                    searchCallback.onCancel();
            } else if (v == closeButton) {
                // Emptying the field also sends "" to onTextChanged through the text watcher.
                searchEditText.setText("");
            }
        }
    };
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key release counts, so one Enter press sends one query, not one on down and
            // another on up.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                searchCallback.onQuery(searchEditText.getText().toString());
                return true;
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs after every edit, including setText from clearText, setQueryText and the close
            // button, and passes the whole current text.
            searchCallback.onTextChanged(searchEditText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public TitleSearchView(Context context) {
        super(context, null);
        this.context = context;
        init();
    }

    public TitleSearchView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.action_bar_title_search, null);
        backView = rootView.findViewById(R.id.search_title_back);
        searchEditText = (EditText) rootView.findViewById(R.id.search_title_text);
        closeButton = (ImageView) rootView.findViewById(R.id.search_title_close);

        backView.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnKeyListener(keyListener);
    }

    public void setCloseBtnColor(boolean white) {
        closeButton.setImageResource(R.drawable.icon_search_close_white);
    }

    public View getView() {
        return rootView;
    }

    public void setTextColor(int color) {
        searchEditText.setTextColor(color);
    }

    public void getFocus() {
        // The keyboard is requested only if the field took focus, 500 ms later, on a Handler bound
        // to the calling thread's looper.
        if (searchEditText.requestFocus()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // With SHOW_FORCED the keyboard stays up until it is hidden explicitly, as
                    // hideKeyboard and the Enter handler do.
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
                }
            }, 500);
        }
    }

    public void clearText() {
        if (searchEditText != null)
            searchEditText.setText("");
    }


    public void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    public void setQueryText(String text) {
        // Setting the text also reaches the callback's onTextChanged through the text watcher.
        searchEditText.setText(text);
    }

    public void setSearchCallBack(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }

    /**
     * onQuery receives the text on Enter, onTextChanged on every edit and onCancel on the back
     * view.
     */
    public interface SearchCallback {
        void onTextChanged(String text);

        void onSubmit();

        void onCancel();

        void onQuery(String text);
    }
}
