/*
 * A horizontal scroll view that decides, per move, whether to take a drag away from its children,
 * based on the listener's page side, its edit mode and the drag direction beyond the touch slop.
 * Its own touch listener feeds a gesture detector that scrolls by each drag step. On release it
 * reports a horizontal swipe to the listener or asks it to reset. startX/startY are set at the
 * down in onInterceptTouchEvent, read on release in onTouch, and then zeroed.
 */
package com.jalrarex.brinenex.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.jalrarex.brinenex.common.listener.ScrollViewListener;
import com.jalrarex.brinenex.util.Logger;

public class ObservableScrollView extends HorizontalScrollView implements View.OnTouchListener,
        GestureDetector.OnGestureListener {
	
	private Context mContext;
	private ScrollViewListener scrollViewListener = null;
	/**
	 * Set only on an intercepted down; a release that follows no recorded down is measured against
	 * zero.
	 */
	private float startX = 0;
	private float startY = 0;
	private float endX = 0;
	private float endY = 0;
	/**
	 * Pixels a finger must travel before a move counts as a drag, scaled for screen density by
	 * ViewConfiguration.
	 */
	private int mTouchSlop = 0;
	int index;
	int action;
	int pointerId;

	public ObservableScrollView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		final ViewConfiguration config = ViewConfiguration.get(mContext);
		mTouchSlop = config.getScaledTouchSlop();
		// onTouch dereferences the detector, so init must run in every constructor before any
		// touch arrives.
		gestureDetector = new GestureDetector(mContext, this);
		this.setOnTouchListener(this);
		this.setSmoothScrollingEnabled(true);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScollChanged();
		}
	}

	private GestureDetector gestureDetector;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Logger.d("scroll_layout", "l=" + l + ",t=" + t + ",r=" + r + ",b=" + b);
		Logger.d("getScorllX", String.valueOf(getScrollX()));
		super.onLayout(changed, l, t, r, b);
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		index = ev.getActionIndex();
		action = ev.getActionMasked();
		pointerId = ev.getPointerId(index);
		// The unmasked action is switched on, so secondary-pointer events match no case and go
		// straight to the default handling.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Logger.d("scrollview_InterceptTouchEvent_down", "X = " + ev.getX() + ",Y = " + ev.getY());
			this.startX = ev.getX();
			this.startY = ev.getY();
			if (scrollViewListener != null) {
				scrollViewListener.getTouchPoint(startX, startY);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.d("scrollview_InterceptTouchEvent_move", "X = " + ev.getX() + ",Y = " + ev.getY());
			if (scrollViewListener != null) {
				// On the right page, edit mode gives the whole move to the children, and so does a
				// leftward horizontal drag: start 300, now 260, dy 10, slop 16 gives 40 > 16 and
				// 40 > 10, so it returns false.
				if (scrollViewListener.isRightPage()) {
					if (scrollViewListener.getRightPageEditMode()) {
						Logger.d("scroll_view", "  右页，编辑状态下，由子View来处理。");
						return false;
					}
					if (!scrollViewListener.getRightPageEditMode()
							&& Math.abs(startX - ev.getX()) > mTouchSlop
							&& startX - ev.getX() > Math.abs(ev.getY() - startY)) {
						Logger.d("scroll_view", "  右页，非编辑状态下，左滑，由子View来处理");
						return false;
					}
				}
				if (!scrollViewListener.isRightPage() && scrollViewListener.getLeftPageEditMode()) {
					return false;
				}
				// A rightward drag on a non-editing right page is intercepted: start 300, now 340,
				// dy 10 gives 40 > 10, so it returns true.
				if (scrollViewListener.isRightPage() && !scrollViewListener.getRightPageEditMode()
						&& Math.abs(startX - ev.getX()) > mTouchSlop
						&& ev.getX() - startX > Math.abs(ev.getY() - startY)) {
					Logger.d("scroll_view", "  右页，非编辑状态下，右滑，由scrollView自己来处理。");
					return true;
				}
				// On a non-editing left page, a horizontal drag in either direction is
				// intercepted.
				if (!scrollViewListener.isRightPage()
						&& !scrollViewListener.getLeftPageEditMode()
						&& Math.abs(startX - ev.getX()) > mTouchSlop
						&& Math.abs(startX - ev.getX()) > Math.abs(ev.getY()
								- startY)) {
					Logger.d("scroll_view", " 左页，非编几情况下，左右滑动，由自己来处理。");
					return true;
				}
				break;
			}
			// Without a listener, a move falls through to the up handling.
		case MotionEvent.ACTION_UP:
			Logger.d("scrollview_InterceptTouchEvent_up", "X = " + ev.getX() + ",Y = " + ev.getY());
			if (null == scrollViewListener) {
				break;
			}
			// A release on an editing right page stays with the children.
			if (scrollViewListener.isRightPage()
					&& scrollViewListener.getRightPageEditMode()) {
				Logger.d("scroll_view", "  右页，编辑状态下，由子View来处理。");
				return false;
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * distanceX is the previous x minus the current x, so scrolling by it keeps the content under
	 * the finger. Returning false lets onTouch go on to its switch.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		this.smoothScrollBy((int)distanceX, (int)distanceY);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

        @SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every callback here returns false, so the switch below still runs for each event.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Logger.d("ACTION_DOWN","X = " + event.getX() + ",Y = " + event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.d("scrollview_move", "X = " + event.getX() + ",Y = " + event.getY());
			break;
		case MotionEvent.ACTION_UP:
			Logger.d("scrollview_up", "X = " + event.getX() + ",Y = " + event.getY());
			this.endX = event.getX();
			this.endY = event.getY();
			if (scrollViewListener != null) {
				// Start 100, end 180, dy 20, slop 16 gives 80 > 16 and 80 > 20, so onScroll(100,
				// 180, false, false) is called; a shorter or mostly vertical release calls
				// resetView.
				if(Math.abs(endX - startX) > mTouchSlop && Math.abs(endX - startX) > Math.abs(endY - startY)){
					scrollViewListener.onScroll(startX, endX, false, false);
				}else{
					scrollViewListener.resetView();
				}
			}
			// Zeroed so that a later release cannot reuse this gesture's points.
			this.startX = 0;
			this.startY = 0;
			this.endX = 0;
			this.endY = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			Logger.d("action_cancel", "X = " + event.getX() + ",Y = " + event.getY());
			break;
		}
		// Consuming every event stops HorizontalScrollView's own onTouchEvent from running, so
		// scrolling comes only from the gesture detector.
		return true;
	}
}
