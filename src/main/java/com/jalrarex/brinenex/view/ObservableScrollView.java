/*
 * A horizontal scroll view that reports touches and scrolling to a ScrollListener and lets the
 * listener's editing, dragging and child-handling state decide who takes horizontal swipes.
 * onInterceptTouchEvent records the down point and, on moves, either claims the gesture or leaves
 * it to children. onTouchEvent tracks velocity and, on release, tells the listener whether the
 * gesture was a horizontal swipe, with fling direction flags, or a plain touch end. Both methods
 * share the down coordinates and one VelocityTracker, which is obtained on down and recycled on up
 * or cancel.
 */
package com.jalrarex.brinenex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.jalrarex.brinenex.listener.ScrollListener;
import com.jalrarex.brinenex.util.LogUtil;

public class ObservableScrollView extends HorizontalScrollView {
    private Context context;
    private ScrollListener scrollListener = null;
    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;
    /**
     * Distance in pixels a finger must travel before a move counts as a swipe; read from the
     * system in init.
     */
    private int touchSlop = 0;
    /**
     * Set to eight times the system minimum fling speed, so only fast releases set a fling flag on
     * ACTION_UP.
     */
    private int flingMinVelocity;
    private int flingMaxVelocity;
    private float velocityX;
    private VelocityTracker velocityTracker;
    /**
     * Compared with the release speed when deciding a fling; nothing here assigns it, so it stays
     * 0 and any speed inside the fling range passes that comparison.
     */
    private float prevVelocityX;
    int pointerId;
    int actionIndex;
    int actionMasked;

    public ObservableScrollView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        flingMinVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        flingMaxVelocity = configuration.getScaledMaximumFlingVelocity();
        this.setSmoothScrollingEnabled(true);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Fires on every scroll offset change, including flings and programmatic scrolls, and
            // passes no offsets on.
            scrollListener.onScrolled();
        }
    }

    // Decides whether a horizontal swipe is handled by this view or left to its children.
    @SuppressLint("Recycle")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = true;
        actionIndex = ev.getActionIndex();
        actionMasked = ev.getActionMasked();
        pointerId = ev.getPointerId(actionIndex);
        // getAction() keeps the pointer index bits, so secondary-pointer events match no case and
        // go straight to the base class.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.log("scrollview_InterceptTouchEvent_down", "X = " + ev.getX() + ",Y = " + ev.getY());
                downX = ev.getX();
                downY = ev.getY();
                // The tracker is also reset here because, when a child takes the down,
                // onTouchEvent never sees that down.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                if (scrollListener != null) {
                    // downX and downY are written only here, and onTouchEvent later measures the
                    // release against them.
                    scrollListener.onTouchDown(downX, downY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.log("scrollview_InterceptTouchEvent_move", "X = " + ev.getX() + ",Y = " + ev.getY());

                // With a listener, only its state and the swipe geometry decide; returning true
                // claims the gesture, and the children then get ACTION_CANCEL.
                if (scrollListener != null) {
                    //左右滑动的时候，如果是非编辑状态下，应该响应自己的滑动事件
                    if (scrollListener.isEditing() && !scrollListener.isChildHandling()
                            && Math.abs(downX - ev.getX()) > touchSlop && ev.getX() - downX > Math.abs(ev.getY() - downY)) {
                        // Example: while editing, with a slop of 16, a move from x=100 to x=160
                        // with a y change of 20 is claimed (60 > 16, 60 > 20); the same move
                        // leftward is not.
                        LogUtil.log("scroll_view", "  右页，非编辑状态下，右滑，由scrollView自己来处理。");
                        return true;
                    }
                    //左右滑动的时候，如果是在拖拽中、编辑状态下，应该由子View来处理自己的点击事件
                    if (!scrollListener.isEditing() && !scrollListener.isDragging() && Math.abs(downX - ev.getX()) > touchSlop
                            && Math.abs(downX - ev.getX()) > Math.abs(ev.getY() - downY)) {
                        // When not editing and not dragging, a swipe in either direction that
                        // passes the slop and is more horizontal than vertical is claimed.
                        return true;
                    }
                    // Any other move stays with the children, and the base class's own intercept
                    // logic is skipped.
                    return false;
                }
                // without a listener, falls through to the ACTION_UP handling
            case MotionEvent.ACTION_UP:
                LogUtil.log("scrollview_InterceptTouchEvent_up", "X = " + ev.getX() + ",Y = " + ev.getY());
                // While editing with a child handling the touch, the release is left to that
                // child.
                if (scrollListener != null && scrollListener.isEditing() && scrollListener.isChildHandling()) {
                    LogUtil.log("scroll_view", "  右页，编辑状态下，由子View来处理。");
                    return false;
                }
                break;
            default:
                break;
        }
        // Down, up outside that case, and every other action use the base HorizontalScrollView
        // decision, which tracks its own drag state.
        result = super.onInterceptTouchEvent(ev);
        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                LogUtil.log("ACTION_DOWN", "X = " + ev.getX() + ",Y = " + ev.getY());
                velocityTracker.addMovement(ev);
                // Returning true on down keeps the rest of the gesture coming to this view, but
                // the base class does not receive this down.
                return result;
            case MotionEvent.ACTION_UP:
                if (velocityTracker == null) {
                    super.onTouchEvent(ev);
                }
                velocityTracker.addMovement(ev);
                // Units of 1000 give pixels per second. The magnitude is capped at
                // flingMaxVelocity, so the upper bound checked below always holds.
                velocityTracker.computeCurrentVelocity(1000, flingMaxVelocity);
                velocityX = Math.abs(velocityTracker.getXVelocity());
                LogUtil.log("scrollview_up", "X = " + ev.getX() + ",Y = " + ev.getY());
                LogUtil.log("velocityX", String.valueOf(velocityX));
                boolean flingLeft = false;
                boolean flingRight = false;
                // Both flags stay false outside the fling range. Inside it, the sign picks the
                // side: a release at -900 px/s with a minimum of 400 sets flingLeft.
                if (flingMinVelocity <= velocityX && velocityX <= flingMaxVelocity) {
                    if (prevVelocityX < velocityX) {
                        LogUtil.log("ssss", "dissmisss");
                        flingLeft = velocityTracker.getXVelocity() < 0;
                        flingRight = velocityTracker.getXVelocity() > 0;
                    }
                }

                upX = ev.getX();
                upY = ev.getY();
                if (scrollListener != null) {
                    // A release counts as a horizontal swipe only if it moved past the slop and
                    // more horizontally than vertically; any other release ends as a plain touch.
                    if (Math.abs(upX - downX) > touchSlop && Math.abs(upX - downX) > Math.abs(upY - downY)) {
                        scrollListener.onTouchUp(downX, upX, flingLeft, flingRight);
                    } else {
                        scrollListener.onTouchEnd();
                    }
                }

                // The tracker is released at the end of every up, so the next down obtains a fresh
                // one.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    // Created here as well in case no down reached either handler, so velocity
                    // still gets samples.
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(ev);
                LogUtil.log("scrollview_move", "X = " + ev.getX() + ",Y = " + ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtil.log("action_cancel", "X = " + ev.getX() + ",Y = " + ev.getY());
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;

        }
        // Up, move and cancel also reach the base class, so HorizontalScrollView still scrolls,
        // flings and ends its drag.
        result = super.onTouchEvent(ev);
        return result;
    }
}
