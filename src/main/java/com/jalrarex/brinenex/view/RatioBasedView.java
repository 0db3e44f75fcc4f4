/*
 * A plain View that sizes itself like the text variant: after the default measure, mode 1 sets
 * height to width times the ratio and mode 2 sets width to height times the ratio.
 */
package com.jalrarex.brinenex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.jalrarex.brinenex.R;

public class RatioBasedView extends View {

    protected int aspectMode;
    protected float aspectRatio;

    /**
     * Instances created in code take mode and ratio directly instead of from attributes, and
     * nothing here changes them afterwards.
     */
    public RatioBasedView(Context context, int aspectMode, float aspectRatio) {
        super(context);
        this.aspectMode = aspectMode;
        this.aspectRatio = aspectRatio;
    }

    public RatioBasedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioBasedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioBasedView, defStyle, 0);
        aspectMode = a.getInteger(0, 0);
        aspectRatio = a.getFloat(1, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();

        switch (aspectMode) {
        case 0:
            break;
        case 1:
            heightSize = (int) (widthSize * aspectRatio);
            break;
        case 2:
            // Example: measured height 300 and ratio 1.5 give width 450; any fractional part of
            // the product is dropped.
            widthSize = (int) (heightSize * aspectRatio);
            break;
        }
        setMeasuredDimension(widthSize, heightSize);
    }
}
