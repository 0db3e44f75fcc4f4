package com.jalrarex.brinenex.common.logic;

import android.view.MotionEvent;

/**
 * 代理接口：接收触摸事件，并通过代理完成操作
 */
public interface ITouchEventProxy {
    /**
     * 处理事件拦截
     */
    boolean onInterceptTouchEvent(MotionEvent ev);

    /**
     * 事件分发
     */
    boolean dispatchTouchEvent(MotionEvent ev);

    /**
     * 触摸事件
     */
    boolean onTouch(MotionEvent e);

    /**
     * scrollView 滚动百分比
     */
    void onScroll(int percent);
}
