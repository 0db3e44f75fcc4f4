/*
 * ListView whose rows slide left under a drag until only swipeOffset pixels of their content
 * view's width are left unmoved. A down on a row picks its content view (by contentViewId),
 * records its width and starts a velocity tracker. Leftward moves past the touch slop start the
 * swipe, and the release or a cancel decides the end position, passing listener objects built with
 * this list. While a row is open, onInterceptTouchEvent leaves downs in its middle region to the
 * row itself, and onTouchDown consumes other downs on the list.
 */
package com.jalrarex.brinenex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.c.c.a_2;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.DisplayUtil;

/**
 * 如何使用：
 * 1、在activity的onCreate()方法中实例化自定义listview:
 * 		mListView = (CustomSwipeListView) findViewById(R.id.listView1);
 * 2、在需要的地方调用closeOpenedItem()方法
 * 		mListView.closeOpenedItem();
 * 3、自定义回调方法
 * 		mListView.setOnDismissCallback(this);
 * 		以及实现其中的onDismiss()方法
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomSwipeListView extends ListView {

    protected long animationTime = 150;
    private float downX;
    private float downY;
    /**
     * Not assigned anywhere in this class; it is package-visible, as are openedView,
     * openedPosition and downPosition.
     */
    boolean opened = false;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    View openedView;
    int openedPosition;
    int downPosition;
    /**
     * Width of the content view at the last down on a row; it sets both the open distance and the
     * release threshold.
     */
    private int openedWidth;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    OnDismissCallback dismissCallback;
    //移动距离阀值
    private int touchSlop;
    //滑动偏移(从右往左)
    private int swipeOffset = 50;
    //滑动contentView的id
    private int contentViewId = 0;

    private int screenWidth;

    public void setOnDismissCallback(OnDismissCallback dismissCallback1) {
        dismissCallback = dismissCallback1;
    }

    public void setmAnimationTime(long mAnimationTime1) {
        animationTime = mAnimationTime1;
    }

    public CustomSwipeListView(Context context) {
        this(context, null);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomSwipeListView);
        swipeOffset = typedArray.getDimensionPixelOffset(0, swipeOffset);
        contentViewId = typedArray.getResourceId(1, 0);
        screenWidth = DisplayUtil.getScreenWidth();
        typedArray.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                // 按在已滑开item的中间区域时不拦截
                intercept = !(opened && downPosition == openedPosition && downX < screenWidth - swipeOffset && downX > swipeOffset);
                break;
            default:
                intercept = super.onInterceptTouchEvent(ev);
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                b = onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                b = onTouchMove(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel();
                b = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
                // No break here: after onTouchUp, the up also reaches ListView through the default
                // branch.
                onTouchUp(ev);
            default:
                b = super.onTouchEvent(ev);
                break;
        }
        return b;
    }

    //down的时候初始化状态
    private boolean onTouchDown(MotionEvent ev) {
        boolean b;
        // A down while a row is open is consumed without picking a new row or starting a tracker.
        if (openedView != null && opened) {
            com.c.c.b.a(openedView).a(0.0f).a(animationTime).a(new ResetAnimationEndListener(this));
            b = true;
        } else if (downPosition == ListView.INVALID_POSITION) {
            b = super.onTouchEvent(ev);
        } else {
            openedView = getChildAt(downPosition - getFirstVisiblePosition()).findViewById(contentViewId);
            if (openedView != null) {
                openedWidth = openedView.getWidth();
            }
            // A tracker is obtained only when the down hits a row. It is recycled on the up.
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
            b = super.onTouchEvent(ev);
        }
        return b;
    }

    @SuppressLint("Recycle")
    private boolean onTouchMove(MotionEvent ev) {
        boolean b;
        if (velocityTracker == null || openedView == null) {
            b = super.onTouchEvent(ev);
        } else {
            velocityTracker.addMovement(ev);
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // Only a leftward move starts a swipe. Once it has started, later rightward positions
            // are pinned to dx 0, while the leftward drag has no limit.
            if (dx < 0 && Math.abs(dx) > touchSlop && Math.abs(dy) < touchSlop) {
                //滑动的时候要取消之前的selector
                swiping = true;
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                        ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                // The cancel copy goes straight to ListView and is recycled at once.
                super.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
            if (swiping) {
                if (dx > 0) {
                    dx = 0;
                }
                a_2.b(openedView, dx);
                b = true;
            } else {
                b = super.onTouchEvent(ev);
            }
        }
        return b;
    }

    private void onTouchCancel() {
        if (openedView != null && swiping) {
            // A cancelled swipe makes the same call with 0.0f and CloseAnimationEndListener as a
            // closing release.
            com.c.c.b.a(openedView).a(0.0f).a(animationTime).a(new CloseAnimationEndListener(this));
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swiping = false;
    }

    private void onTouchUp(MotionEvent ev) {
        if (velocityTracker != null && openedView != null && swiping) {
            float dx = ev.getX() - downX;
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = Math.abs(velocityTracker.getXVelocity());
            float velocityY = Math.abs(velocityTracker.getYVelocity());
            boolean openAnimate = false;
            // The row opens past a quarter of the content width, or on a fling whose horizontal
            // speed is in range and above the vertical speed. With an 800-px row, a 250-px drag
            // qualifies, while 150 px qualifies only as a fling.
            if (Math.abs(dx) > openedWidth / 4) {
                openAnimate = true;
            } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX) {
                openAnimate = true;
            }
            // The final dx must still point left, so a drag that turned back to the right closes
            // even if it met a threshold. The value passed is -openedWidth + swipeOffset, which is
            // -750 for 800 px and an offset of 50.
            if (openAnimate && dx < 0) {
                com.c.c.b.a(openedView).a((float) (-openedWidth + swipeOffset)).a(animationTime)
                        .a(new OpenAnimationEndListener(this));
            } else {
                com.c.c.b.a(openedView).a(0.0f).a(animationTime).a(new CloseAnimationEndListener(this));
            }
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            swiping = false;
        } else if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 移除指定的view
     *
     * @param index 指定的view的index
     */
    public void dismissItem(final int index) {
        // Header views are not added here, so index counts from the first visible child. An index
        // equal to getChildCount passes the test, but getChildAt returns null there, and the check
        // below stops it.
        int childIndex = index - getFirstVisiblePosition();
        if (childIndex < 0 || childIndex > getChildCount()) {
            return;
        }
        final View mView = getChildAt(childIndex);
        if (mView != null) {
            final ViewGroup.LayoutParams lp = mView.getLayoutParams();
            final int originHeight = mView.getHeight();
            com.c.a.ac ac1 = com.c.a.ac.b(new int[]{originHeight, 0}).c(
                    animationTime);
            ac1.a();
            ac1.a(new DismissUpdateListener(this, index, mView, originHeight));
            ac1.a(new DismissEndListener(this, lp, mView));
        }
    }

    public void closeOpenedItem() {
        // Acts only when opened is true and a position is recorded; the end listener receives this
        // list.
        if (opened && openedPosition != ListView.INVALID_POSITION) {
            com.c.c.b.a(openedView).a(0.0f).a(animationTime).a(new CloseAllEndListener(this));
        }
    }

    public interface OnDismissCallback {

        /**
         * 进行Dismiss操作的回调
         *
         * @param indexInListView dismiss操作完成后ListView中间的index
         */
        void onDismiss(int indexInListView);
    }

}
