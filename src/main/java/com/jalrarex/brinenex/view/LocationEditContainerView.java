/*
 * Places two children side by side across the screen width, each as tall as this container.
 * onMeasure measures every child with no size limits and then lets the base ViewGroup size this
 * view from the given specs alone. onLayout ignores the measured sizes and places children by
 * screen width instead. It also makes every child visible and gives no layout call to any child
 * after the second.
 */
package com.jalrarex.brinenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarex.brinenex.util.DisplayUtil;
import com.jalrarex.brinenex.util.LogUtil;

public class LocationEditContainerView extends ViewGroup {

    public LocationEditContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtil.log("", "widthMeasureSpec = " + widthMeasureSpec + " heightMeasureSpec" + heightMeasureSpec);
        // Each child is asked for its natural size; those measured values are only logged in
        // onLayout and never used for placement.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        // The base call sizes this container from its own specs and minimum size, so the
        // children's measured sizes do not affect it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // The first child takes the left third of the screen, the second is placed right of it.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        LogUtil.log("", "changed = " + changed + " left = " + left + " top = " + top + " right = " + right + " botom = " + bottom);
        System.out.println(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Every child is made visible on each layout pass, so a visibility set from outside is
            // undone at the next layout.
            view.setVisibility(View.VISIBLE);
            LogUtil.log("", "view.getMeasuredWidth():" + view.getMeasuredWidth());
            LogUtil.log("", "view.getMeasuredHeight():" + view.getMeasuredHeight());
            LogUtil.log("", "view.getWidth():" + view.getWidth());
            LogUtil.log("", "view.getHeight():" + view.getHeight());
            if (i == 0) {
                int position_left = 0;
                int position_top = 0;
                // Integer division sets the first child's right edge at a third of the screen: on
                // a 1080-px screen that is 360.
                int position_right = DisplayUtil.getScreenWidth() / 3;
                // Child coordinates are relative to this container, so bottom - top is its own
                // height and each child fills it.
                int position_bottom = bottom - top;
                view.layout(position_left, position_top, position_right, position_bottom);
            } else if (i == 1) {
                // Starts one pixel past the first child's right edge and ends at the screen's right
                // edge. On a 1080-px screen that is 361 to 1080.
                int position_left = DisplayUtil.getScreenWidth() / 3 + 1;
                int position_top = 0;
                int position_right = DisplayUtil.getScreenWidth();
                int position_bottom = bottom - top;
                view.layout(position_left, position_top, position_right, position_bottom);
            }

        }
    }
}
