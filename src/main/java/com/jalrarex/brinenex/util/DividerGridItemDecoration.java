/*
 * Leaves room for a divider to the right of and below each cell of a RecyclerView, and paints the
 * divider there. It also tells an optional listener the cell width that the parent's inner width
 * allows. getItemOffsets supplies the space and the width report, and onDraw paints two strips per
 * child into that space. Both use the same divider sizes, so the painting fits the gaps that were
 * reserved.
 */
package com.jalrarex.brinenex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable below and to the right of each grid cell, and reports the width of
 * a cell once it is known.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    public interface OnItemMeasureListener {
        void onItemMeasure(int width);
    }

    private final Drawable mDivider;
    private OnItemMeasureListener mOnItemMeasureListener;
    /**
     * Last width sent to the listener. -1 means none has been sent, so the first measured width is
     * always reported and later calls report only a change.
     */
    private int mReportedWidth = -1;

    public DividerGridItemDecoration(Context context, int dividerRes) {
        mDivider = ContextCompat.getDrawable(context, dividerRes);
    }

    public void setOnItemMeasureListener(OnItemMeasureListener listener) {
        mOnItemMeasureListener = listener;
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any layout manager other than GridLayoutManager counts as one column, so the whole inner
        // width is reported as the cell width.
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    private int dividerWidth() {
        // A drawable without an intrinsic size gives -1. The floor of 1 pixel keeps offsets and
        // bounds from being negative or empty.
        return Math.max(mDivider.getIntrinsicWidth(), 1);
    }

    private int dividerHeight() {
        return Math.max(mDivider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, dividerWidth(), dividerHeight());
        // Before layout the parent's width is 0, so the inner width is not positive and nothing is
        // reported. For example, width 1080 with 20 padding on each side and 3 spans gives 1040 /
        // 3 = 346.
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (width > 0 && mOnItemMeasureListener != null) {
            int itemWidth = width / getSpanCount(parent);
            if (itemWidth != mReportedWidth) {
                mReportedWidth = itemWidth;
                mOnItemMeasureListener.onItemMeasure(itemWidth);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The bottom strip is made longer by the divider width so that it also fills the
            // corner where it meets the right strip.
            int right = child.getRight() + params.rightMargin + dividerWidth();
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + dividerHeight());
            mDivider.draw(c);
            top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            left = child.getRight() + params.rightMargin;
            mDivider.setBounds(left, top, left + dividerWidth(), bottom);
            mDivider.draw(c);
        }
    }
}
