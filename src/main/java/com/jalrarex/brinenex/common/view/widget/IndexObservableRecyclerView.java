/*
 * Keeps a running vertical scroll offset built from the dy of each scroll and passes it to the
 * registered callbacks, together with whether this is the first scroll since the finger went down
 * and whether the finger is still down. A touch down seen in onInterceptTouchEvent starts a
 * gesture. Each scroll updates the direction. The up or cancel in onTouchEvent ends the gesture
 * and reports the last direction. When no callbacks are set, touches are not tracked.
 */
package com.jalrarex.brinenex.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;

/**
 * A {@link BaseRecyclerView} that reports its vertical scroll position and the user's touches to
 * {@link ObservableScrollViewCallbacks}, so a parent can hide or show its bars with the list.
 */
public class IndexObservableRecyclerView extends BaseRecyclerView {

    private ObservableScrollViewCallbacks mCallbacks;
    /**
     * Sum of every dy received, clamped at zero; it is kept here rather than read back from the
     * view on each scroll.
     */
    private int mScrollY;
    private int mPrevScrollY;
    private boolean mFirstScroll;
    private boolean mDragging;
    private ScrollState mScrollState;

    public IndexObservableRecyclerView(Context context) {
        super(context);
    }

    public IndexObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexObservableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrollY = Math.max(0, mScrollY + dy);
        if (computeVerticalScrollOffset() == 0) {
            // back at the top: drop any rounding drift
            mScrollY = 0;
        }
        if (mCallbacks != null) {
            // The callbacks get the offset before mFirstScroll is cleared, so the first scroll
            // after a touch down is reported with true.
            mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
        }
        if (mFirstScroll) {
            mFirstScroll = false;
        }
        // A growing offset means the content moved up, so the state is UP. An unchanged offset
        // keeps the last direction instead of resetting it.
        if (mPrevScrollY < mScrollY) {
            mScrollState = ScrollState.UP;
        } else if (mScrollY < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        }
        mPrevScrollY = mScrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down that starts a gesture resets the first-scroll flag, the dragging flag and
        // the direction.
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = mDragging = true;
            mScrollState = ScrollState.STOP;
            mCallbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    // The direction is null until the first touch down has been seen, and that
                    // case is reported as STOP.
                    mCallbacks.onUpOrCancelMotionEvent(mScrollState == null ? ScrollState.STOP : mScrollState);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
