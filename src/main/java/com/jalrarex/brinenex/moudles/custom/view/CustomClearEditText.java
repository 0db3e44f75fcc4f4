/*
 * An AppCompatEditText that shows a clear icon as its right compound drawable while it has focus
 * and holds text, and empties the field when a press starts on that icon. init registers the view
 * as its own focus, text and click listener, so outside code should use setEdiTextonFocusChange
 * and setEditTextContentIsnullListener; calling setOnFocusChangeListener or setOnClickListener
 * would replace those registrations. Three XML attributes read in the constructor decide whether
 * the icon is used, which icon set is loaded and whether the cursor is tracked through edits.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalrarex.brinenex.R;

/**
 * 自定义的EdieText, 提供是否有焦点的判断
 */
public class CustomClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {

    private Drawable mClearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean hasFoucs;
    private boolean isClickCloseIcon;

    /**
     * 是否需要关闭图标
     */
    private boolean mNeedCloseIcon;

    /**
     * 修改光标的位置
     */
    private boolean isSetCursor;

    private int maxLen;
    private EdiTextonFocusChange ediTextonFocusChange;
    private EditTextContentIsnull setEditTextContentIsnull;
    private int editcursor = 0;// 光标位置的判断标志
    private int afterTextlength = 0;// 输入后EDieText的长度
    private int beforeTextlength = 0;// 输入前EDieText的长度

    private boolean meditTextisLogin;
    private Context mContext;
    private final String TAG = "out";

    /**
     * Called on every focus change before hasFoucs is updated, so calling isHasFoucs inside it
     * returns the previous state.
     */
    public interface EdiTextonFocusChange {
        void onFocusChange(View v, boolean hasFocus);
    }

    public void setEditTextContentIsnullListener(EditTextContentIsnull setEditTextContentIsnull) {
        this.setEditTextContentIsnull = setEditTextContentIsnull;
    }

    /**
     * Told after each text change, and after a clear, whether the field is now empty, together
     * with this view's id, so one listener can serve several fields.
     */
    public interface EditTextContentIsnull {
        void result(boolean isEmpty, int viewId);
    }

    /**
     * 构造方法
     */
    public CustomClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoginCustomAttribute);
        // lca_cursor turns on cursor tracking (default false), lca_closeIcon enables the clear
        // icon (default true), lca_login selects the sign-in icons (default false).
        isSetCursor = ta.getBoolean(R.styleable.LoginCustomAttribute_lca_cursor, false);
        mNeedCloseIcon = ta.getBoolean(R.styleable.LoginCustomAttribute_lca_closeIcon, true);
        meditTextisLogin = ta.getBoolean(R.styleable.LoginCustomAttribute_lca_login, false);
        init();
        ta.recycle();
    }

    /**
     * 构造方法
     */
    public CustomClearEditText(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     */
    public CustomClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * 初始化
     */
    private void init() {
        // Index 2 of getCompoundDrawables is the right drawable, so a right drawable already set,
        // for example from XML, becomes the clear icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            if (meditTextisLogin) {
                mClearDrawable = getResources().getDrawable(R.drawable.signin_delete_unselected);
            } else {
                mClearDrawable = getResources().getDrawable(R.drawable.search_clear_unselected_icon);
            }
        }
        // 设置被删除这个图片的大小
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());

        // 默认隐藏清除图标
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
        setOnClickListener(this);
    }

    public void onClick(View v) {
        // Records where the user tapped so that later edits shift editcursor from that point.
        if (isSetCursor) {
            if (getText().toString() != null && getText().toString().length() >= 0) {
                editcursor = getSelectionEnd();
            }
        }
    }

    /**
     * 当ClearEditText获得焦点时, 则根据Text长度设置清除图标的显示或隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (ediTextonFocusChange != null) {
            ediTextonFocusChange.onFocusChange(v, hasFocus);
        }
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            try {
                if (isSetCursor) {
                    if (getText().toString() != null && getText().toString().length() >= 0) {
                        editcursor = getSelectionEnd();
                    }
                }
                // Focus alone never shows the icon; the field must also hold text.
                setClearIconVisible(getText().length() > 0);
            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace(System.out);
            }
        } else {
            setClearIconVisible(false);
        }

    }

    /**
     * 设置右侧图标的显隐
     *
     * @param visible
     */
    public void setClearIconVisible(boolean visible) {
        if (mNeedCloseIcon) {
            Drawable right = visible ? mClearDrawable : null;
            // Keeps the left, top and bottom drawables while only the right slot switches between
            // the icon and null.
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
            requestLayout();
        }

    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While unfocused, text changes, including setText from code, leave the icon as it is.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    /**
     * 这里主要设置光标的位置
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (isSetCursor) {
            beforeTextlength = s.length();
        }
    }

    /**
     * 输入后的调用的方法
     */
    public void afterTextChanged(Editable s) {

        // editcursor moves by the change in length. Pasting "abc"
        // into "12" (length 2 to 5) moves it from 2 to 5. Outside 1..length it is reset to 0 and
        // the selection is left alone.
        if (isSetCursor) {
            try {
                afterTextlength = s.length();
                // When the lengths are equal, as when text is replaced by text of the same length,
                // neither branch runs and editcursor stays put.
                if (afterTextlength > beforeTextlength) {
                    editcursor += afterTextlength - beforeTextlength;
                }

                if (afterTextlength < beforeTextlength) {
                    editcursor += afterTextlength - beforeTextlength;
                }
                if (s.length() > 0 && editcursor > 0 && editcursor <= s.length()) {
                    setSelection(editcursor);
                } else {
                    editcursor = 0;
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        if (setEditTextContentIsnull != null) {
            // Called for every change, including changes made by setText from code.
            setEditTextContentIsnull.result(s.length() <= 0, this.getId());
        }
    }

    /**
     * 处理右侧清除图标的点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // True only when the press lands in the right padding, which includes the icon:
                // with width 600 and total right padding 80, x must be in (520, 600].
                boolean touchable = mNeedCloseIcon && getCompoundDrawables()[2] != null
                        && event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() <= (getWidth()));
                isClickCloseIcon = touchable;
                // The pressed-look icon is swapped in only when there is text to clear.
                if (mClearDrawable != null && touchable) {
                    if (!TextUtils.isEmpty(getText())) {
                        if (meditTextisLogin) {
                            setClearDrawable(R.drawable.signin_delete_selected, true);
                        } else {
                            setClearDrawable(R.drawable.search_clear_selected_icon, true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Whether to clear is decided by where the press began; where the finger is
                // released is not checked.
                if (isClickCloseIcon) {
                    if (!TextUtils.isEmpty(getText())) {
                        // This triggers the text watcher: onTextChanged hides the icon and
                        // afterTextChanged already reports an empty field. The unselected drawable
                        // loaded next is then the one shown when text returns.
                        setText("");
                        if (mClearDrawable != null) {
                            if (meditTextisLogin) {
                                setClearDrawable(R.drawable.signin_delete_unselected, false);
                            } else {
                                setClearDrawable(R.drawable.search_clear_unselected_icon, false);
                            }
                        }
                        if (setEditTextContentIsnull != null) {
                            // The listener receives this empty result a second time for the same
                            // clear.
                            setEditTextContentIsnull.result(true, getId());
                        }
                    }
                }
                break;
            default:
                break;
        }

        // The event is always passed on, so the EditText still gets focus and cursor handling even
        // when the icon was pressed.
        return super.onTouchEvent(event);
    }

    public boolean isHasFoucs() {
        return hasFoucs;
    }

    public void setEdiTextonFocusChange(EdiTextonFocusChange ediTextonFocusChange) {
        this.ediTextonFocusChange = ediTextonFocusChange;
    }

    /**
     * LengthFilter limits the number of chars, and setFilters replaces every existing filter,
     * including one from an XML maxLength.
     */
    public void setMaxByteLength(int maxLen) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLen);
        setFilters(filters);
    }

    /**
     * Also swaps the pressed and unpressed looks; visible has no effect when the close icon is
     * turned off.
     */
    public void setClearDrawable(int resId, boolean visible) {
        mClearDrawable = getResources().getDrawable(resId);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(visible);
    }
}
