/*
 * Reports the scroll position to a listener during touches and keeps reporting after the finger
 * lifts until the position stops changing, and reports the raw screen point of each down.
 * onTouchEvent sends the current scrollY on every event and, on release, measures the vertical
 * velocity and posts a check to the handler. The handler compares getScrollY with lastScrollY,
 * posts itself again while they differ, and once they match sets isStop, plus flingStopped if the
 * release counted as a fling.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * @description 在onTouchEvent(MotionEvent ev)方法中执行一次OnScroll(int scrollY)方法，手指抬起后通过Handler的sendMessageDelayed()
 *              短暂延时后检查滚动位置，只要位置还在变化就继续执行OnScroll方法，直到滚动停止
 * 
 */

public class CustomScrollView extends ScrollView {

    private OnDownEventListener downEventListener;
    private OnScrollListener onScrollListener;
    /**
     * Last scroll position read by the handler, left public for other views to read.
     */
    public int scrollY;

    private int lastScrollY;
    private boolean isStop;
    /**
     * Set once a release that counted as a fling has come to rest; cleared on the next down.
     */
    private boolean flingStopped;
    private boolean isFling = true;
    private VelocityTracker mVelocityTracker;
    

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnDownEventListener(OnDownEventListener downEventListener) {
        this.downEventListener = downEventListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (onScrollListener != null) {
            lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }

        // The tracker is created lazily and cleared on each down, so it holds only the current
        // gesture's movement.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            	VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at the platform maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(this.getContext()).getScaledMaximumFlingVelocity());
                // 竖直方向的速度
                int velocityY = (int) velocityTracker.getYVelocity(ev.getPointerId(0));
                // The test uses the signed value: with a minimum of 150, a velocity of 800 counts
                // as a fling and -800 does not.
                isFling = (velocityY > ViewConfiguration.get(this.getContext()).getScaledMinimumFlingVelocity());
                velocityTracker.recycle();
                mVelocityTracker = null;
                // 速度decay时长大概在这个范围内波动
                handler.sendMessageDelayed(handler.obtainMessage(), 30);
                break;
            case MotionEvent.ACTION_DOWN:
                isFling = true;
                isStop = false;
                flingStopped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isStop = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs before normal interception, so the listener sees every down, even one that a child
        // then handles.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && downEventListener != null) {
            downEventListener.onDown((int)ev.getRawX(),(int)ev.getRawY());
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isFlingStopped() {
        return flingStopped;
    }

    public boolean isStop() {
        return isStop;
    }

    public boolean isFling() {
        return isFling;
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public interface OnDownEventListener {
        void onDown(int x,int y);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scrollY = getScrollY();
            // While the scroll keeps moving the check repeats every 5 ms, and the first reading
            // equal to the last one ends the loop.
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                isStop = false;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            } else {
                if (isFling) {
                    flingStopped = true;
                }
                isStop = true;
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
        }
    };
}
