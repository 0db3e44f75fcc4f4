/*
 * Pull-to-refresh layout that decides whether its content can still scroll up by looking through
 * its children for a visible scrolling view. The search goes depth-first through children in order
 * and takes the first RecyclerView, AbsListView or ScrollView it finds. Refresh is blocked while
 * that view can still scroll up; when none is found the stock check decides.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh for a feed whose list sits inside other containers: the refresh gesture starts
 * only while the first visible list found under this layout is scrolled to its top.
 */
public class FeedFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

    public FeedFragmentSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public FeedFragmentSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View list = findScrollable(getChildAt(i));
            if (list != null) {
                // canScrollVertically(-1) is true while the list is below its top, and that blocks
                // the refresh gesture; only the first match decides.
                return list.canScrollVertically(-1);
            }
        }
        return super.canChildScrollUp();
    }

    private static View findScrollable(View view) {
        // Hidden or gone branches are skipped, so a list on another page that is not shown does
        // not count.
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView) {
            // Stops at the first scrolling view and does not look inside it.
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
