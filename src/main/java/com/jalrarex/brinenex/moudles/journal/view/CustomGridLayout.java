/*
 * Lays out its children as a grid of two equal-width columns and sizes itself to fit. onMeasure
 * first measures each child at its natural size, then re-measures it at exactly half of this
 * layout's measured width. onLayout then walks the children in add order, filling each row left to
 * right before starting the next. Every child from the third on is moved down by the `diver` gap.
 */
package com.jalrarex.brinenex.moudles.journal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CustomGridLayout extends FrameLayout {

    private int mColumnCount = 2;

    private int diver = 16;

    public CustomGridLayout(Context context) {
        super(context);
    }

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int childHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int heightMeasure = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.AT_MOST);
            // super.onMeasure has already run, so getMeasuredWidth() is valid here; for a 720px
            // width each child gets exactly 360px, and its height is capped at its natural height
            // from the first pass.
            int widthMeasure = MeasureSpec.makeMeasureSpec(getMeasuredWidth() / mColumnCount, MeasureSpec.EXACTLY);
            child.measure(widthMeasure, heightMeasure);
            childHeight = child.getMeasuredHeight();
        }
        // The height is the last child's measured height, doubled when there are more than two
        // children, plus the gap; for example, 40px children give 40 * 2 + 16 = 96.
        if (count > 2) childHeight *= 2;
        setMeasuredDimension(width, childHeight + diver);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int x = 0;
        int y = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Index 0 stays at (0, 0). Each index that is a multiple of the column count starts a
            // new row one child height lower, and the other indexes step right by one child width.
            if (i != 0) {
                if (i % mColumnCount == 0) {
                    x = 0;
                    y = y + child.getMeasuredHeight();
                } else {
                    x = x + child.getMeasuredWidth();
                }
            }
            // With 360x40 children, child 2 moves to the start of the second row and is placed at
            // (0, 56) after the 16px gap.
            if (i >= 2) {
                child.layout(x, y + diver, x + child.getMeasuredWidth(), y + child.getMeasuredHeight() + diver);
            } else {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }
}
