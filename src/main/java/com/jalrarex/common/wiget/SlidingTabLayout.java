/*
 * Holds a TabStrip of tab views inside a horizontal scroll view and one private listener on the
 * attached ViewPager. setViewPager drops the old tabs and listener, then builds one tab per
 * adapter page, inflated from the custom layout or a default TextView, with the tab layout and
 * even width applied at that moment. As the pager scrolls, the listener moves the indicator by the
 * scroll fraction, scrolls the strip to centre the tab and marks the selected tab, then passes
 * every event on to the caller's listener.
 */
package com.jalrarex.common.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page, titled with the page title, and a line under the
 * selected tab that follows the pager. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    /**
     * 0 means default TextView tabs; titleOf relies on this to find a tab's title.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * One instance for the object's life, so setViewPager can remove exactly the listener it added
     * before.
     */
    private final InternalViewPagerListener mInternalListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutResId, its title shown in the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Colours of the selected-tab line, used in turn by position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * Gives every tab the same width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Hears the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first, so calling again with the same or another pager never doubles the
        // tabs.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalListener);
            populateTabStrip();
        }
    }

    /**
     * Changes the title of the tab at position.
     */
    public void replaceText(int position, CharSequence text) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            titleOf(tab).setText(text);
        }
    }

    private TextView titleOf(View tab) {
        // With a custom layout the title is looked up by its id; otherwise the tab itself is the
        // TextView.
        return mTabViewLayoutId != 0 ? (TextView) tab.findViewById(mTabViewTextViewId) : (TextView) tab;
    }

    private void populateTabStrip() {
        // Without an adapter the strip stays empty; an adapter set later is not picked up until
        // setViewPager runs again.
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (mTabViewLayoutId != 0) {
                // Inflating against mTabStrip with attachToRoot false gives LinearLayout
                // parameters from the layout file; the view is added at the end, after its title
                // and listener are set.
                tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // 16 dp across and 8 dp top and bottom, in pixels: 32 px and 16 px at density 2.
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding / 2, padding, padding / 2);
                tab = text;
            }
            titleOf(tab).setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                // Default TextViews have no parameters yet, so new ones are made; inflated tabs
                // keep theirs with width and weight replaced.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                }
                lp.width = 0;
                lp.weight = 1;
                tab.setLayoutParams(lp);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tab.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tab);
        }
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0);
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, moved on by the scroll fraction: a 200 px tab at left 400 in a 600
            // px view, half scrolled, gives 400 + 100 - 200 = 300.
            smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left and positionOffset its fraction toward the next, so
            // the indicator lies between the two.
            mTabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            // Resets the offset so the line sits on the selected tab even when selection comes
            // without scrolling.
            mTabStrip.onPageScrolled(position, 0);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs, drawing the line under the selected one.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mThickness;
        private int[] mColors = {0xff33b5e5};
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this lets the indicator be drawn.
            setWillNotDraw(false);
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selected = getChildAt(mPosition);
            if (selected == null || mColors.length == 0) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(mPosition + 1);
            if (next != null && mOffset > 0) {
                // Moves both edges toward the next tab: offset 0.25, a tab spanning 0 to 100 and a
                // next one spanning 100 to 250 give a line from 25 to 137.5.
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            // Colours cycle by position: with two colours, tabs 0, 2 and 4 use the first.
            mPaint.setColor(mColors[mPosition % mColors.length]);
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
