/*
 * Added to Android-PullToRefresh (com.handmark, built from its served apklib sources), which lacks
 * it: a ViewPager that is pulled past its last page. Releasing the pull snaps it back and tells
 * the OnReleaseCompleteListener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {
    private OnReleaseCompleteListener onReleaseCompleteListener;

    public interface OnReleaseCompleteListener {
        void onReleaseComplete();
    }

    public PullToRefreshViewPager(Context context) {
        super(context);
        init();
    }

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMode(Mode.PULL_FROM_END);
        // Calling onRefreshComplete here snaps the pager back before the release listener runs.
        // PullToRefreshBase keeps only one refresh listener, so a later setOnRefreshListener
        // replaces this one, and the release listener is then never told.
        setOnRefreshListener(new OnRefreshListener<ViewPager>() {
            @Override
            public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
                onRefreshComplete();
                if (onReleaseCompleteListener != null) {
                    onReleaseCompleteListener.onReleaseComplete();
                }
            }
        });
    }

    public void setOnReleaseCompleteListener(OnReleaseCompleteListener listener) {
        onReleaseCompleteListener = listener;
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.HORIZONTAL;
    }

    @Override
    protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
        ViewPager pager = new ViewPager(context, attrs);
        pager.setId(View.generateViewId());
        return pager;
    }

    @Override
    protected boolean isReadyForPullStart() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        return adapter != null && getRefreshableView().getCurrentItem() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        return adapter != null && getRefreshableView().getCurrentItem() == adapter.getCount() - 1;
    }
}
