/*
 * Derives one side of an ImageView from the other after normal measuring, and lets code change the
 * ratio later through setRatio, which triggers a new layout.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.Utils;

/**
 * Based on the layout_height or layout_width set in the XML to calculate the ImageView size
 * 根据布局文件的宽度或高度来确定 ImageView 的大小
 */
public class RatioBasedImageView extends ImageView {
	
	protected static final int BASE_WIDTH = 1;
	protected static final int BASE_HEIGHT = 2;
	/**
	 * 1 or 2 selects which measured side is kept; 0, the default, leaves the measured size alone.
	 */
	protected int mBase;
	protected float mRatio;

	public RatioBasedImageView(Context context) {
		// This constructor leaves mBase at 0, so sizing stays plain unless a subclass sets mBase.
		super(context);
	}
	
	public RatioBasedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public RatioBasedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RatioBasedImageView, defStyle, 0);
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
        	h = (int) (mRatio * w);
            break;
        case BASE_HEIGHT:
        	// Base height with ratio 1.5 and height 200 gives width 300.
        	w = (int) (mRatio * h);
            break;
        }
        setMeasuredDimension(w, h);
	}
    
    /**
     * Only the ratio changes; with mBase 0 the view's size is unaffected.
     */
    public void setRatio(float newRatio) {
        this.mRatio = newRatio;
        // A layout pass already running is not asked for another; below API 18 the request is
        // always made.
        if (Utils.currentApiLevelEqualOrBiggerThan(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            // isInLayout() is only available since API 18
            if (!isInLayout()) {
                requestLayout();
            }
        } else {
            requestLayout();
        }
    }
}
