package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.ViewUtils;

//容纳地点编辑view的容器,完成布局
public class LocationEditContainerView extends ViewGroup {

    public LocationEditContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("", "widthMeasureSpec = " + widthMeasureSpec + " heightMeasureSpec" +
                        heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            //measure each child unconstrained
            child.measure(0, 0);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.d("", "changed = " + changed + " left = " + l + " top = " + t + " right = " +
                        r + " botom = " + b);
        System.out.println(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);

            // Every child is made visible again on each layout pass.
            view.setVisibility(View.VISIBLE);
            //layout the child view (could be called more than once)
            Logger.d("", "view.getMeasuredWidth():" + view.getMeasuredWidth());
            Logger.d("", "view.getMeasuredHeight():" + view.getMeasuredHeight());
            Logger.d("", "view.getWidth():" + view.getWidth());
            Logger.d("", "view.getHeight():" + view.getHeight());
            // Only the first two children get positions. With a 1080 screen width, child 0 spans
            // 0..360, and child 1 spans left 361, top 0, right 1080. Both end at this view's own
            // height, b - t.
            if (0 == i) {
                view.layout(0, 0, ViewUtils.getScreenWidth() / 3, b - t);
            } else if (1 == i) {
                view.layout(ViewUtils.getScreenWidth() / 3 + 1,
                            0,
                            ViewUtils.getScreenWidth(), b - t);
            }
        }
    }
}
