/*
 * Two-state sliding switch: a FrameLayout holding a block TextView whose left margin sits at
 * mPadding when off and at mSlidingInterval when on. A tap toggles through the click listener,
 * while a horizontal drag moves the block and, on release, slides it to the end it is closer to;
 * both paths call startScroll, which animates the margin with a ValueAnimator. The new state is
 * committed and the listener notified only when an animation ends without being cancelled, whereas
 * setChecked jumps straight to a state. mNextState carries the target between the touch handler,
 * the click handler and the animator.
 */
package com.jalrarex.brinenex.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.Logger;

public class SlidingCheckbox extends FrameLayout {

    private final String tag = SlidingCheckbox.class.getSimpleName();
    private TextView mBlock;
    private OnCheckChangedListener mOnCheckChangedListener;
    private ValueAnimator mAnimator;
    private boolean mCurrentState = false;
    private boolean mNextState;
    /**
     * Left margin of the block in the on position; it stays 0 until the first layout supplies the
     * width.
     */
    private int mSlidingInterval = 0;
    private int mPadding;
    /**
     * Duration in milliseconds of a slide across the full range; shorter slides get a proportional
     * share.
     */
    private int mTotalFlingTime = 200;
    private FrameLayout.LayoutParams mBlockLp;
    private float mDownX, mDownY;
    private float mLastX;
    private int mTouchSlop;
    private boolean mHandled;
    /**
     * Animator that was cancelled, remembered so that its following onAnimationEnd is not taken as
     * a completed slide.
     */
    private Animator mCanceledAnimator;

    public SlidingCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private boolean mHasAlreadyLayout = false;

    private void initView(Context context) {
        // 处理事件
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundResource(R.drawable.sliding_check_box_bg_off);
        setOnTouchListener(mOnTouchListener);
        setOnClickListener(mOnClickListener);
        mBlock = new TextView(context);
        mBlock.setTextColor(context.getResources().getColor(R.color.common_white));
        mBlock.setGravity(Gravity.CENTER);
        mBlock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mBlock.setBackgroundResource(R.drawable.sliding_check_box_bg);
        // The gap between the box and block heights is split equally, so the block gets the same
        // inset on top, bottom and at the off end; e.g. heights 30 and 24 give 3.
        mPadding = (context.getResources().getDimensionPixelOffset(R.dimen.sliding_checkbox_height) - context.getResources()
                .getDimensionPixelOffset(R.dimen.sliding_checkbox_block_height)) / 2;
        mBlockLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBlockLp.width = context.getResources().getDimensionPixelOffset(R.dimen.sliding_checkbox_block_width);
        mBlockLp.height = context.getResources().getDimensionPixelOffset(R.dimen.sliding_checkbox_block_height);
        mBlockLp.gravity = Gravity.CENTER_VERTICAL;
        addView(mBlock, mBlockLp);
    }

    /**
     * Recomputes the sliding range from the width and places the block once, on the first layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.d(tag, "onLayout: " + (r - l));
        // E.g. width 60, padding 3 and block width 24 give an on position of 33, leaving a 3-pixel
        // right gap that matches the left one.
        mSlidingInterval = (r - l) - mPadding - mBlockLp.width;
        // Only the first layout positions the block; the setLayoutParams calls made during drags
        // and animations trigger later layouts, which must keep the margin those calls set.
        if (!mHasAlreadyLayout) {
            mHasAlreadyLayout = true;
            if (mCurrentState) {
                mBlockLp.leftMargin = mSlidingInterval;
            } else {
                mBlockLp.leftMargin = mPadding;
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(tag, "onClick");
            // A tap always flips the state; ACTION_DOWN returns false, so this listener fires only
            // for touches that never became a drag.
            mNextState = !mCurrentState;
            startScroll();
            if (mCurrentState && mDownX < mSlidingInterval) {
                // nothing to do
            } else if (!mCurrentState && !(mDownX > mSlidingInterval)) {
                // nothing to do
            }
        }
    };

    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                Logger.d(tag, "CANCEL");
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHandled = false;
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mLastX = event.getX();
                    Logger.d(tag, "ACTION_DOWN: x = " + mDownX);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mHandled) {
                        float diffX = event.getX() - mDownX;
                        float diffY = event.getY() - mDownY;
                        // A drag starts only when horizontal movement exceeds the slop while
                        // vertical movement stays under it, so mostly vertical gestures never move
                        // the block.
                        if (Math.abs(diffX) > mTouchSlop && Math.abs(diffY) < mTouchSlop) {
                            mHandled = true;
                            return true;
                        }
                    }
                    if (mHandled) {
                        // The compound assignment truncates the float sum back to int, e.g. margin
                        // 10 plus a 2.7 move gives 12; the result is then clamped between the off
                        // and on positions.
                        mBlockLp.leftMargin += event.getX() - mLastX;
                        mBlockLp.leftMargin = Math.min(mBlockLp.leftMargin, mSlidingInterval);
                        mBlockLp.leftMargin = Math.max(mBlockLp.leftMargin, mPadding);
                        // Passing half the on position previews the new state through the
                        // background and sets the target used on release.
                        if (mBlockLp.leftMargin > mSlidingInterval / 2) {
                            setBackgroundResource(R.drawable.sliding_check_box_bg_on);
                            mNextState = true;
                        } else {
                            setBackgroundResource(R.drawable.sliding_check_box_bg_off);
                            mNextState = false;
                        }
                        mBlock.setLayoutParams(mBlockLp);
                    }
                    mLastX = event.getX();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Logger.d(tag, "ACTION_UP ACTION_CANCEL");
                    // Returning true consumes the release of a drag, so the click listener does
                    // not toggle again.
                    if (mHandled) {
                        startScroll();
                        mHandled = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private void startScroll() {
        // animate the block towards the position of the next state
        int distance;
        int targetPos;
        if (mNextState) {
            distance = mSlidingInterval - mBlockLp.leftMargin;
            targetPos = mSlidingInterval;
        } else {
            distance = mBlockLp.leftMargin;
            targetPos = mPadding;
        }
        // Time scales with the distance over the full range, e.g. range 100 and margin 40 heading
        // on gives 60 / 100 * 200 = 120 ms; the result is at least 1 ms, and a zero range before
        // layout also gives 1.
        int remainedTime = Math.max(mSlidingInterval == 0 ? 0 : (int) (distance / (float) mSlidingInterval * mTotalFlingTime), 1);
        Logger.d(tag, "startAutoScroll: remainedTime = " + remainedTime);
        // Cancelling delivers onAnimationCancel and then onAnimationEnd for the old animator, and
        // the cancel marker turns that end into a no-op.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mBlockLp.leftMargin, targetPos).setDuration(remainedTime);
        mAnimator.addListener(mAnimatorListener);
        mAnimator.addUpdateListener(mAnimatorUpdateListener);
        mAnimator.start();
    }

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Logger.d(tag, "onAnimationUpdate: " + animation.getAnimatedValue());
            mBlockLp.leftMargin = (Integer) animation.getAnimatedValue();
            mBlock.setLayoutParams(mBlockLp);
        }
    };
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Logger.d(tag, "onAnimationEnd");
            // A superseded slide neither commits its state nor notifies the listener; the marker
            // is cleared so the next end is handled normally.
            if (animation == mCanceledAnimator) {
                Logger.w(tag, "onAnimationEnd | drop canceled animation");
                mCanceledAnimator = null;
                return;
            }

            mCurrentState = mNextState;
            if (mCurrentState) {
                setBackgroundResource(R.drawable.sliding_check_box_bg_on);
            } else {
                setBackgroundResource(R.drawable.sliding_check_box_bg_off);
            }
            if (mOnCheckChangedListener != null) {
                mOnCheckChangedListener.onChanged(mCurrentState);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Logger.d(tag, "onAnimationCancel");
            mCanceledAnimator = animation;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public interface OnCheckChangedListener {
        public void onChanged(boolean current);
    }

    public void setOnCheckChangedListener(OnCheckChangedListener l) {
        mOnCheckChangedListener = l;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean events) {
        // A running slide is cancelled first so its updates cannot move the block away from the
        // position set here.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mCurrentState = checked;
        if (mCurrentState) {
            mBlockLp.leftMargin = mSlidingInterval;
            setBackgroundResource(R.drawable.sliding_check_box_bg_on);
        } else {
            mBlockLp.leftMargin = mPadding;
            setBackgroundResource(R.drawable.sliding_check_box_bg_off);
        }
        mBlock.setLayoutParams(mBlockLp);
        invalidate();
        // With events false the state changes silently; setChecked(boolean) notifies whenever a
        // listener is set.
        if (events && mOnCheckChangedListener != null) {
            mOnCheckChangedListener.onChanged(checked);
        }
    }

    public void setCheckedSmooth(boolean checked) {
        // Unlike setChecked, the state and listener change only when the slide ends.
        mNextState = checked;
        startScroll();
    }

    public boolean isChecked() {
        return mCurrentState;
    }
}
