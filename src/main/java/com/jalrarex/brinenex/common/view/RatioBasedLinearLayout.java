/*
 * Measures a LinearLayout as usual, then replaces one side with the other times a ratio, with base
 * and ratio taken from XML attributes or from the code constructor.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;

public class RatioBasedLinearLayout extends LinearLayout {
	
	/**
	 * Public so that code using the (context, base, ratio) constructor can pick the base; any
	 * other value leaves measuring unchanged.
	 */
	public static final int BASE_WIDTH = 1;
	public static final int BASE_HEIGHT = 2;
	private final int mBase;
	private final float mRatio;

    public RatioBasedLinearLayout(Context context) {
        // Base 0 and ratio 0 keep the plain LinearLayout size.
        this(context, 0, 0f);
    }

    public RatioBasedLinearLayout(Context context, int base, float ratio) {
        super(context);
        mBase = base;
        mRatio = ratio;
    }

	public RatioBasedLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public RatioBasedLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RatioBasedLinearLayout, defStyle, 0);
		mBase = a.getInteger(0, 0);
		mRatio = a.getFloat(1, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        switch (mBase) {
        case BASE_WIDTH:
        	// Base width, ratio 0.75, width 400: height 300.
        	h = (int) (mRatio * w);
            break;
        case BASE_HEIGHT:
        	w = (int) (mRatio * h);
            break;
        }
        setMeasuredDimension(w, h);
	}
}
