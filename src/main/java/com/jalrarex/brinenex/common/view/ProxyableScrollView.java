/*
 * A ScrollView that reports scroll changes and over-scroll to an optional OnScrollListener and
 * lets an optional ITouchEventProxy see touch events first. At dispatch, intercept and touch time
 * the proxy is asked before the ScrollView. When the proxy returns true, the method returns false
 * without running the ScrollView logic. A GestureDetector and a VelocityTracker are fed each event
 * that reaches onTouchEvent, and the tracker's life follows window attach and detach.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;

import com.jalrarex.brinenex.common.logic.ITouchEventProxy;

public class ProxyableScrollView extends ScrollView {
    private static final String tag = "ProxyableScrollView";
    private GestureDetector mGestureDetector;
    private VelocityTracker mVelocityTracker;    //维护速度trucker

    /**
     * Every callback returns false or does nothing, so the detector never reports a gesture as
     * handled.
     */
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    private OnScrollListener onScrollListener;

    public void setTouchEventProxy(ITouchEventProxy touchEventProxy) {
        this.mTouchEventProxy = touchEventProxy;
    }

    private ITouchEventProxy mTouchEventProxy;

    public ProxyableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
        // Obtained here (and again on reattach) and fed every event in onTouchEvent while attached.
        mVelocityTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Obtains a new tracker when the view is reattached after onDetachedFromWindow recycled
        // the old one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mVelocityTracker != null) {
            // Recycled and cleared; the null tells onAttachedToWindow to obtain a fresh tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // super runs first, so the listener sees the position ScrollView has already applied.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (onScrollListener != null) {
            onScrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void fling(int velocityY) {//实现快速滑动
        super.fling(velocityY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the proxy consumes an event this reports it as unhandled; on a down event the
        // parent then sends the rest of that gesture elsewhere.
        if (mTouchEventProxy != null && mTouchEventProxy.dispatchTouchEvent(ev)) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true from the proxy keeps this view from intercepting, so its children keep receiving
        // the event.
        if (mTouchEventProxy != null && mTouchEventProxy.onInterceptTouchEvent(ev)) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector and the tracker get the event before the proxy check, so they see events
        // the proxy consumes too.
        mGestureDetector.onTouchEvent(ev);
        mVelocityTracker.addMovement(ev);

        if (mTouchEventProxy != null && mTouchEventProxy.onTouch(ev)) return false;

        return super.onTouchEvent(ev);
    }
}
