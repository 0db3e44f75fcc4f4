/*
 * RecyclerView for the plan detail list that moves its side indexer as the user scrolls
 * vertically, closes a row's open swipe when another row is touched, and animates dismissing a
 * row. Touch coordinates, the touched row, its child index and the "row closed" flag are recorded
 * in onInterceptTouchEvent and read in onTouchEvent until the gesture ends. Swipe-row handling
 * stays off while mInterceptAllMoveEvent is true, which is the default, until
 * interceptAllMoveEvent(false) is called.
 */
package com.jalrarex.brinenex.moudles.plan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.SwipeScrollView;
import com.jalrarex.brinenex.common.view.base.IndexableRecyclerView;

public class PlanDetailRecyclerView extends IndexableRecyclerView {
    private Context mContext;
    private OnDismissCallback onDismissCallback;
    private float mPrevDownX;
    private float mPrevDownY;
    private int mTouchSlop;
    /**
     * True when a down event closed another row's swipe. onTouchEvent then consumes the rest of
     * that gesture until up or cancel clears it.
     */
    private boolean mFindViewSwipeOpened;
    /**
     * Child index from indexOfChild among the attached children, not an adapter position; -1 means
     * no row is recorded.
     */
    private int mDownPosition = -1;
    private View mDownView;
    /**
     * Tracks which vertical direction last triggered the indexer animation. While it is true,
     * swipes on rows also drive the indexer offset.
     */
    private boolean mScrollToDown = false;
    protected long mAnimationTime = 300;
    /**
     * Prevents a new indexer animation from starting until the running one reaches its final
     * frame.
     */
    private boolean isIndexAnimExcute = false;
    private ValueAnimator mValueAnimator = null;
    private SwipeScrollView.SwipeScrollListener mSwipeScrollListener = new SwipeScrollView.SwipeScrollListener() {
        @Override
        public void swipe(float swipeType, float progress) {
            if (mScrollToDown) {
                scrollIndexerToRight(swipeType);
            }
        }
    };
    // when true, touch interception skips the swipe handling
    private boolean mInterceptAllMoveEvent = true;

    public PlanDetailRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public PlanDetailRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlanDetailRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptAllMoveEvent) return super.onInterceptTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mPrevDownX = ev.getX();
                mPrevDownY = ev.getY();

                // The previous row's swipe view must be captured before mDownView is replaced by
                // the row under the new touch.
                SwipeScrollView preSwipeSCrollView = mDownView != null ? (SwipeScrollView) mDownView.findViewById(R.id.scroll_layout) : null;

                mDownView = findChildViewUnder(ev.getX(), ev.getY());
                if (mDownView != null) {
                    int position = indexOfChild(mDownView);
                    // When the previously touched row is open and the touch lands on a different
                    // row, that row is closed and the whole gesture is intercepted, so the row
                    // under the finger receives nothing.
                    if (preSwipeSCrollView != null && preSwipeSCrollView.isOpened()
                            && mDownPosition != -1 && mDownPosition != position) {
                        mFindViewSwipeOpened = true;
                        preSwipeSCrollView.swipeToLeft();
                        return true;
                    }
                    mDownPosition = position;
                    // Hooks the row's swipe progress to the indexer so swiping the row also moves
                    // the indexer.
                    if (mDownView != null && mDownView.findViewById(R.id.scroll_layout) != null) {
                        ((SwipeScrollView) mDownView.findViewById(R.id.scroll_layout)).setOnSwipeScrollListener(mSwipeScrollListener);
                    }
                }
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (mFindViewSwipeOpened) {
                    return true;
                }
                mPrevDownX = e.getX();
                mPrevDownY = e.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Resets per-gesture state so the next touch starts fresh.
                if (mFindViewSwipeOpened) {
                    mFindViewSwipeOpened = false;
                    mDownPosition = -1;
                    mScrollToDown = false;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mFindViewSwipeOpened) {
                    return true;
                }
                // Only mostly vertical motion counts. The reference point is reset at each
                // direction change, so direction is measured from the turn. For example, down at
                // y=500 then moving to 480 counts as finger up and stores 480. A later move to 490
                // then counts as finger down.
                if (Math.abs(e.getX() - mPrevDownX) < Math
                        .abs(e.getY() - mPrevDownY)) {
                    if ((mPrevDownY - e.getY() > 0)) { // 手指向上滑动
                        if (!mScrollToDown) {
                            excuteIndexAnim(true);
                            mPrevDownX = e.getX();
                            mPrevDownY = e.getY();
                            mScrollToDown = true;
                        }
                    } else if ((e.getY() - mPrevDownY > 0)) { // 手指向下滑动
                        if (mScrollToDown) {
                            excuteIndexAnim(false);
                            mPrevDownX = e.getX();
                            mPrevDownY = e.getY();
                            mScrollToDown = false;
                        }
                    }
                }
                break;
            }
        }
        return super.onTouchEvent(e);
    }

    private void excuteIndexAnim(final boolean isDown) {
        // Skipped while another indexer animation runs or when the indexer already matches the
        // requested direction.
        if (isIndexAnimExcute) return;
        if (isDown && isIndexerShow()) return;
        if (!isDown && isIndexerHiding()) return;

        if (mValueAnimator != null) mValueAnimator.cancel();
        // The value runs from 0 to 1 over 200 ms. The indexer offset goes from 1 to 0 when isDown
        // is true, and from 0 to 1 otherwise.
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setDuration(200);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is read through its string form and parsed back to a float.
                float progress = Float.valueOf(animation.getAnimatedValue().toString());
                if (progress == 1) {
                    isIndexAnimExcute = false;
                }
                if (isDown) {
                    scrollIndexerToRight(1 - progress);
                } else {
                    scrollIndexerToRight(progress);
                }
            }
        });
        mValueAnimator.start();
        isIndexAnimExcute = true;
    }

    /**
     * Shrinks the visible row at the given adapter position from its height to 0 over
     * mAnimationTime while fading it. The callback runs at the end, and the original height is
     * then restored. If that position has no holder on screen, nothing happens and no callback
     * runs.
     */
    public void performDismiss(final int position) {
        RecyclerView.ViewHolder viewHolder = findViewHolderForPosition(position);
        if (viewHolder != null && viewHolder.itemView != null) {
            final View dismissTotalView = viewHolder.itemView;
            if (dismissTotalView == null) return;
            // The same LayoutParams object is changed and reapplied on every frame.
            final ViewGroup.LayoutParams lp = dismissTotalView.getLayoutParams();
            final int originalHeight = dismissTotalView.getHeight();

            ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(mAnimationTime);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (dismissTotalView != null) {
                        if (onDismissCallback != null) {
                            onDismissCallback.onDismiss(position);
                        }
                        ViewGroup.LayoutParams layoutParams = dismissTotalView.getLayoutParams();
                        // Putting back the original height keeps the view from staying collapsed
                        // when it is reused for another item.
                        layoutParams.height = originalHeight;
                        dismissTotalView.setLayoutParams(layoutParams);
                    }
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    lp.height = (Integer) valueAnimator.getAnimatedValue();
                    dismissTotalView.setLayoutParams(lp);
                    // Alpha follows the remaining height fraction: with an original height of 200
                    // and a current height of 50, alpha is 0.25.
                    float alpha = (float) (Integer) valueAnimator.getAnimatedValue() / originalHeight;
                    dismissTotalView.setAlpha(alpha);
                }
            });
        }
    }

    public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    /**
     * Passing true brings back plain RecyclerView interception and turns off the swipe-row
     * handling in onInterceptTouchEvent.
     */
    public void interceptAllMoveEvent(boolean intercept) {
        mInterceptAllMoveEvent = intercept;
    }

    /**
     * performDismiss calls onDismiss with its position once the collapse animation ends.
     */
    public interface OnDismissCallback {
        void onDismiss(int dismissPosition);

        void onDismissView(int dismissPosition);
    }
}
