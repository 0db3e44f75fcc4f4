/*
 * Horizontal day selector whose cells are each one third of the screen width; the chosen cell is
 * scrolled into the middle third. The container holds a blank cell, a fixed label cell, one
 * DayPickerItemView per day and a closing blank cell, and each cell's tag is its index among the
 * container's children, the same index that moveToItem and selectItem take. A touch release and a
 * slowing fling both end in moveItem, which picks the cell nearest the middle and hands it to
 * moveToItem to scroll, swap highlights and notify the OnDayChangedListener.
 */
package com.jalrarex.brinenex.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.DayVO;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class CustomDayPicker extends HorizontalScrollView {

    private Context mContext;
    /**
     * Total number of cells, days plus the two blank cells and the label cell; 0 when no days were
     * given.
     */
    private int maxItem = 0;
    private LinearLayout mContainerLayout;
    /**
     * Child index of the highlighted cell; starts at the label cell.
     */
    private int activeItem = 1;
    private int itemWidth = 0;
    private boolean mIsFling;
    private OnDayChangedListener mOnDayChangedListener;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    public CustomDayPicker(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomDayPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        init();
    }

    /**
     * Within the constructor, children declared in XML are normally not attached yet, so addView
     * looks the container up again if this left it null.
     */
    private void init() {
        itemWidth = ViewUtils.getScreenWidth() / 3;
        mContainerLayout = (LinearLayout) findViewById(R.id.day_picker_container);
    }

    public void setItems(List<DayVO> days) {
        setItems(days, 1);
    }

    public void setItems(List<DayVO> days, int index) {
        // With 4 days there are 7 cells: 0 is blank, 1 is the label, 2 to 5 are days, 6 is blank.
        maxItem = days == null ? 0 : days.size() + 3;
        addView(days, itemWidth);
        selectItem(index);
    }

    /**
     * Waits for the next layout pass so the cells exist and have widths before scrolling, and
     * removes the listener so it runs only once. Scrolling to (item - 1) widths puts item in the
     * middle third; item 1 needs no scroll. Highlighting needs more than three children, so with
     * no days only the blank and label cells exist and activeItem is left unchanged.
     */
    public void selectItem(final int item) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeGlobalLayoutListenerOfView(CustomDayPicker.this, this);
                if (item > 1) {
                    smoothScrollTo(itemWidth * (item - 1), 0);
                }

                if (mContainerLayout.getChildCount() > 3) {
                    View child = mContainerLayout.getChildAt(item);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(mContext.getResources().getColor(R.color.common_green));
                    } else if (child instanceof DayPickerItemView) {
                        ((DayPickerItemView) child).highLightItem();
                    }
                    activeItem = item;
                }

            }
        });
    }

    private void addView(List<DayVO> days, int width) {
        if (mContainerLayout == null) {
            mContainerLayout = (LinearLayout) findViewById(R.id.day_picker_container);
        }
        mContainerLayout.removeAllViews();
        if (days == null) return;

        TextView emptyView = new TextView(mContext);
        emptyView.setWidth(width);
        emptyView.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTag(0);
        emptyView.setOnClickListener(mItemClickListener);
        mContainerLayout.addView(emptyView);

        TextView allDayView = new TextView(mContext);
        allDayView.setWidth(width);
        allDayView.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        allDayView.setText("全部");
        allDayView.setTextSize(18);
        allDayView.setGravity(Gravity.CENTER);
        allDayView.setTextColor(mContext.getResources().getColor(R.color.common_dark_gray));
        allDayView.setTag(1);
        allDayView.setOnClickListener(mItemClickListener);
        mContainerLayout.addView(allDayView);

        for (int i = 0; i < days.size(); i++) {
            DayPickerItemView itemView = new DayPickerItemView(mContext);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            itemView.setItem(days.get(i).dayName, days.get(i).locationName);
            itemView.setTag(i + 2);
            itemView.setOnClickListener(mItemClickListener);
            mContainerLayout.addView(itemView);
        }

        TextView emptyView2 = new TextView(mContext);
        emptyView2.setWidth(width);
        emptyView2.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        emptyView2.setGravity(Gravity.CENTER);
        // Equals the child count just before this add, so this tag also matches the child index.
        emptyView2.setTag(mContainerLayout.getChildCount());
        emptyView2.setOnClickListener(mItemClickListener);
        mContainerLayout.addView(emptyView2);
    }

    private OnClickListener mItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            moveToItem((Integer) v.getTag());
        }
    };

    /**
     * Only indices from 1 to maxItem - 2 are accepted, so the blank end cells can never be chosen;
     * with 7 cells that is 1 to 5. Highlights change and the listener fires only when a listener
     * is set and the item differs. activeItem is updated even without a listener, in which case
     * highlights stay as they were.
     */
    private void moveToItem(int item) {
        if (item <= 0 || item >= maxItem - 1) return;
        smoothScrollTo(itemWidth * (item - 1), 0);


        if (mOnDayChangedListener != null && item != activeItem) {
            View newChild = mContainerLayout.getChildAt(item);
            if (newChild instanceof TextView) {
                ((TextView) newChild).setTextColor(mContext.getResources().getColor(R.color.common_green));
            } else if (newChild instanceof DayPickerItemView) {
                ((DayPickerItemView) newChild).highLightItem();
            }

            View activeChild = mContainerLayout.getChildAt(activeItem);
            if (activeChild instanceof TextView) {
                ((TextView) activeChild).setTextColor(mContext.getResources().getColor(R.color.common_dark_gray));
            } else if (activeChild instanceof DayPickerItemView) {
                ((DayPickerItemView) activeChild).darkLightItem();
            }
            // Both positions are shifted down by one, so the label cell reports 0 and the first
            // day reports 1.
            mOnDayChangedListener.onChanged(item - 1, activeItem - 1);
        }
        activeItem = item;
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            mIsFling = true;
        }
        Logger.d("fling", "fling:" + mIsFling);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Snaps once the fling slows to under 2 px per step or reaches either edge. Clearing the
        // flag makes it snap only once.
        if (mIsFling && (Math.abs(l - oldl) < 2 ||
                l >= maxItem * itemWidth - getWidth() || l == 0)) {
            moveItem();
            mIsFling = false;
        }
    }

    /**
     * i is the leftmost visible cell and i + 1 the middle one. If more than half of cell i has
     * scrolled out, cell i + 2 is nearer the middle. With itemWidth 360, scrollX 900 leaves
     * remainder 180, not over 180, so cell 3 is chosen; scrollX 1000 leaves 280, so cell 4 is
     * chosen and scrolled to 1080.
     */
    private void moveItem() {
        int scrollX = getScrollX();
        int i = scrollX / itemWidth;
        Logger.d("moveItem", "index:" + i + "offset:" + scrollX);
        if (scrollX % itemWidth > itemWidth / 2) {
            moveToItem(i + 2);
        } else {
            moveToItem(i + 1);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base class runs first, so on ACTION_UP any fling it starts has already called fling
        // and set mIsFling.
        super.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            Logger.d("action_up", "fling:" + mIsFling);
            if (!mIsFling) {
                // no fling follows, so snap to the nearest item here
                moveItem();
            }
        }
        return false;
    }

    public void setOnDayChangedListener(OnDayChangedListener listener) {
        mOnDayChangedListener = listener;
    }

    public interface OnDayChangedListener {
        /**
         * dayPosition is the newly chosen cell index minus one and activePosition is the previous
         * one minus one.
         */
        void onChanged(int dayPosition, int activePosition);
    }

}
