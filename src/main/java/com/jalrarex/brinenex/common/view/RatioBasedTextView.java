/*
 * TextView that measures normally and then overrides one side. With base width it sets the height
 * to ratio times width, and with base height it sets the width to ratio times height. setRatio
 * changes the ratio at run time and asks for a new measure pass.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.Utils;

public class RatioBasedTextView extends TextView {

    protected static final int BASE_WIDTH = 1;
    protected static final int BASE_HEIGHT = 2;

    /**
     * Only the attribute constructor sets this. The one-argument constructor leaves it at 0, so
     * onMeasure keeps TextView's size and setRatio alone changes nothing.
     */
    protected int mBase;
    protected float mRatio;

    public RatioBasedTextView(Context context) {
        super(context);
    }

    public RatioBasedTextView(final Context context, final AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public RatioBasedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context,attrs,defStyle);

        final TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.RatioBasedImageView, defStyle, 0);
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
                height = (int) (mRatio * width);
                break;
            case BASE_HEIGHT:
                width = (int) (mRatio * height);
                break;
        }

        setMeasuredDimension(width, height);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;

        // isInLayout exists from API 18. Newer versions skip requestLayout while a layout pass is
        // running, and older versions always request it.
        if (Utils.currentApiLevelEqualOrBiggerThan(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            if (!isInLayout()) {
                requestLayout();
            }
        }else {
            requestLayout();
        }
    }
}
