/*
 * List view whose rows may hold a SwipeScrollView that slides open. It closes an open row when
 * another row is pressed, and it can animate a row away. While mInterceptAllMoveEvent is true,
 * which is the default, both touch methods hand every event to IndexableListView, and
 * interceptAllMoveEvent(false) turns the swipe handling on. On a down, onInterceptTouchEvent
 * either closes the previously pressed row and sets mFindViewSwipeOpened, which makes onTouchEvent
 * swallow the rest of that gesture, or records the new row and hooks mSwipeScrollListener to it.
 * performDismiss shrinks a row to zero height and then calls the OnDismissCallback.
 */
package com.jalrarex.brinenex.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarex.brinenex.R;

/**
 * 重写了ListView的点击事件，实现自定义的选中
 */
public class LocationSwipeListView extends IndexableListView {
    /**
     * Length of the dismiss animation in milliseconds.
     */
    protected long mAnimationTime = 150;
    private OnDismissCallback onDismissCallback;

    /**
     * Adapter position of the last pressed row, or -1 when none is recorded or a closing gesture
     * has just ended.
     */
    private int mDownPosition = -1;
    /**
     * True from the down that closed an open row until that gesture's up or cancel. In between,
     * onTouchEvent consumes every event.
     */
    private boolean mFindViewSwipeOpened;
    private View mDownView;
    private View mScrollShadeView;

    private Context mContext;

    /**
     * Forwards each swipe to the indexer. A positive shade shows the shade view with shade as
     * alpha, exactly 0 hides it, and a negative shade leaves it as is.
     */
    private SwipeScrollView.SwipeScrollListener mSwipeScrollListener = new SwipeScrollView.SwipeScrollListener() {
        @Override
        public void swipe(float position, float shade) {
            scrollIndexerToRight(position);

            if (shade > 0 && mScrollShadeView != null) {
                mScrollShadeView.setVisibility(View.VISIBLE);
                mScrollShadeView.setAlpha(shade);
            } else if (mScrollShadeView != null && shade == 0) {
                mScrollShadeView.setVisibility(View.GONE);
            }
        }
    };

    public LocationSwipeListView(Context context) {
        super(context);
        init(context);
    }

    public LocationSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LocationSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public interface OnDismissCallback {
        void onDismiss(int position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mInterceptAllMoveEvent) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // When no row was closed, UP and CANCEL fall through into the MOVE case and go to
                // the superclass.
                if (mFindViewSwipeOpened) {
                    mFindViewSwipeOpened = false;
                    mDownPosition = -1;
                    return true;
                }
            case MotionEvent.ACTION_MOVE:
                if (mFindViewSwipeOpened) {
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            // A DOWN during a closing gesture is consumed. Otherwise it leaves the switch and
            // reaches the superclass.
            case MotionEvent.ACTION_DOWN:
                if (mFindViewSwipeOpened) {
                    return true;
                }
        }
        return super.onTouchEvent(event);
    }

    private boolean mInterceptAllMoveEvent = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mInterceptAllMoveEvent) {
            return super.onInterceptTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 按下其他行时，先收起已展开的滑动项并拦截事件
            SwipeScrollView sView = null;
            if (mDownView != null) {
                sView = (SwipeScrollView) mDownView.findViewById(R.id.scroll_layout);
            }
            // pointToPosition gives an adapter position, or -1 when the touch hits no row.
            int touchPosition = pointToPosition((int) event.getX(), (int) event.getY());
            // The closing press is consumed, so the tapped row receives no click.
            if (sView != null && sView.isOpened() && mDownPosition != -1 && mDownPosition != touchPosition) {
                mFindViewSwipeOpened = true;
                sView.swipeToLeft();
                return true;
            }

            mDownPosition = touchPosition;

            // Converts the adapter position to a child index: with position 12 and first visible
            // position 10, child 2 is used.
            mDownView = getChildAt(mDownPosition - getFirstVisiblePosition());

            if (mDownView != null && mDownView.findViewById(R.id.scroll_layout) != null) {
                mScrollShadeView = mDownView.findViewById(R.id.scroll_shade_id);
                // The shade starts hidden, and the swipe listener shows it as the row moves.
                mScrollShadeView.setVisibility(View.GONE);

                // 给按下的视图添加 onSwipeScrollListener 对象
                ((SwipeScrollView) mDownView.findViewById(R.id.scroll_layout))
                        .setOnSwipeScrollListener(mSwipeScrollListener);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 将指定行的高度以动画缩为零，结束后回调 onDismiss 并恢复原高度
     *
     * @param position 当前的ListView中的 position
     */
    public void performDismiss(final int position) {
        // animate the dismissed row to zero height before dismissing
        int firstVisiblePosition = getFirstVisiblePosition();
        // With position 7, first visible position 5 and one header, the target is child 3.
        int wantedPosition = position - firstVisiblePosition + getHeaderViewsCount();
        // An index equal to getChildCount() passes this check, but getChildAt then returns null
        // and the next check returns.
        if (wantedPosition < 0 || wantedPosition > getChildCount()) {
            return;
        }

        final View dismissTotalView = getChildAt(wantedPosition);

        if (dismissTotalView == null) {
            return;
        }

        final ViewGroup.LayoutParams lp = dismissTotalView.getLayoutParams();
        final int originalHeight = dismissTotalView.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(mAnimationTime);

        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The height is put back after the callback, because the row view stays in the
                // list and would otherwise keep zero height.
                if (dismissTotalView != null) {
                    if (onDismissCallback != null) {
                        onDismissCallback.onDismiss(position);
                    }

                    ViewGroup.LayoutParams layoutParams = dismissTotalView.getLayoutParams();
                    layoutParams.height = originalHeight;
                    dismissTotalView.setLayoutParams(layoutParams);
                }
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated height into the same LayoutParams object and
                // applies it again, which triggers a new layout.
                lp.height = (Integer) animation.getAnimatedValue();
                dismissTotalView.setLayoutParams(lp);
            }
        });
    }

    /**
     * 设置一个删除的回调方法
     *
     * @param onDismissCallback
     */
    public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    /**
     * Passing false enables the swipe handling in both touch methods. Passing true restores plain
     * superclass handling.
     */
    public void interceptAllMoveEvent(boolean interceptAllMoveEvent) {
        this.mInterceptAllMoveEvent = interceptAllMoveEvent;
    }
}
