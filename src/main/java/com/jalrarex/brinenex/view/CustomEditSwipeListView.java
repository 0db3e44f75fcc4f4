/*
 * ListView whose rows can be dragged left by up to swipeOffset pixels, which puts the list in edit
 * mode with one row open. onInterceptTouchEvent records where a gesture starts and decides whether
 * the list takes it. onInterceptDown picks the row's content view, found by the contentViewId
 * attribute, as the view to move. onTouchMove clamps the drag, and onTouchUp uses distance and
 * speed to decide whether the row stays open, recording openedPosition. While a row is open,
 * touches within swipeOffset of the right edge on that row pass to its children.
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
import com.jalrarex.brinenex.util.LogUtil;

/**
 * 如何使用：
 * 1、在activity的onCreate()方法中实例化自定义listview:
 * 		mListView = (CustomEditSwipeListView) findViewById(R.id.listView1);
 * 2、在需要的地方调用closeOpenedItem()方法
 * 		mListView.closeOpenedItem();
 * 3、自定义回调方法
 * 		mListView.setOnDismissCallback(this);
 * 		以及实现其中的onDismiss()方法
 */
public class CustomEditSwipeListView extends ListView {

    protected long animationTime = 150;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private boolean opened = false;
    /**
     * Content view of the row last pressed; it is set on each down that hits a row and kept after
     * resetSwipeState, so closeOpenedItem can still reach it.
     */
    View openedView;
    // 已滑开的item位置
    int openedPosition;
    private int downPosition;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    OnDismissCallback dismissCallback;
    //移动距离阀值
    private int touchSlop;
    //滑动偏移(从右往左)
    private int swipeOffset = 50;
    //滑动contentView的id
    private int contentViewId = 0;

    //是否可编辑（删除）
    public boolean editMode = false;

    private int screenWidth;

    public void setOnDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setmAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public CustomEditSwipeListView(Context context) {
        this(context, null);
    }

    public CustomEditSwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // Eight times the system minimum, so only a quick flick counts as a fling that opens a
        // row.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSwipeListView);
        // Index 0 of the CustomSwipeListView styleable gives the offset (default 50 px), and index
        // 1 gives the content view id.
        swipeOffset = a.getDimensionPixelOffset(0, swipeOffset);
        contentViewId = a.getResourceId(1, 0);
        screenWidth = DisplayUtil.getScreenWidth();
        a.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.log("listview_InterceptTouchEvent_down", "X = "+ev.getX()+",Y = "+ev.getY());
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int)downX, (int)downY);
                intercept = onInterceptDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.log("listview_InterceptTouchEvent_move", "X = "+ev.getX()+",Y = "+ev.getY());
                // A gesture that started on the open row within swipeOffset of the right screen
                // edge is left to the row's children while editing. openedPosition starts at 0,
                // but editMode starts false, so this test cannot match before the first swipe.
                if (editMode && downPosition == openedPosition && downX > screenWidth - swipeOffset) {
                    intercept = false;
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Once a row is open in edit mode, the list takes every move and does not scroll.
                // Otherwise, a mostly horizontal move past the slop starts a swipe.
                if (openedView != null && editMode ) {
                    return true;
                } else if (Math.abs(dx) > touchSlop  && Math.abs(dy) < touchSlop ) {
                    return true;
                }
                intercept = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtil.log("listview_InterceptTouchEvent_up", "X = "+ev.getX()+",Y = "+ev.getY());
                // Outside that zone, up and cancel fall through to the default branch.
                if (editMode && downPosition == openedPosition && downX > screenWidth - swipeOffset) {
                    intercept = false;
                    break;
                }
            default:
                intercept = super.onInterceptTouchEvent(ev);
                break;
        }
        return intercept;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b =false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.log("listview_TouchEvent_down", "X = "+ev.getX()+",Y = "+ev.getY());
                b = onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.log("listview_TouchEvent_move", "X = "+ev.getX()+",Y = "+ev.getY());
                b = onTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.log("listview_TouchEvent_up", "X = "+ev.getX()+",Y = "+ev.getY());
                b = onTouchUp(ev);
                break;
            default:
                b = super.onTouchEvent(ev);
                break;
        }
        return b;
    }

    //down的时候初始化状态
    private boolean onInterceptDown(MotionEvent ev) {
        boolean b = false;
        // A new tracker is obtained on each down. The one before is recycled here, or at the end
        // of a swipe in onTouchUp.
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        // The same zone test as in onInterceptTouchEvent, so such a down is also left to the
        // children.
        if (editMode && downPosition == openedPosition && downX > screenWidth - swipeOffset) {
            b = false;
        } else if (openedView != null && editMode) {
            b = true;
        } else if (downPosition != ListView.INVALID_POSITION) {
            // downPosition is an adapter position, and subtracting the first visible position
            // turns it into a child index. The content view is null when the row lacks
            // contentViewId, and later moves then go to the plain ListView.
            openedView = getChildAt(downPosition - getFirstVisiblePosition()).findViewById(contentViewId);
            b = super.onInterceptTouchEvent(ev);
        } else {
            openedView = null;
        }
        return b;
    }

    private boolean onTouchDown(MotionEvent ev) {
        boolean b;
        // The down is consumed here; onTouchUp's first branch then clears the edit state because
        // no swipe started.
        if (openedView != null && editMode) {
            com.c.c.b.a(openedView).a(0.0f).a(animationTime).a();
            b = true;
        } else {
            b = super.onTouchEvent(ev);
        }
        return b;
    }

    @SuppressLint("Recycle")
    private boolean onTouchMove(MotionEvent ev) {
        boolean b;
        if (velocityTracker == null || openedView == null) {
            b = super.onTouchEvent(ev);
        } else if (openedView != null && opened == true) {
            b = true;
        } else {
            velocityTracker.addMovement(ev);
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dy) < touchSlop) {
                //滑动的时候要取消之前的selector
                swiping = true;
                // The cancel copy passes through this class's onTouchEvent, whose default branch
                // hands it to ListView. For the first pointer the index bits are 0, so it is a
                // plain cancel.
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                    ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                onTouchEvent(cancelEvent);
            }
            if (swiping) {
                // Edit mode starts as soon as a drag begins, before the release decides whether
                // the row stays open.
                editMode = true;
                LogUtil.log("deltaX", String.valueOf(dx));
                // A leftward drag longer than swipeOffset pins dx at -swipeOffset, and rightward
                // drags give 0. With an offset of 50: -30 stays -30, -80 becomes -50, and 20 and
                // 80 both become 0.
                if (dx < -swipeOffset) {
                    dx = -swipeOffset;
                }
                if (dx > 0) {
                    dx = 0;
                }
                LogUtil.log("deltaX", String.valueOf(dx));
                a_2.b(openedView, dx);
                b =  true;
            } else {
                b = super.onTouchEvent(ev);
            }
        }
        return b;
    }

    /**
     * 重置滑动状态
     *
     */
    public void resetSwipeState() {
        if (openedView != null) {
            // Moves the content view back at once, with no animation; openedView itself is kept.
            openedView.setTranslationX(0);
        }
        editMode = false;
        opened = false;
        openedPosition = ListView.INVALID_POSITION;
    }

    private boolean onTouchUp(MotionEvent ev) {
        boolean b ;
        // A release with no swipe while in edit mode only leaves edit mode and forgets the row.
        if (openedView != null && editMode && swiping == false) {
            editMode = false;
            openedPosition = ListView.INVALID_POSITION;
            openedView = null;
            opened = false;
            LogUtil.log("editMode", String.valueOf(editMode));
            LogUtil.log("mOpenedPosition", String.valueOf(openedPosition));
            b =  true;
        } else if (velocityTracker == null || openedView == null || swiping == false) {
            b =  super.onTouchEvent(ev);
        } else {
            float dx = ev.getX() - downX;
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = Math.abs(velocityTracker.getXVelocity());
            float velocityY = Math.abs(velocityTracker.getYVelocity());
            boolean openAnimate = false;
            // The row opens when dragged left beyond half the offset, or on a left fling whose
            // horizontal speed is within the fling range and exceeds the vertical speed. With an
            // offset of 50, a release at dx -30 opens (30 > 25); at -20 it opens only as a fling.
            if (dx < 0 && Math.abs(dx) > swipeOffset/2) {
                openAnimate = true;
            } else if (
                    !(dx < 0)
                            || !(minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity)
                            || !(velocityY < velocityX)
                    ) {
            } else {
                openAnimate = true;
            }
            if (openAnimate) {
                opened = true;
                editMode = true;
                // Remembering the row as open enables the pass-through zone for later gestures.
                openedPosition = downPosition;
                com.c.c.b.a(openedView).a((float) -swipeOffset).a(animationTime)
                        .a();
            } else {
                opened = false;
                editMode = false;
                openedPosition = ListView.INVALID_POSITION;
                com.c.c.b.a(openedView).a(0.0f).a(animationTime).a();
            }
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            swiping = false;
            b = super.onTouchEvent(ev);
        }
        return b;
    }

    /**
     * 关闭已滑动的item
     *
     */
    public void closeOpenedItem() {
        if (editMode && openedPosition != ListView.INVALID_POSITION) {
            // resetSwipeState needs openedView, so the field is cleared only after it and the call
            // below.
            resetSwipeState();
            com.c.c.b.a(openedView).a(0.0f).a(animationTime).a();
            openedView = null;
        }
    }

    /**
     * 移除指定的view
     *
     * @param index 指定的view的index
     */
    public void dismissItem(final int index) {
        // A child index equal to getChildCount passes this range test, but getChildAt returns null
        // there, and the null check below stops it.
        int childIndex = index - getFirstVisiblePosition() + getHeaderViewsCount();
        if (childIndex < 0 || childIndex > getChildCount()) {
            return;
        }
        final View mView = getChildAt(childIndex);
        if (mView != null) {
            final ViewGroup.LayoutParams lp = mView.getLayoutParams();
            final int originHeight = mView.getHeight();
            // com.c.a.ac is built from the pair originHeight, 0 and from animationTime. The update
            // listener gets the index and the original height, and the end listener gets the row's
            // layout params.
            com.c.a.ac ac = com.c.a.ac.b(new int[]{ originHeight, 0 }).c(
                    animationTime);
            ac.a();
            ac.a(new EditDismissUpdateListener(this, index, mView, originHeight));
            ac.a(new EditDismissEndListener(this, lp, mView));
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
