/*
 * Posts one runnable that, every AUTO_SCROLL_INTERVAL milliseconds, turns to the next page through
 * goForwardSmoothly when auto scroll is on, paging is enabled and no finger is down. The runnable
 * posts itself again on every run. scheduleNext keeps at most one post pending and posts only
 * while the view is attached; attaching restarts the wait and detaching cancels it.
 */
package com.jalrarex.brinenex.common.view.viewpager.loop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link LoopViewPager} that moves on to the next page every few seconds once startAutoScroll
 * has been called. A finger on the pager holds the turning; with paging disabled the pager neither
 * turns by itself nor follows swipes.
 */
public class AutoScrollLoopViewPager extends LoopViewPager {

    private static final long AUTO_SCROLL_INTERVAL = 4000;

    private boolean mAutoScroll;
    private boolean mPagingEnabled = true;
    private boolean mTouching;

    private final Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAutoScroll && mPagingEnabled && !mTouching) {
                goForwardSmoothly();
            }
            // It is rescheduled even when it skips the turn, so the timer keeps running while
            // paging is disabled or the pager is held.
            scheduleNext();
        }
    };

    public AutoScrollLoopViewPager(Context context) {
        super(context);
    }

    public AutoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        scheduleNext();
    }

    private void scheduleNext() {
        removeCallbacks(mAutoScrollRunnable);
        if (mAutoScroll && isAttachedToWindow()) {
            postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoScrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting the finger restarts the full wait, so the next turn comes 4 seconds after
            // release, not sooner.
            mTouching = false;
            scheduleNext();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent still tracks touches while paging is disabled; only swiping is
        // blocked.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
