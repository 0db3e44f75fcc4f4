/*
 * A TextView that measures itself normally, then can replace one dimension with the other
 * multiplied by a ratio read from XML attributes or set later through setRatio.
 */
package com.jalrarex.brinenex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.ListUtils;

public class RatioBasedTextView extends TextView {

    /**
     * 0 keeps the measured size, 1 derives height from width and 2 derives width from height; any
     * other value behaves like 0.
     */
    protected int aspectMode;
    protected float aspectRatio;

    public RatioBasedTextView(Context context) {
        super(context);
    }

    public RatioBasedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioBasedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index: the first gives the mode and the second the ratio, both
        // defaulting to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioBasedImageView, defStyle, 0);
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
            // The cast truncates, so width 201 with ratio 0.5 gives height 100; a ratio of 0
            // collapses the height.
            heightSize = (int) (widthSize * aspectRatio);
            break;
        case 2:
            widthSize = (int) (heightSize * aspectRatio);
            break;
        }
        setMeasuredDimension(widthSize, heightSize);
    }
    
    public void setRatio(float f) {
        this.aspectRatio = f;
        // isInLayout() is only available from API level 18
        if (ListUtils.isApiLevelAtLeast(18)) {
            // A layout pass that is already running will measure with the new ratio, so no further
            // request is made from inside it.
            if (!isInLayout()) {
                requestLayout();
            }
        } else {
            requestLayout();
        }
    }
}
