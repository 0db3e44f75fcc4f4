/*
 * A horizontal scroll view used as a swipe-to-reveal row: on release the scroll position snaps to
 * startOffset (closed) or rightOffset (open). The direction of the snap depends on which way the
 * finger moved and how far the row is scrolled. A touch on the visible part of an open row closes
 * it and swallows the rest of that gesture. A listener receives each scroll change as two ratios.
 */
package com.jalrarex.brinenex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.Logger;

@SuppressLint("ClickableViewAccessibility")
public class SwipeScrollView extends HorizontalScrollView {

    private Context context;
    /**
     * Scroll distance of the open position in pixels, and also the width of the strip at the right
     * edge that stays touchable while open.
     */
    int rightOffset = 240;
    private float touchStartX, touchStartY;
    /**
     * Set when a touch-down closed an open row; the move and up events of that gesture are then
     * consumed without scrolling.
     */
    private boolean pendingSwipe;
    private OnSwipeScrollListener listener;
    private int startOffset = 0; 
    private int maxOffset = 0; 
    private int shadeWidth = 40;
    
    private boolean touchDisabled = false;

    public SwipeScrollView(Context context) {
        this(context, null);

    }

    public SwipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeScrollView);
            // Attribute index 0 gives rightOffset, 2 gives startOffset and 1 gives maxOffset,
            // which defaults to rightOffset.
            rightOffset = a.getDimensionPixelOffset(0, rightOffset);
            startOffset = a.getDimensionPixelOffset(2, 0); 
            maxOffset = a.getDimensionPixelOffset(1, rightOffset);
            a.recycle();
        }
        enableSmoothScroll();
    }
    
    private void enableSmoothScroll() {
        setSmoothScrollingEnabled(true);
    }

    public void setRightOffsetWidth(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    public void setShadeOffsetWidth(int shadeWidth) {
        this.shadeWidth = shadeWidth;
    }

    public void setTouchDisabled(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Logger.log("event_down", "eventX=" + ev.getX() + ",eventY=" + ev.getY());
            touchStartX = ev.getX();
            touchStartY = ev.getY();
            // Example: width 720 and rightOffset 240 mean a down at x 400 on an open row closes
            // it, while a down at x 600 passes through.
            if (isScrolled() && touchStartX < getWidth() - rightOffset) {
                pendingSwipe = true;
                scrollToClose();
                return true;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        default:
            return super.onInterceptTouchEvent(ev);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float deltaX = 0f;
        // Declining the event here means no scrolling and no snapping happen.
        if (touchDisabled) { 
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
            Logger.log("event_up", "eventX=" + ev.getX() + ",eventY=" + ev.getY());
            if (pendingSwipe) {
                pendingSwipe = false;
                return true;
            }
            // touchStartX is recorded in onInterceptTouchEvent when the finger goes down.
            deltaX = ev.getX() - touchStartX;
            Logger.log("sss",String.valueOf(deltaX));

            // A rightward move means closing, so staying open needs more than three quarters of
            // rightOffset, while a leftward move opens past one quarter. With 240 the cut-offs are
            // 180 and 60; integer division drops the remainder first, so 250 gives 62 * 3 = 186.
            if (deltaX > 0) {
                if (getScrollX() > rightOffset / 4 * 3) {
                    scrollToOpen();
                } else {
                    scrollToClose();
                }
            } else {
                if (getScrollX() > rightOffset / 4) {
                    scrollToOpen();
                } else {
                    scrollToClose();
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            Logger.log("event_move", "eventX=" + ev.getX() + ",eventY=" + ev.getY());
            if (pendingSwipe) {
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    public void scrollToOpen() {
        // Posting lets super.onTouchEvent finish handling the release before the snap scroll
        // starts.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(rightOffset, 0);
            }
        });
    }

    public void scrollToClose() {
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(startOffset, 0);
            }
        });
    }

    public boolean isScrolled() {
        return getScrollX() > startOffset;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // shadeWidth / 2 is integer division: at scroll 120 with the defaults the ratios are
            // 120 / 240 = 0.5 and 120 / 20 = 6.0.
            listener.onScrolled((float)(getScrollX() * 1.0 / rightOffset),(float)( getScrollX() * 1.0 / (shadeWidth / 2)));
        }
    }

    public interface OnSwipeScrollListener {
        public void onScrolled(float scrollRatio, float shadeRatio);
    }

    public void setOnSwipeScrollListener(OnSwipeScrollListener l) {
        this.listener = l;
    }
}
