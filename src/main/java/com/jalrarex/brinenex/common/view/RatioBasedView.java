/*
 * View whose measured size keeps one side from the normal measure and derives the other side from
 * a ratio. The base and ratio come either from the code constructor or from XML attributes.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.jalrarex.brinenex.R;

public class RatioBasedView extends View {

    /**
     * These are public so that callers of the code constructor can pass them as the base; any
     * other value leaves the measured size unchanged.
     */
    public static final int BASE_WIDTH = 1;
    public static final int BASE_HEIGHT = 2;

    protected int mBase;
    protected float mRatio;

    public RatioBasedView(Context context,int base,float ratio) {
        super(context);
        mBase = base;
        mRatio = ratio;
    }

    public RatioBasedView(final Context context, final AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public RatioBasedView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context,attrs,defStyle);

        final TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.RatioBasedView, defStyle, 0);
        mBase = args.getInteger(0, 0);
        mRatio = args.getFloat(1, 0);
        args.recycle();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        switch (mBase) {
            case BASE_WIDTH:
                // The parent's measure spec is not consulted again, so the derived side can exceed
                // what the parent offered.
                height = (int) (mRatio * width);
                break;
            case BASE_HEIGHT:
                // With base height and ratio 1.5, a height of 200 gives a width of 300.
                width = (int) (mRatio * height);
                break;
        }

        setMeasuredDimension(width, height);
    }
}
