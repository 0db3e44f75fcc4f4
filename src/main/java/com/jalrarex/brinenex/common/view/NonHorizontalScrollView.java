/*
 * Horizontal scroll view that never intercepts touches. onInterceptTouchEvent always returns
 * false, so children see each event first, and the view scrolls by touch only when its children
 * leave the gesture unconsumed.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 从不拦截触摸事件的HorizontalScrollView，事件交由子View处理
 */
public class NonHorizontalScrollView extends HorizontalScrollView {

    public NonHorizontalScrollView(Context context) {
        super(context);
    }

    public NonHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NonHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
