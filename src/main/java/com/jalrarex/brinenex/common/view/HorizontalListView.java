/*
 * Shows every adapter item as a child in one row. All item views are built at once, with no
 * recycling, whenever the adapter is set or reports a change. Scrolling does not use the View
 * scroll position: mScrollOffset shifts the children left in onLayout, and each drag or fling step
 * changes the offset and requests a new layout. A GestureDetector sees every touch before the
 * children do and turns drags into offset changes, flings into Scroller animations driven by
 * computeScroll, and confirmed taps into item clicks.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out from left to right that scrolls sideways. Every item view is built from the
 * adapter when the data changes; a tap on an item goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mScrollOffset;
    /**
     * This is the row width minus the view width, recomputed on every layout. It is 0 before the
     * first layout, which holds scrollTo at 0 until then.
     */
    private int mMaxScrollOffset;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps a parent, such as a vertical list, from taking over the gesture once the
                // row is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so dragging left by 30 pixels
                // adds 30 to the offset and reveals items further right.
                scrollTo(mScrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because the offset grows as the content moves left: a fling
                // at -2000 px/s runs the Scroller toward mMaxScrollOffset.
                mScroller.fling(mScrollOffset, 0, (int) -velocityX, 0, 0, mMaxScrollOffset, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index is also the adapter position, since rebuildChildren adds
                        // one child per item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollOffset = 0;
        rebuildChildren();
    }

    private void rebuildChildren() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convertView is passed, so every item gets a new view on each rebuild.
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout skips the layout request that addView makes; the single
                // requestLayout below covers all children.
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Scrolls so that x pixels of the row are off to the left, kept within the row's width. */
    public void scrollTo(int x) {
        mScrollOffset = Math.max(0, Math.min(x, mMaxScrollOffset));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the height left inside the padding as an AT_MOST limit, or the parent's
        // spec unchanged when it is UNSPECIFIED.
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only a positive fixed width is forced. WRAP_CONTENT and MATCH_PARENT both measure
            // unbounded, so a child can be wider than the row.
            int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, heightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int total = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        total += getPaddingRight();
        // Example: with no padding, children 100, 150 and 200 wide in a 300-wide view give a total
        // of 450 and a maximum offset of 150.
        mMaxScrollOffset = Math.max(0, total - (right - left));
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, mMaxScrollOffset));
        int x = getPaddingLeft() - mScrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The Scroller's x goes through scrollTo, so the animation is clamped and laid out the
            // same way as a drag.
            scrollTo(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Drags and item taps are read here, before the item views get the event.
        boolean handled = mGestureDetector.onTouchEvent(ev);
        // ACTION_DOWN always counts as handled, because onDown returns true. The view therefore
        // keeps getting the rest of the gesture even when no child takes it.
        return super.dispatchTouchEvent(ev) || handled;
    }
}
