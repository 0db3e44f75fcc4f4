/*
 * Callbacks for horizontal page scrolling: the touch point, scroll progress and its end, resetting
 * the view, and left and right page edit-mode state.
 */
package com.jalrarex.brinenex.common.listener;

/**
 * 横向滚动监听
 */
public interface ScrollViewListener {
    /**
     * 滚动
     */
    public void onScroll(float downX, float downY, boolean isMiddlePage, boolean isMiddleTwoPage);
    /**
     * 滚动结束
     */
    public void onScollChanged();

    /**
     * 重置视图
     */
    public void resetView();

    /**
     * 触摸点坐标
     */
    public void getTouchPoint(float x, float y);

    public boolean isRightPage();

    /**
     * Edit mode can be queried for either page, but only the right page's can be cancelled.
     */
    public boolean getRightPageEditMode();
    public boolean getLeftPageEditMode();
    public void cancelRightPageEditMode();

}
