/*
 * Measures a FrameLayout normally, then derives one side from the other using a ratio read from
 * XML. Base 1 sets height to ratio × width, base 2 sets width to ratio × height, and any other
 * base keeps the measured size.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalrarex.brinenex.R;

public class RatioBasedFrameLayout extends FrameLayout {
	
	private static final int BASE_WIDTH = 1;
	private static final int BASE_HEIGHT = 2;
	private final int mBase;
	private final float mRatio;

	public RatioBasedFrameLayout(Context context) {
		super(context);
		// Without attributes the base is 0, so measurement is left unchanged.
		this.mBase = 0;
		this.mRatio = 0;
	}
	
	public RatioBasedFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public RatioBasedFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RatioBasedFrameLayout, defStyle, 0);
		this.mBase = a.getInteger(0, 0);
		this.mRatio = a.getFloat(1, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        switch (mBase) {
        case BASE_WIDTH:
        	// Ratio 0.5 with width 600 gives height 300; children keep the sizes super.onMeasure
        	// gave them.
        	h = (int) (mRatio * w);
            break;
        case BASE_HEIGHT:
        	w = (int) (mRatio * h);
            break;
        }
        setMeasuredDimension(w, h);
	}
}
