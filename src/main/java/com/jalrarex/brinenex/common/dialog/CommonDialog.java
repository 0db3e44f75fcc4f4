/*
 * Builds a configurable dialog with a title bar, a center slot and a cancel/confirm button pair.
 * Setters store values in fields and call setViews, which does nothing until onCreate has inflated
 * the layout and looked up the views. onCreate applies all stored values once, and later setter
 * calls refresh the views immediately. A button tap always dismisses the dialog and then passes
 * the userdata given to show(Object) to the matching listener. Dismiss events go through an
 * internal listener that forwards to the one set by setDismissListener, because
 * setOnDismissListener is disabled.
 */
package com.jalrarex.brinenex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;

public class CommonDialog extends Dialog {
    // 标题
    private FrameLayout mTitleBar;
    private boolean mHasTitleBar = true;
    private TextView mTitletv;
    private String mTitle;

    private FrameLayout mCustomViewLayout;
    private TextView mTipTv;
    private String mTip;
    /**
     * This must be set before the dialog is first shown to take effect, because only onCreate
     * reads it.
     */
    private int mMaxTipLines = 10;
    private View mCustomView;

    // 按钮
    private FrameLayout mButtonsLayut;
    private View mButtonTopLine;
    private boolean mHasButtonTopLine = true;
    private Button mCancelBtn;
    private boolean mHasCancelButton = true;
    private String mCancelText;
    private int mCancelTextColor = 0; // 0表示使用默认颜色，
    private OnClickListener mCancelClickListener;
    private View mButtonSepLine;
    private Button mConfirmBtn;
    private boolean mHasConfirmButton = true;
    private String mConfirmText;
    /**
     * As with the cancel color, 0 keeps the color from the layout.
     */
    private int mConfirmTextColor;
    private OnClickListener mConfirmClickListener;

    /**
     * This guards setViews, because the view fields stay null until onCreate assigns them.
     */
    private boolean mCreated = false;


    /**
     * Replaced on every show; plain show() resets it to null.
     */
    protected Object mUserdata = null; // 其他数据
    // 保存真实的dismiss监听器
    private OnDismissListener mOutDismissListener;
    /**
     * Installed on the base Dialog in onCreate; it reads mOutDismissListener at dismiss time, so
     * the outer listener can be set or changed at any point, even after the dialog is shown.
     */
    private OnDismissListener mInnerDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mOutDismissListener != null) {
                mOutDismissListener.onDismiss(dialog);
            }
        }
    };

    public CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public interface OnClickListener {
        public void onClick(Object userdata); // 将附加数据传出去
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set here rather than in the constructor, so every view lookup below
        // depends on this order.
        setContentView(R.layout.common_dialog_layout);

        mTitleBar = (FrameLayout) findViewById(R.id.common_dialog_title_layout);
        mTitletv = (TextView) findViewById(R.id.common_dialog_title_tv);

        mCustomViewLayout = (FrameLayout) findViewById(R.id.common_dialog_center_view_layout);
        mTipTv = (TextView) findViewById(R.id.common_dialog_tip);
        mTipTv.setMaxLines(mMaxTipLines);

        mButtonsLayut = (FrameLayout) findViewById(R.id.common_dialog_btns_layout);
        mButtonTopLine = findViewById(R.id.common_dialog_buttons_top_line);
        mCancelBtn = (Button) findViewById(R.id.common_dialog_cancel_btn);
        mButtonSepLine = findViewById(R.id.common_dialog_btn_divider_line);
        mConfirmBtn = (Button) findViewById(R.id.common_dialog_confirm_btn);
        // Set before setViews so that its guard passes and the stored configuration is applied.
        mCreated = true;

        setViews();

        // This calls the base method directly, because this class's override of
        // setOnDismissListener only logs.
        super.setOnDismissListener(mInnerDismissListener);
    }

    private void setViews() {
        if (!mCreated) {
            return;
        }

        // With a title bar, the tip text is left-aligned at 14sp; without one, it is centered at
        // 18sp.
        if (mHasTitleBar) {
            mTitleBar.setVisibility(View.VISIBLE);
            // When StrUtils.isEmpty reports the title as empty, the previous title text stays.
            if (!StrUtils.isEmpty(mTitle)) {
                mTitletv.setText(mTitle);
            }
            mTipTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        } else {
            mTitleBar.setVisibility(View.GONE);
            mTipTv.setGravity(Gravity.CENTER);
            mTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        if (!StrUtils.isEmpty(mTip)) {
            mTipTv.setText(mTip);
        }

        // The center slot holds one child, either the custom view or the tip. removeAllViews runs
        // first because setViews runs on every setter call, and addView throws for a view that
        // still has a parent.
        if (mCustomView != null) {
            mTipTv.setVisibility(View.GONE);
            mCustomViewLayout.removeAllViews();
            mCustomViewLayout.addView(mCustomView);
        } else {
            mCustomViewLayout.removeAllViews();
            mTipTv.setVisibility(View.VISIBLE);
            mCustomViewLayout.addView(mTipTv);
        }

        // Reset to visible first, so a later setter can bring the bar back after both buttons were
        // turned off.
        mButtonsLayut.setVisibility(View.VISIBLE);
        if (!mHasCancelButton && !mHasConfirmButton) {
            mButtonsLayut.setVisibility(View.GONE);
        } else {
            int isVisible = mHasButtonTopLine ? View.VISIBLE : View.GONE;
            mButtonTopLine.setVisibility(isVisible);
            // Two buttons split the bottom corners and show a divider; a single button takes both
            // corners. Example: cancel only shows cancel with left-right corners and hides the
            // divider and confirm.
            if (mHasCancelButton && mHasConfirmButton) {
                mCancelBtn.setVisibility(View.VISIBLE);
                mButtonSepLine.setVisibility(View.VISIBLE);
                mConfirmBtn.setVisibility(View.VISIBLE);

                mCancelBtn.setBackgroundResource(R.drawable.common_dialog_button_selector_bottom_left_corners);
                mConfirmBtn.setBackgroundResource(R.drawable.common_dialog_button_selector_bottom_right_corners);
            } else {
                mButtonSepLine.setVisibility(View.GONE);
                mCancelBtn.setBackgroundResource(R.drawable.common_dialog_button_selector_bottom_left_right_corners);
                mConfirmBtn.setBackgroundResource(R.drawable.common_dialog_button_selector_bottom_left_right_corners);

                if (mHasCancelButton) {
                    mCancelBtn.setVisibility(View.VISIBLE);
                    mConfirmBtn.setVisibility(View.GONE);
                } else {
                    mCancelBtn.setVisibility(View.GONE);
                    mConfirmBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        if (mCancelTextColor != 0) {
            mCancelBtn.setTextColor(mCancelTextColor);
        }

        if (!StrUtils.isEmpty(mCancelText)) {
            mCancelBtn.setText(mCancelText);
        }

        // Both buttons share one listener, which routes by view id.
        mCancelBtn.setOnClickListener(mButtonClickListener);

        if (mConfirmTextColor != 0) {
            mConfirmBtn.setTextColor(mConfirmTextColor);
        }

        if (!StrUtils.isEmpty(mConfirmText)) {
            mConfirmBtn.setText(mConfirmText);
        }

        mConfirmBtn.setOnClickListener(mButtonClickListener);
    }

    @Override
    public void show() {
        // Plain show() passes null, which clears any userdata from an earlier show(Object).
        show(null);
    }

    public void show(Object userdata) {
        mUserdata = userdata;
        super.show();
    }

    /**
     * This method is final and ignores its argument, so callers cannot replace the forwarding
     * listener installed in onCreate; setDismissListener is the way to register a listener.
     */
    @Override
    public final void setOnDismissListener(OnDismissListener listener) {
        // XXX:外面调用 setDismissListener() 代替该方法
        Logger.e("CommonDialog", "call setDismissDialog instead");
    }

    /**
     * 设置dismiss监听器，会在dismiss之后调用
     */
    public CommonDialog setDismissListener(OnDismissListener listener) {
        mOutDismissListener = listener;
        return this;
    }

    /**
     * Each setter below stores its value, calls setViews and returns this for chaining; before
     * onCreate, a call only records the value.
     */
    public CommonDialog setHasTitleBar(boolean hasTitle) {
        mHasTitleBar = hasTitle;
        setViews();

        return this;
    }

    public CommonDialog setTitle(String title) {
        mTitle = title;
        setViews();
        return this;
    }

    public CommonDialog setTip(String tip) {
        mTip = tip;
        setViews();
        return this;
    }

    public CommonDialog setTipMaxLines(int tipMaxLines) {
        mMaxTipLines = tipMaxLines;
        setViews();
        return this;
    }

    public CommonDialog setHasButtonTopLine(boolean hasButtonTopLine) {
        mHasButtonTopLine = hasButtonTopLine;
        setViews();

        return this;
    }

    public CommonDialog setHasCancelButton(boolean hasCancelButton) {
        mHasCancelButton = hasCancelButton;
        setViews();
        return this;
    }

    public CommonDialog setCancelButtonText(String text) {
        mCancelText = text;
        setViews();
        return this;
    }

    public CommonDialog setCancelButtonTextColor(int color) {
        mCancelTextColor = color;
        setViews();
        return this;
    }

    public CommonDialog setCancelButtonClickListener(OnClickListener listener) {
        mCancelClickListener = listener;
        setViews();
        return this;
    }

    public CommonDialog setHasConfirmButton(boolean hasConfirmButton) {
        mHasConfirmButton = hasConfirmButton;
        setViews();
        return this;
    }

    public CommonDialog setConfirmButtonText(String text) {
        mConfirmText = text;
        setViews();
        return this;
    }

    public CommonDialog setConfirmButtonTextColor(int color) {
        mConfirmTextColor = color;
        setViews();
        return this;
    }

    public CommonDialog setConfirmButtonClickListener(OnClickListener listener) {
        mConfirmClickListener = listener;
        setViews();
        return this;
    }

    public CommonDialog setCustomView(View view) {
        mCustomView = view;
        setViews();
        return this;
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Either button dismisses the dialog before its listener runs; a tap with no listener
            // set only dismisses.
            dismiss();
            switch (v.getId()) {
                case R.id.common_dialog_cancel_btn:
                    if (mCancelClickListener != null) {
                        mCancelClickListener.onClick(mUserdata);
                    }
                    break;
                case R.id.common_dialog_confirm_btn:
                    if (mConfirmClickListener != null) {
                        mConfirmClickListener.onClick(mUserdata);
                    }
                    break;
            }
        }
    };

    /**
     * Wraps the platform setCanceledOnTouchOutside only so that it returns this for chaining.
     */
    public CommonDialog setCanceledWhenTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);

        return this;
    }

    /**
     * When true, onBackPressed returns early, so the back key neither cancels nor closes the
     * dialog.
     */
    private boolean mInterceptBackKey = false;

    /**
     * Being final, this method cannot be overridden by a subclass, so the intercept flag always
     * applies.
     */
    @Override
    public final void onBackPressed() {
        if (mInterceptBackKey) {
            return;
        }
        super.onBackPressed();
    }

    public CommonDialog interceptBackKeyEvent(boolean intercept) {
        mInterceptBackKey = intercept;
        return this;
    }
}
