/*
 * Lets a swipe-to-refresh start only when a StickyNavLayout child is scrolled to its top.
 * canChildScrollUp finds the first direct child of that type on first use and caches it, then
 * reports the content as scrollable whenever that child's scrollY is nonzero. Without such a child
 * it uses the default check.
 */
package com.jalrarex.brinenex.common.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class StickyNavLayoutSwipeRefreshLayout extends SwipeRefreshLayout {

    StickyNavLayout mNavLayout;

    public StickyNavLayoutSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayoutSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {

        if (mNavLayout == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof StickyNavLayout) {
                    mNavLayout = (StickyNavLayout) child;
                    break;
                }
            }
        }

        if (mNavLayout == null) {
            return super.canChildScrollUp();
        }

        return mNavLayout.getScrollY() != 0;
    }
}
