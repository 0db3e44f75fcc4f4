/*
 * Adds swipe-row handling and animated row removal to an indexable RecyclerView. On each down it
 * finds the row under the finger. If a different row's SwipeScrollView (id scroll_layout) is still
 * open, it closes that row and swallows the whole gesture through the swipeClosing flag, which
 * onTouchEvent clears on up or cancel. Otherwise it remembers the row and hooks the row's
 * SwipeScrollView to swipeListener. dismissItem shrinks a row's height to zero over animDuration
 * and leaves the rest to its animator listeners, which receive this view, the row and the
 * position.
 */
package com.jalrarex.brinenex.view.plan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.view.SwipeScrollView;
import com.jalrarex.brinenex.view.base.IndexableRecyclerView;

public class PlanDetailRecyclerView extends IndexableRecyclerView {

    private Context context;

    /**
     * Row under the last down; its SwipeScrollView is the one checked for being open on the next
     * down.
     */
    private View touchedChild;
    /**
     * Child index of the remembered row; -1 means none, so the next down never closes a row.
     */
    private int lastIndex = -1;
    /**
     * True from a down that closed an open row until that gesture's up or cancel, and every event
     * in between is consumed.
     */
    private boolean swipeClosing;

    protected long animDuration = 150;

    private SwipeScrollView.OnSwipeScrollListener swipeListener = new SwipeScrollCallback(this);
    DismissCallback dismissCallback;

    private boolean swipeEnabled = true;

    public PlanDetailRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public PlanDetailRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlanDetailRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        // The action is compared without masking, so multi-touch pointer actions fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SwipeScrollView hasSwipedView = null;
                if (touchedChild != null) {
                    hasSwipedView = (SwipeScrollView) touchedChild.findViewById(R.id.scroll_layout);
                }
                touchedChild = findChildViewUnder(event.getX(), event.getY());
                if (touchedChild != null) {
                    int touchedIndex = indexOfChild(touchedChild);
                    // Child indexes are compared, so a tap on the same child keeps its open row
                    // open.
                    if (hasSwipedView != null && hasSwipedView.isScrolled() && lastIndex != -1 && lastIndex != touchedIndex) {
                        swipeClosing = true;
                        hasSwipedView.scrollToClose();
                        // Intercepting sends the rest of the gesture to this view's onTouchEvent,
                        // so the tapped row does not receive it.
                        return true;
                    }
                    lastIndex = touchedIndex;
                    if (touchedChild != null && touchedChild.findViewById(R.id.scroll_layout) != null) {
                        ((SwipeScrollView) touchedChild.findViewById(R.id.scroll_layout)).setOnSwipeScrollListener(swipeListener);
                    }
                }
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (swipeClosing) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeClosing) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeClosing) {
                    swipeClosing = false;
                    // Forgetting the row means the next down cannot be compared against the row
                    // that was just closed.
                    lastIndex = -1;
                    return true;
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void dismissItem(int position) {
        RecyclerView.ViewHolder holder = b(position);
        // With no holder for the position, nothing is animated and no dismiss listener runs.
        if (holder == null || holder.itemView == null) {
            return;
        }
        final View itemView = holder.itemView;
        if (itemView != null) {
            // Create an animation on the item.
            final ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            final int originalHeight = itemView.getHeight();
            // For example, a 180 px row runs from 180 to 0 over 150 ms.
            ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(animDuration);
            animator.start();
            animator.addListener(new DismissAnimatorListener(this, itemView, position, originalHeight));
            animator.addUpdateListener(new DismissUpdateListener(this, lp, itemView));
        }
    }

    public void setOnDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * When this is off, both touch handlers defer entirely to the superclass.
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }


    public interface DismissCallback {
        void onDismiss(int position);
    }
}
