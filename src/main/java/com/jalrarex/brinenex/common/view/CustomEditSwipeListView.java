/*
 * Turns list rows into swipe-to-reveal items. A leftward horizontal drag slides a child view
 * inside the touched row, found by the configured swipe view id, up to offset pixels to the left,
 * and the release decides whether it stays open or slides back. onInterceptTouchEvent records the
 * down point and row, and claims the gesture once it turns horizontal or while a swipe view is
 * held in edit mode. onTouchEvent then routes down, move and up to the handle methods, which share
 * mDownView, mSwiping, isEditMode, isOpened and mOpenedPosition. performDismiss collapses a row's
 * height and passes the position to the dismiss callback.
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
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.ViewUtils;

public class CustomEditSwipeListView extends ListView {
    
    /**
     * Receives the list position given to performDismiss once the collapse animation ends, and
     * only while a swipe view is held.
     */
    public interface OnDismissCallback {
        void onDismiss(int position);
    }
    
    private OnDismissCallback onDismissCallback;

    /**
     * Duration in milliseconds of every slide and collapse animation started here.
     */
    protected long mAnimationTime = 150;
    
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition;
    private View mDownView;
    /**
     * Touch slop in pixels: a move counts as horizontal only when it passes this in x and stays
     * under it in y.
     */
    private int mSlop;
    /**
     * A leftward release must reach this speed, in pixels per second, to open a row on velocity
     * alone; it is eight times the platform minimum fling speed.
     */
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

	/**
	 * Set as soon as a swipe starts and kept while a row is open; the intercept and down handlers
	 * check it so that taps on the list go to this view rather than to the rows.
	 */
	public boolean isEditMode = false;

	private boolean isOpened = false;

	/**
	 * Maximum leftward slide in pixels, and also the width of the right-hand strip of an open row
	 * whose touches are left to the row's own views; read from the layout attributes, defaulting
	 * to 50.
	 */
	private int offset = 50;

	/**
	 * List position of the open row, set to -1 whenever the row is closed.
	 */
	private int mOpenedPosition;

	private int mScreenWidth;

	/**
	 * Id of the view inside each row that slides; 0 when the attribute is absent.
	 */
	private int mSwipeViewId = 0;

    public CustomEditSwipeListView(Context context) {
        this(context, null);
    }

    public CustomEditSwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        
        // Index 0 of the styleable is read as the slide distance and index 1 as the swipe view id;
        // the array is recycled once both are read.
        TypedArray typeArray = context.obtainStyledAttributes(attrs,R.styleable.CustomSwipeListView);
        offset =  typeArray.getDimensionPixelOffset(0, offset);
        mSwipeViewId = typeArray.getResourceId(1, 0);
        typeArray.recycle();
        
        mScreenWidth = ViewUtils.getScreenWidth();
		
    }
    
    public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

	public void setmAnimationTime(long mAnimationTime) {
        this.mAnimationTime = mAnimationTime;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Logger.d("listview_InterceptTouchEvent_down", "X = " + event.getX() + ",Y = " + event.getY());
			mDownX = event.getX();
			mDownY = event.getY();
			// pointToPosition gives INVALID_POSITION for a touch that lands on no row, which
			// handleInterceptActionDown checks.
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			return handleInterceptActionDown(event);
		case MotionEvent.ACTION_MOVE:
			Logger.d("listview_InterceptTouchEvent_move", "X = " + event.getX() + ",Y = " + event.getY());
			//点击到滑动开关
			if(isEditMode&&mDownPosition==mOpenedPosition&&mDownX>mScreenWidth-offset){
				// Returning false leaves the gesture with the open row's own views, e.g. with
				// screen width 1080 and offset 50, any down on the open row at x above 1030.
				return false;
			}
			float deltaX = event.getX() - mDownX;
			float deltaY = event.getY() - mDownY;
			// While a swipe view is held in edit mode every move is claimed, so the list does not
			// scroll until the row closes.
			if(mDownView!=null&&isEditMode){
				return true;
			}
			if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < mSlop) {
				//做出判断，如果是左右方向的move，则做出处理
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Logger.d("listview_InterceptTouchEvent_up", "X = " + event.getX() + ",Y = " + event.getY());
			//点击到滑动开关
			if(isEditMode&&mDownPosition==mOpenedPosition&&mDownX>mScreenWidth-offset){
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	Logger.d("listview_TouchEvent_down", "X = " + event.getX() + ",Y = " + event.getY());
                return handleActionDown(event);
            case MotionEvent.ACTION_MOVE:
            	Logger.d("listview_TouchEvent_move", "X = " + event.getX() + ",Y = " + event.getY());
                return handleActionMove(event);
            case MotionEvent.ACTION_UP:
            	Logger.d("listview_TouchEvent_up", "X = " + event.getX() + ",Y = " + event.getY());
                return handleActionUp(event);
            // ACTION_CANCEL, including the one handleMove sends to this view, falls through to the
            // ListView default.
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
    
    private boolean handleInterceptActionDown(MotionEvent event) {
        // The tracker from an earlier gesture is recycled before a new one is obtained, so the
        // velocity at release covers only this gesture.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        //点击到滑动开关
		if(isEditMode&&mDownPosition==mOpenedPosition&&mDownX>mScreenWidth-offset){
			return false;
		}
		//滑动过程中点其它区域无效
		if(mDownView!=null&&isEditMode){
			return true;
		}
        // A touch outside any row clears the mDownView from the previous gesture.
        if (mDownPosition == INVALID_POSITION) {
            mDownView = null;
            return false;
        }
        // The row is the child at position minus the first visible position, and mSwipeViewId
        // picks the view inside it that moves; findViewById gives null when that id is absent, and
        // the move and up handlers then fall back to default list handling.
        mDownView = getChildAt(mDownPosition - getFirstVisiblePosition()).findViewById(mSwipeViewId);
        return super.onInterceptTouchEvent(event);
    }
    
    /**
     * Handle MotionEvent.ACTION_DOWN events.
     * 
     * @param event The event parameter passed from {@link #onTouchEvent(android.view.MotionEvent)}.
     */
    private boolean handleActionDown(MotionEvent event) {
      //滑动过程中点其它区域恢复初始值
        if (mDownView!=null&&isEditMode) {
        	// This tap only starts the slide back; edit and open state are cleared by
        	// handleActionUp when the finger lifts.
        	ObjectAnimator.ofFloat(mDownView, "translationX", mDownView.getTranslationX(), 0)
            .setDuration(mAnimationTime)
            .start();
        	return true;
        }
        return super.onTouchEvent(event);
    }
    
    private boolean handleActionMove(MotionEvent event) {
        // Without a tracker or a swipe view, the move is handled as ordinary list scrolling.
        if (mVelocityTracker == null||mDownView==null||!mSwiping&&(mDownView == null)) {
            return super.onTouchEvent(event);
        }
        mVelocityTracker.addMovement(event);
        
        // An already open row does not follow further drags; the move is consumed and the row
        // stays where it is.
        if (mDownView != null&&isOpened) {
            //做成其它地方消失
            return true;
        }
        
        return handleMove(event);
    }
    
    @SuppressLint("Recycle")
	private boolean handleMove(MotionEvent event) {
        float deltaX = event.getX() - mDownX;
        float deltaY = event.getY() - mDownY;
        if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < mSlop) {
            // mSwiping stays true until release, so vertical drift past the slop later in the
            // gesture does not stop the slide.
            mSwiping = true;

            // Cancel ListView's touch (un-highlighting the item)
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                    (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            onTouchEvent(cancelEvent);
        }

        if(mSwiping){
        	// Edit mode starts with the swipe itself, before the release decides whether the row
        	// opens.
        	isEditMode = true;
        	Logger.d("deltaX", String.valueOf(deltaX));
			float clampedDeltaX = deltaX;
			// Each step is clamped. With offset 50, deltaX -30 moves -30, deltaX +20 and +80 move
			// 0, and a leftward drag longer than 50 becomes -50.
			if (deltaX < -offset) {
				clampedDeltaX = -offset;
				// Dragging past the full offset saves guide_user_first_edit as false.
				BrinenexApplication.save("guide_user_first_edit", false);
			}
			if (clampedDeltaX > 0) {
				clampedDeltaX = 0;
			}

			if (clampedDeltaX != 0) {
			    Logger.d("deltaX", String.valueOf(clampedDeltaX));
				// Each move sets the translation to the clamped drag distance. Once the view is at offset
				// or beyond, it is pinned to -offset.
				if(Math.abs(mDownView.getTranslationX())<offset){
					ObjectAnimator.ofFloat(mDownView, "translationX", mDownView.getTranslationX(), clampedDeltaX)
	                .setDuration(mAnimationTime)
	                .start();
				}else{
					mDownView.setTranslationX(-offset);
				}
			}
			return true;
        }else{
        	return super.onTouchEvent(event);
        }
    }
    
    /**
     * Snaps the held swipe view back without animation and clears edit and open state; mDownView
     * itself is kept.
     */
    public void resetState(){
		if (mDownView!=null) {
			mDownView.setTranslationX(0);
		}
		isEditMode = false;
		isOpened = false;
		mOpenedPosition = -1;
    }
    
    @SuppressLint("Recycle")
	private boolean handleActionUp(MotionEvent event){
    	//关闭打开状态
    	if(mDownView!=null&&isEditMode&&!mSwiping){
    		// A release after a plain tap in edit mode finishes closing: the down handler already
    		// started the slide back, and here the state and the held view are cleared.
    		isEditMode = false;
    		mOpenedPosition = -1;
    		mDownView = null;
    		isOpened = false;
    		Logger.d("editMode", String.valueOf(isEditMode));
    		Logger.d("mOpenedPosition", String.valueOf(mOpenedPosition));
    		return true;
    	}
    	if(mVelocityTracker==null||mDownView==null||!mSwiping){
    		return super.onTouchEvent(event);
        }
    	
    	float deltaX = event.getX() - mDownX;
        mVelocityTracker.addMovement(event);
        // Velocities are computed in pixels per second.
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = Math.abs(mVelocityTracker.getXVelocity());
        float velocityY = Math.abs(mVelocityTracker.getYVelocity());
        // With offset 50 the halfway mark is 25 by integer division, so a release at deltaX -30
        // opens the row, while -20 opens it only on a fast, mostly horizontal flick within the
        // platform maximum.
        boolean open = false;
        // 向左快速滑动或左滑超过一半都认为是打开
        if ((deltaX < 0 && Math.abs(deltaX) > offset/2) || (deltaX < 0 && velocityX >= mMinFlingVelocity && velocityX <= mMaxFlingVelocity  && velocityY < velocityX)) {
            open = true;
        }
        if (open) {
        	isOpened = true;
        	isEditMode = true;
        	// The open position is the row recorded by this gesture's down event.
        	mOpenedPosition = mDownPosition;
        	BrinenexApplication.save("guide_user_first_edit", false);
        	// The open animation slides the view from where the drag left it to -offset.
        	if(Math.abs(mDownView.getTranslationX())<offset){
        		ObjectAnimator.ofFloat(mDownView, "translationX", mDownView.getTranslationX(), -offset)
                .setDuration(mAnimationTime)
                .start();
        	}else{
        		mDownView.setTranslationX(-offset);
        	}
        } else {
        	isOpened = false;
        	isEditMode = false;
        	mOpenedPosition = -1;
        	ObjectAnimator.ofFloat(mDownView, "translationX", mDownView.getTranslationX(), 0)
            .setDuration(mAnimationTime)
            .start();
        }
        // The tracker is released here so that the next down obtains a new one.
        if(mVelocityTracker!=null){
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mSwiping = false;
		return super.onTouchEvent(event);
	}
    
    /**
     * 关闭已经打开的item
     */
    public void restoreOpenedView(){
    	//关闭打开状态
    	if(isEditMode&&mOpenedPosition!=-1){
    		// resetState already moves the view to 0 and clears edit mode and the open position;
    		// the held swipe view is then dropped so the next down looks it up again.
    		resetState();
    		ObjectAnimator.ofFloat(mDownView, "translationX", mDownView.getTranslationX(), 0)
            .setDuration(mAnimationTime)
            .start();
    		mDownView = null;
    	}
    }


	public void performDismiss(final int dismissPosition) {
		// Converts the list position to a child index, e.g. position 5 with first visible 3 and
		// one header gives child 3.
		final int actualPosition = dismissPosition - getFirstVisiblePosition()+ getHeaderViewsCount();
		if(!(actualPosition >= 0 && actualPosition <= getChildCount())){
			return;
		}
		final View dismissTotalView = getChildAt(actualPosition);
		if(dismissTotalView==null){
			return;
		}
		final ViewGroup.LayoutParams lp = dismissTotalView.getLayoutParams();
		final int originalHeight = dismissTotalView.getHeight();
		// The row's height is animated from its current pixel height down to 0, and each update
		// writes the new height into its layout params.
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(mAnimationTime);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The callback, the slide back and the height restore run only while a swipe view
				// is held.
				if (mDownView!=null) {
					if (onDismissCallback != null) {
						onDismissCallback.onDismiss(dismissPosition);
					}
					// Reset translation X for the next time the child is animated
					ObjectAnimator.ofFloat(mDownView, "translationX",mDownView.getTranslationX(), 0)
					.setDuration(mAnimationTime)
					.start();
					isEditMode = false;
					mOpenedPosition = -1;
					// Restore the LayoutParams
					ViewGroup.LayoutParams lp = dismissTotalView.getLayoutParams();
					// The row view is given back its full height, since ListView reuses row views
					// for other items.
					lp.height = originalHeight;
					dismissTotalView.setLayoutParams(lp);
				}
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				dismissTotalView.setLayoutParams(lp);
			}
		});
	}
}
