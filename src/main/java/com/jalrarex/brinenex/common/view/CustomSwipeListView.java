/*
 * Lets rows of a ListView be swiped left, sliding a chosen child view of the row aside so it can
 * stay open. onInterceptTouchEvent records each down and decides whether the list or the open
 * row's children get the gesture; onTouchEvent then routes down, move, up and cancel to handlers
 * that share the down coordinates, the touched view, a velocity tracker and the open state. Up
 * animates the row open or shut, and mOpened and mOpenedPosition change only when an animation
 * ends. performDismiss collapses a row's height and reports it through OnDismissCallback, and
 * restoreOpenedView closes the open row from outside.
 */
package com.jalrarex.brinenex.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.ViewUtils;

@SuppressLint("ClickableViewAccessibility")
public class CustomSwipeListView extends ListView {

	private int mViewWidth;

	private int mSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;
	private int mDownPosition;
	/**
	 * Child with mSwipeViewId in the touched row and the view that gets translated; after an open
	 * it is the open row's view, which restoreOpenedView and performDismiss reset.
	 */
	private View mDownView;
	protected long mAnimationTime = 150;

	private int mScreenWidth;

	private OnDismissCallback onDismissCallback;

	private boolean mOpened = false;

	/**
	 * Pixels of the view left on screen when a row is open, and the edge margin used in
	 * onInterceptTouchEvent; 50 when the attribute is absent.
	 */
	private int offset = 50;

	private int mSwipeViewId = 0;

	private int mOpenedPosition;

	/**
	 * The callback interface used by swipeListView to inform the client
	 * that a dismissal has occurred
	 */
	public interface OnDismissCallback {
		public void onDismiss(int position);
	}

	public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
		this.onDismissCallback = onDismissCallback;
	}

	public void setmAnimationTime(long mAnimationTime) {
		this.mAnimationTime = mAnimationTime;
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
		mSlop = vc.getScaledTouchSlop();
		// Eight times the system minimum, so a row dragged less than a quarter of its width opens
		// only on a fast flick.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.CustomSwipeListView);
		offset = array.getDimensionPixelOffset(0, offset);
		mSwipeViewId = array.getResourceId(1, 0);
		mScreenWidth = ViewUtils.getScreenWidth();
		array.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
				// A down on the open row away from both screen edges goes to its children; e.g.
				// with a 1080-pixel screen and offset 50, x between 50 and 1030 exclusive
				// qualifies.
				if (mOpened && mDownPosition == mOpenedPosition && mDownX < (mScreenWidth - offset)
						&& mDownX > offset) {
					return false;
				}
				// Any other down is intercepted, so the list's own onTouchEvent handles the whole
				// gesture.
				return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return handleActionDown(ev);
			case MotionEvent.ACTION_MOVE:
				return handleActionMove(ev);
			case MotionEvent.ACTION_UP:
				handleActionUp(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				handleActionCancel();
				break;
		}

		return super.onTouchEvent(ev);
	}

	private boolean handleActionDown(MotionEvent ev) {

		// A down while a row is open only closes it and is consumed, so it starts no swipe and
		// skips ListView's down handling.
		if (mDownView != null && mOpened) {
			//同时收起正在展开的item
			ObjectAnimator anim = ObjectAnimator
					.ofFloat(mDownView, "translationX",
							new float[] { mDownView.getTranslationX(), 0});
			anim.setDuration(mAnimationTime).addListener(
					new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// Open state clears only when the animation ends, so a down during the
							// animation takes this branch again.
							mOpened = false;
							mOpenedPosition = -1;
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
			anim.start();
			return true;
		}

		if (mDownPosition == ListView.INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}

		// Children are indexed from the first visible position; if the row has no view with
		// mSwipeViewId, mDownView is null and moves fall through to ListView.
		mDownView = getChildAt(mDownPosition - getFirstVisiblePosition())
				.findViewById(mSwipeViewId);

		if (mDownView != null) {
			mViewWidth = mDownView.getWidth();
		}

		// A new tracker for each down; it is released on the up in handleActionUp.
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);

		return super.onTouchEvent(ev);

	}

	@SuppressLint("Recycle")
	private boolean handleActionMove(MotionEvent ev) {
		if (mVelocityTracker == null || mDownView == null) {
			return super.onTouchEvent(ev);
		}
		mVelocityTracker.addMovement(ev);

		float deltaX = ev.getX() - mDownX;
		float deltaY = ev.getY() - mDownY;

		// Swipes start only leftward; with a slop of 24, a move of -30 across and 10 down starts
		// one, while -30 across and 30 down does not. Once started, the swipe lasts until up or
		// cancel.
		if (deltaX < 0 && Math.abs(deltaX) > mSlop
				&& Math.abs(deltaY) < mSlop) {
			mSwiping = true;

			// Cancel is sent to ListView's own handling so it drops its press, click and scroll
			// handling for this gesture. The pointer index is kept in the high bits as in the
			// source event.
			MotionEvent cancelEv = MotionEvent.obtain(ev);
			cancelEv.setAction(MotionEvent.ACTION_CANCEL
					| (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			super.onTouchEvent(cancelEv);
			cancelEv.recycle();
		}

		if (mSwiping) {
			// 只允许向左滑动
			mDownView.setTranslationX(deltaX > 0 ? 0 : deltaX);
			return true;
		}

		return super.onTouchEvent(ev);
	}


	private void handleActionCancel() {
		if (mDownView != null && mSwiping) {
			ObjectAnimator.ofFloat(mDownView, "translationX", mDownView.getTranslationX(), 0)
					.setDuration(mAnimationTime).start();
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		mSwiping = false;
	}

	private void handleActionUp(MotionEvent ev) {
		// Without a swipe, the up only releases the tracker and ListView handles it as usual.
		if (mVelocityTracker == null || mDownView == null || !mSwiping) {
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			return;
		}

		float deltaX = ev.getX() - mDownX;
		mVelocityTracker.computeCurrentVelocity(1000);
		float velocityX = Math.abs(mVelocityTracker.getXVelocity());
		float velocityY = Math.abs(mVelocityTracker.getYVelocity());
		boolean open;

		// Integer quarter width: a 1000-pixel view gives 250, so a 300-pixel drag opens at any
		// speed; shorter drags need a fling within the scaled limits that is more horizontal than
		// vertical.
		if (Math.abs(deltaX) > mViewWidth / 4) {
			open = true;
		} else {
			open = (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity)
					&& velocityY < velocityX;
		}

		// deltaX is positive if the finger came back right past the start, which closes the row
		// even after a qualifying fling.
		if (open && deltaX < 0) {
			//向左滑开，只保留 offset 的宽度
			final int offsetX = -mViewWidth + offset;
			ObjectAnimator anim = ObjectAnimator
					.ofFloat(mDownView, "translationX",
							new float[] { mDownView.getTranslationX(), offsetX });
			anim.setDuration(mAnimationTime).addListener(
					new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mOpened = true;
							mOpenedPosition = mDownPosition;
						}
					});
			anim.start();
		} else {
			ObjectAnimator anim = ObjectAnimator
					.ofFloat(mDownView, "translationX",
							new float[] { mDownView.getTranslationX(), 0 });
			anim.setDuration(mAnimationTime).addListener(
					new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							mOpened = false;
							mOpenedPosition = -1;
						}
					});
			anim.start();
		}

		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		mSwiping = false;
	}

	public void performDismiss(final int position) {
		int firstVisiblePosition = getFirstVisiblePosition();
		int realIndex = position - firstVisiblePosition;
		if (realIndex < 0 || realIndex > getChildCount()) {
			return;
		}
		final View dismissTotalView = getChildAt(realIndex);
		if (dismissTotalView == null) {
			return;
		}
		final ViewGroup.LayoutParams lp = dismissTotalView.getLayoutParams();
		final int originHeight = dismissTotalView.getHeight();

		// Animates the row's layout height from its measured height to 0, applied each frame by
		// the update listener below.
		ValueAnimator animator = ValueAnimator.ofInt(originHeight, 0)
				.setDuration(mAnimationTime);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// With mDownView null the end step does nothing, so no callback runs and the row
				// stays at zero height.
				if (mDownView != null) {
					if (onDismissCallback != null) {
						onDismissCallback.onDismiss(position);
					}
					mDownView.setTranslationX(0);
					mOpened = false;
					mOpenedPosition = -1;
					// Restoring the height lets the row view show at full size when the list
					// reuses it.
					ViewGroup.LayoutParams layoutParams = dismissTotalView.getLayoutParams();
					layoutParams.height = originHeight;
					dismissTotalView.setLayoutParams(layoutParams);

				}
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				dismissTotalView.setLayoutParams(lp);
			}
		});
	}

	public void restoreOpenedView() {
		if (mOpened && mOpenedPosition != -1) {
			ObjectAnimator anim = ObjectAnimator
					.ofFloat(mDownView, "translationX",
							new float[] { mDownView.getTranslationX(), 0 });
			anim.setDuration(mAnimationTime).addListener(
					new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							mOpened = false;
							mOpenedPosition = -1;
						}
					});
			anim.start();
		}
	}

}
