/*
 * Measures like a normal RelativeLayout, then replaces one side of its own measured size with a
 * ratio of the other. Base 1 derives the height from the width, and base 2 derives the width from
 * the height; the base and ratio come from XML attributes. Children keep the sizes they got in the
 * normal measure pass.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalrarex.brinenex.R;

public class RatioBasedRelativeLayout extends RelativeLayout {

    private static final int BASE_WIDTH = 1;
    private static final int BASE_HEIGHT = 2;
    private final float mRatio;
    private final int mBase;

    public RatioBasedRelativeLayout(Context context) {
        super(context);
        // Base 0 matches neither case in onMeasure, so a layout built in code keeps
        // RelativeLayout's own size.
        mBase = 0;
        mRatio = 0;
    }

    public RatioBasedRelativeLayout(final Context context, final AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public RatioBasedRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context,attrs,defStyle);

        final TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.RatioBasedRelativeLayout, defStyle, 0);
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
                // With base width and ratio 0.5, a width of 301 gives a height of 150, because the
                // cast truncates 150.5.
                height = (int) (mRatio * width);
                break;
            case BASE_HEIGHT:
                width = (int) (mRatio * height);
                break;
        }

        setMeasuredDimension(width, height);
    }
}
