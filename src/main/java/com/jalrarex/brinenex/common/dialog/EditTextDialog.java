/*
 * A themed dialog for editing one piece of text, which passes the trimmed result to a callback
 * when the user confirms. Content and hint are stored by the constructors or setters but applied
 * only in onCreate, so the setters take effect only if called before the dialog is first shown.
 * onCreate inflates the layout, finds the views, wires both buttons to one shared listener and
 * then fills the field. That order matters because the listener and data steps use the views found
 * first.
 */
package com.jalrarex.brinenex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.StrUtils;

public class EditTextDialog extends Dialog {
    private Context mContext;

    private EditText mContentTextView;
    private Button mCancelBtn;
    private Button mConfirmBtn;

    private String mContent;
    private String mContentTip;

    private TextChangeCallBack mTextChangeCallBack;

    public EditTextDialog(Context context, String content, String contentTip) {
        super(context, R.style.CommonDialog);
        mContext = context;
        mContent = content;
        mContentTip = contentTip;
    }

    public EditTextDialog(Context context) {
        super(context, R.style.CommonDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittext_dialog_layout);
        // Pans the window instead of resizing it, so the focused field stays visible above the
        // soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initView();

        initListener();

        initData();
    }


    private void initView() {
        mContentTextView = (EditText) findViewById(R.id.edittext_dialog_content);
        mCancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);
        mConfirmBtn = (Button) findViewById(R.id.dialog_confirm_btn);
    }

    private void initListener() {
        mCancelBtn.setOnClickListener(mOnClickListener);
        mConfirmBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * Content wins over the hint. With content "abc" and tip "x" the field shows "abc" and no hint
     * is set. With empty content and tip "x" the field is cleared and shows the hint "x". With
     * neither, the field is just cleared.
     */
    private void initData() {
        if (!StrUtils.isEmpty(mContent)) {
            mContentTextView.setText(mContent);
        } else if (!StrUtils.isEmpty(mContentTip)) {
            mContentTextView.setHint(mContentTip);
            mContentTextView.setText("");
        } else {
            mContentTextView.setText("");
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_cancel_btn:
                    dismiss();
                    break;
                case R.id.dialog_confirm_btn:
                    // The text is trimmed before it is handed over, so "  hi " arrives as "hi".
                    // With no callback set, confirm behaves like cancel and the dialog still
                    // closes.
                    if (mTextChangeCallBack != null && mContentTextView.getText() != null)
                        mTextChangeCallBack.textChange(mContentTextView.getText().toString().trim());
                    dismiss();
                    break;
            }
        }
    };

    public void setContent(String content) {
        mContent = content;
    }

    public void setContentTip(String contentTip) {
        mContentTip = contentTip;
    }

    public void setTextChangeCallBack(TextChangeCallBack callBack) {
        mTextChangeCallBack = callBack;
    }

    public interface TextChangeCallBack {
        public void textChange(String text);
    }

    public interface OnClickListener {
        void onClick(Object object);
    }

}
