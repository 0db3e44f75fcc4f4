/*
 * Measures and places horizontal children in rows: a child that would pass the right padding edge
 * starts a new row below the tallest child of the current row. onMeasure takes its row width from
 * the measure spec and onLayout from the actual width, and both apply the same break rule.
 * Vertical orientation is left to LinearLayout.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that, when horizontal, wraps its children onto further lines instead of cutting
 * them off at the right edge (a history of search words).
 */
public class HistoryLinearLayout extends LinearLayout {

    public HistoryLinearLayout(Context context) {
        super(context);
    }

    public HistoryLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getOrientation() != HORIZONTAL) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // With an UNSPECIFIED width there is no limit, so all children stay on one row. Example:
        // with a limit of 200 and widths 80, 90 and 50, the first row holds 80+90=170; adding 50
        // would make 220, so 50 starts the second row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int lineWidth = 0, lineHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The lineWidth > 0 check keeps a child wider than the limit from leaving an empty
            // row; that child gets a row to itself.
            if (bounded && lineWidth > 0 && lineWidth + w > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, lineWidth);
        }
        // The last row is added here, because inside the loop only a break adds a row's height.
        height += lineHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getOrientation() != HORIZONTAL) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Rows are top-aligned: every child in a row starts at the same y.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
