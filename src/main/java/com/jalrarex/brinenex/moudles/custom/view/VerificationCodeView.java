/*
 * A numeric edit text, capped at CODE_LENGTH digits, that tells a listener when the code becomes
 * complete and when any character is removed. A text watcher compares each new length with
 * lastLength, the length after the previous change, to tell deletions from growth.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 短信验证码输入框: 只收数字, 输满 CODE_LENGTH 位时回调 inputComplete, 删除时回调 deleteContent.
 */
public class VerificationCodeView extends AppCompatEditText {

    public static final int CODE_LENGTH = 4;

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    private InputCompleteListener inputCompleteListener;
    /**
     * The length seen after the last change. It is updated even with no listener, so
     * clearInputContent still resets it to 0.
     */
    private int lastLength;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Longer input, such as a pasted six-digit code, is cut to the first four characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.8f);
        setCursorVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (inputCompleteListener != null) {
                    // Any shrink counts as a deletion. inputComplete fires only on the step that
                    // reaches CODE_LENGTH from below: typing the fourth digit (3 to 4) fires it,
                    // but a later edit that keeps the length at 4 does not.
                    if (length < lastLength) {
                        inputCompleteListener.deleteContent();
                    } else if (length == CODE_LENGTH && lastLength < CODE_LENGTH) {
                        inputCompleteListener.inputComplete();
                    }
                }
                lastLength = length;
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public String getInputContent() {
        return getText() == null ? "" : getText().toString();
    }

    /**
     * 清空输入, 不触发 deleteContent.
     */
    public void clearInputContent() {
        InputCompleteListener listener = inputCompleteListener;
        inputCompleteListener = null;
        setText("");
        // Restored after setText, whose watcher call ran with no listener.
        inputCompleteListener = listener;
    }
}
