/*
 * A title bar view that inflates a fixed layout holding a title, a type label, and either a "next"
 * row (text plus icon) or a submit button. The constructor reads the view's XML attributes into
 * fields, and initView then applies them to the inflated children. After construction, the public
 * setters change the same children directly. Clicks on the next row and on the submit button go to
 * one shared listener, since only one of the two is visible.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalrarex.brinenex.R;
import com.jalrarex.common.utils.AndroidPlatformUtil;

/**
 * 定制标题布局
 */
public class ChooseCustomizeTitleLayout extends FrameLayout {

    private TextView mTitleTv;

    private LinearLayout mNextLayout;

    private TextView mNextTv;

    private TextView mTitleTypeTv;

    private TextView mSubmitTv;

    private ImageView mNextImage;

    private String mTitleText;
    private String mTitleTypeText;
    private String mNextText;
    private String mSubmitText;
    /**
     * Chooses which action control is shown: when true the submit button is visible and the next
     * row is GONE, otherwise the reverse.
     */
    private boolean mIsSubmit;
    /**
     * Defaults to true and only controls the next row's enabled state; the submit button is not
     * affected.
     */
    private boolean mClickable;
    private int mNextColor;
    private int mTitleColor;

    public ChooseCustomizeTitleLayout(Context context) {
        this(context, null);
    }

    public ChooseCustomizeTitleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The attributes must be read before initView runs, because initView applies these fields;
        // the TypedArray is recycled only after that.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChooseCustomizeTitleLayout);
        mTitleText = typedArray.getString(R.styleable.ChooseCustomizeTitleLayout_cct_titleText);
        mTitleTypeText = typedArray.getString(R.styleable.ChooseCustomizeTitleLayout_cct_titleTypeText);
        mNextText = typedArray.getString(R.styleable.ChooseCustomizeTitleLayout_cct_nextText);
        mSubmitText = typedArray.getString(R.styleable.ChooseCustomizeTitleLayout_cct_submitText);
        mIsSubmit = typedArray.getBoolean(R.styleable.ChooseCustomizeTitleLayout_cct_isSubmit, false);
        mClickable = typedArray.getBoolean(R.styleable.ChooseCustomizeTitleLayout_cct_clickAble, true);
        mNextColor = typedArray.getColor(R.styleable.ChooseCustomizeTitleLayout_cct_nextTextColor, context.getResources().getColor(R.color.x2));
        mTitleColor = typedArray.getColor(R.styleable.ChooseCustomizeTitleLayout_cct_titleTextColor, context.getResources().getColor(R.color.b2));

        initView();
        typedArray.recycle();
    }

    public void initView() {
        // Inflates into this view, so every findViewById below and every setter depends on this
        // having run first; the constructor guarantees that order.
        LayoutInflater.from(getContext()).inflate(R.layout.view_choose_customize_title_layout, this);
        mNextLayout = findViewById(R.id.choose_customize_title_next_ll);
        mNextImage = findViewById(R.id.next_step_iv);
        mNextTv = findViewById(R.id.choose_customize_title_next_tv);
        mTitleTv = findViewById(R.id.choose_customize_title_tv);
        mTitleTypeTv = findViewById(R.id.choose_customize_title_type_tv);
        mSubmitTv = findViewById(R.id.choose_customize_title_submit_tv);

        mNextLayout.setEnabled(mClickable);
        // These two lines keep exactly one action control on screen, picked by mIsSubmit.
        mNextLayout.setVisibility(mIsSubmit ? GONE : VISIBLE);
        mSubmitTv.setVisibility(mIsSubmit ? VISIBLE : GONE);

        // Gives the submit button a shadowed background built from two resource colors and three
        // dp sizes converted to pixels.
        ShadowDrawable.setShadowDrawable(mSubmitTv, getContext().getResources().getColor(R.color.z1),
                AndroidPlatformUtil.dpToPx(21), getContext().getResources().getColor(R.color.z4_30), AndroidPlatformUtil.dpToPx(3), 0,
                AndroidPlatformUtil.dpToPx(3));

        // A resolved color of 0 (fully transparent, e.g. an attribute set to #00000000) is
        // skipped, so the text keeps the color defined in the layout.
        if (mNextColor != 0) {
            setNextColor(mNextColor);
        }

        if (mTitleColor != 0) {
            setTitleColor(mTitleColor);
        }

        // Null or empty attribute strings are skipped, so the text already in the inflated layout
        // stays.
        if (!TextUtils.isEmpty(mTitleText)) {
            setTitle(mTitleText);
        }

        if (!TextUtils.isEmpty(mTitleTypeText)) {
            setTitleTypeText(mTitleTypeText);
        }

        if (!TextUtils.isEmpty(mNextText)) {
            setNextText(mNextText);
        }

        if (!TextUtils.isEmpty(mSubmitText)) {
            setSubmitText(mSubmitText);
        }
    }

    /**
     * Returns this so calls can be chained, e.g. setTitle(a).setTitleTypeText(b).
     */
    public ChooseCustomizeTitleLayout setTitle(String title) {
        mTitleTv.setText(title);
        return this;
    }

    public void setTitleColor(int color) {
        mTitleTv.setTextColor(color);
    }

    public void setTitleTextAndColor(String title, int color) {
        mTitleTv.setText(title);
        mTitleTv.setTextColor(color);
    }

    public ChooseCustomizeTitleLayout setTitleTypeText(String text) {
        mTitleTypeTv.setText(text);
        return this;
    }

    /**
     * Reads the shown text, so it returns whatever the layout or an earlier setter put there.
     */
    public String getTitleTypeText() {
        return mTitleTypeTv.getText().toString();
    }

    public void setNextColor(int color) {
        mNextTv.setTextColor(color);
    }

    public void setNextText(String nextText) {
        mNextTv.setText(nextText);
    }

    public void setNextColorAndImage(int color, int resId) {
        mNextTv.setTextColor(color);
        mNextImage.setImageResource(resId);
    }

    /**
     * Enabling changes only the next row; the submit button stays clickable either way.
     */
    public void setNextClickAble(boolean isClickAble) {
        mNextLayout.setEnabled(isClickAble);
    }

    public void setSubmitText(String submitText) {
        mSubmitTv.setText(submitText);
    }

    /**
     * A null listener is ignored rather than clearing the existing one, and a non-null one
     * replaces the listener on both controls.
     */
    public void setOnNextListener(View.OnClickListener nextListener) {
        if (nextListener != null) {
            mNextLayout.setOnClickListener(nextListener);
            mSubmitTv.setOnClickListener(nextListener);
        }
    }

}
