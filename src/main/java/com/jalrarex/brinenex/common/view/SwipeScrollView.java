/*
 * Turns a horizontal scroll view into a two-state swipe panel: scroll position 0 is closed, and
 * mRightOffset is fully open, revealing a right-hand strip of that width. On release, onTouchEvent
 * snaps to one of the two positions based on drag direction and distance. While open, a tap on the
 * still-visible left part is intercepted and closes the panel, and mFindViewSwipeOpened swallows
 * the rest of that gesture. Every scroll change reports open and shade fractions to the listener.
 */
package com.jalrarex.brinenex.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.util.Logger;

public class SwipeScrollView extends HorizontalScrollView{
    private Context mContext;
	private GestureDetector gestureDetector;

	/**
	 * True from an intercepted closing tap until its ACTION_UP, so the moves and release of that
	 * gesture neither scroll nor snap.
	 */
	private boolean mFindViewSwipeOpened;

	/**
	 * Width in pixels of the revealed strip; it is the snap target and the divisor for the
	 * listener's position fraction.
	 */
	private int mRightOffset = 240;
    private float mDownX;
    private float mDownY;

	private int mOffsetViewId = 0;
	private int mContentViewId = 0;
    /**
     * The shade value passed to the listener reaches 1 at half this width, which is 20 px for the
     * default of 40.
     */
    private int mShadeOffsetWidth = 40;
    private boolean mDisableScroll = false;

	private SwipeScrollListener mSwipeScrollListener;

    public SwipeScrollView(Context context) {
        this(context, null);
    }

    public SwipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    mContext = context;
        if(attrs!=null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeScrollView);
            // The styleable is read by index, so these numbers must match the attribute order in
            // R.styleable.SwipeScrollView; the second argument is used when an attribute is
            // absent.
            mRightOffset = a.getDimensionPixelOffset(2,mRightOffset);
			mOffsetViewId = a.getDimensionPixelOffset(1, 0);
			mContentViewId = a.getDimensionPixelOffset(0, mRightOffset);
			a.recycle();
		}
		init();
    }

    @SuppressLint("ClickableViewAccessibility")
	private void init() {
        setSmoothScrollingEnabled(true);
    }

    public void setRightOffsetWidth(int rightOffsetWidth) {
        this.mRightOffset = rightOffsetWidth;
    }

    public void setShadeOffsetWidth(int shadeOffsetWidth) {
        this.mShadeOffsetWidth = shadeOffsetWidth;
    }

    public void disableScroll(boolean disabled) {
        mDisableScroll = disabled;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.d("event_down", "eventX=" + ev.getX() + ",eventY=" + ev.getY());
            mDownX = ev.getX();
            mDownY = ev.getY();
            // When open, the strip covers the right mRightOffset pixels, so a down point left of
            // it lands on the shifted content; that tap closes the panel, and returning true keeps
            // it from the children.
            if (isOpened() && mDownX < getWidth()- mRightOffset) {
                mFindViewSwipeOpened = true;
                swipeToLeft();
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves drags unhandled, so the view cannot be dragged, though an open
        // panel can still be closed through the intercept above.
        if (mDisableScroll) {
            return false;
        }

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			Logger.d("event_move", "eventX=" + event.getX() + ",eventY=" + event.getY());
            if (mFindViewSwipeOpened) {
                return true;
            }
			break;
		case MotionEvent.ACTION_UP:
            Logger.d("event_up", "eventX=" + event.getX() + ",eventY=" + event.getY());
            if (mFindViewSwipeOpened) {
                mFindViewSwipeOpened = false;
                return true;
            }

            float diffX = event.getX() - mDownX;
            Logger.d("sss", String.valueOf(diffX));
            // Dragging right (closing) keeps the panel open only if the scroll is still past three
            // quarters; dragging left (opening) opens it once past one quarter. With mRightOffset
            // 240 the thresholds are 180 and 60. Integer division makes 250 give 186 and 62.
            if (diffX > 0) {
                if (getScrollX() > mRightOffset / 4 * 3) {
                    swipeToRight();
                }
                else {
                    swipeToLeft();
                }
            }
            else {
                if (getScrollX() > mRightOffset / 4) {
                    swipeToRight();
                }
                else {
                    swipeToLeft();
                }
            }
            break;
		}

		// The snap is posted, so it runs after super has handled this same ACTION_UP.
		return super.onTouchEvent(event);
	}

	public void swipeToRight() {
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(mRightOffset, 0);
            }
        });
	}

	public void swipeToLeft() {
        post(new Runnable() {
            @Override
            public void run() {
                // The stored flag is written only while it still reads true.
                if (BrinenexApplication.getBoolean("guide_user_first_scroll", true)) {
                    BrinenexApplication.save("guide_user_first_scroll", false);
                }
                smoothScrollTo(0, 0);
            }
        });
	}

    public boolean isOpened() {
        // Any positive scroll counts as open, including a panel that is only partly dragged.
        return getScrollX() > 0;
    }

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
        if (mSwipeScrollListener != null) {
            // position is 0 when closed and 1 when fully open. shade divides by half of
            // mShadeOffsetWidth, so with the default 40 a scroll of 10 gives 0.5, and values grow
            // past 1 beyond 20. Both divisions run in double.
            mSwipeScrollListener.swipe((float) (getScrollX() * 1.0 / mRightOffset),
                    (float) (getScrollX() * 1.0 / (mShadeOffsetWidth / 2)));
        }
	}

    private void initView() {

    }

    public void setOnSwipeScrollListener(SwipeScrollListener swipeScrollListener) {
        this.mSwipeScrollListener = swipeScrollListener;
    }

    public interface SwipeScrollListener {
        /**
         * 划开侧边栏
         * @param position 划开侧边栏的距离百分比
         */
        void swipe(float position, float shade);
    }
}
