/*
 * Pages through an adapter in a loop by wrapping it in a LoopPagerAdapterWrapper, whose first and
 * last inner positions are treated as boundaries. An internal OnPageChangeListener, registered
 * with ViewPager in init, converts inner positions to real ones through the wrapper before
 * forwarding them to the listener set with setOnPageChangeListener. When the pager rests on a
 * boundary position, it jumps without animation to the matching real page. getCurrentItem and
 * setCurrentItem also work in real positions, and reflection replaces ViewPager's scroller so
 * smooth-scroll durations can be scaled.
 */
package com.jalrarex.brinenex.common.view.viewpager.loop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 支持无限轮播
 */
public class LoopViewPager extends ViewPager {

    private static final boolean DEFAULT_BOUNDARY_CASHING = false;

    private OnPageChangeListener mOuterPageChangeListener;
    private LoopPagerAdapterWrapper mAdapter;
    private boolean mBoundaryCaching = DEFAULT_BOUNDARY_CASHING;
    private Scroller mCustomScroller;

    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        // Both start at -1 so the first selection and the first scroll callback are never mistaken
        // for repeats.
        private float mPreviousOffset = -1;
        private float mPreviousPosition = -1;

        @Override
        public void onPageSelected(int position) {

            int realPosition = mAdapter.toRealPosition(position);
            // Duplicate selections of the same real page are not forwarded.
            if (mPreviousPosition != realPosition) {
                mPreviousPosition = realPosition;

                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            int realPosition = position;

            if (mAdapter != null) {
                realPosition = mAdapter.toRealPosition(position);

                // Two consecutive callbacks with offset 0 on a boundary inner position mean the
                // pager has settled there, so it jumps to the equivalent real page without
                // animation.
                if (positionOffset == 0
                        && mPreviousOffset == 0
                        && (position == 0 || position == mAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }

            mPreviousOffset = positionOffset;
            if (mOuterPageChangeListener != null) {
                if (mAdapter != null) {
                    // On the last real page, the offset is not forwarded: past halfway it reports
                    // page 0, otherwise the last page, both with zero offset. For example, with 3
                    // real pages and offset 0.6 from page 2, the listener gets (0, 0, 0).
                    int lastPosition = mAdapter.getRealCount() - 1;
                    if (realPosition != lastPosition) {
                        mOuterPageChangeListener.onPageScrolled(realPosition, positionOffset,
                                positionOffsetPixels);
                    } else {
                        if (positionOffset > 0.5) {
                            mOuterPageChangeListener.onPageScrolled(0, 0.0f, 0);
                        } else {
                            mOuterPageChangeListener.onPageScrolled(realPosition, 0.0f, 0);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            if (mAdapter != null) {
                // Uses the inner position from ViewPager, because this class's getCurrentItem
                // returns the real one.
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = mAdapter.toRealPosition(position);

                // Reaching idle on a boundary inner position also triggers the jump, covering
                // settles that onPageScrolled did not catch.
                if (state == ViewPager.SCROLL_STATE_IDLE
                        && (position == 0 || position == mAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }

            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Maps an inner position to a real one with inner 1 as real 0; for example, with realCount 3,
     * 0 maps to 2, 1 to 0, 3 to 2 and 4 to 0.
     */
    public static int toRealPosition(int position, int realCount) {
        return (position - 1) < 0 ? position - 1 + realCount : (position - 1) % realCount;
    }

    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
        if (mAdapter != null) {
            mAdapter.setBoundaryCaching(flag);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Each call wraps the new adapter and applies the stored caching flag before handing the
        // wrapper to ViewPager, then moves to real page 0.
        mAdapter = new LoopPagerAdapterWrapper(adapter);
        mAdapter.setBoundaryCaching(mBoundaryCaching);
        super.setAdapter(mAdapter);
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's adapter rather than the wrapper, or null before setAdapter.
        return mAdapter != null ? mAdapter.getRealAdapter() : mAdapter;
    }

    public void notifyDataSetChanged() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getCurrentItem() {
        return mAdapter != null ? mAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Converts a real position to an inner one through the wrapper, so setAdapter must have
        // been called first.
        super.setCurrentItem(mAdapter.toInnerPosition(item), smoothScroll);
    }

    public void goForwardSmoothly() {
        if (null != mAdapter && mAdapter.getRealCount() >= 2) {
            // Steps one inner page forward with animation; the listener's boundary jump then keeps
            // the position looping. It does nothing with fewer than two real pages.
            super.setCurrentItem(super.getCurrentItem() + 1, true);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Skips the move when the real page is already current, and otherwise jumps without
        // animation.
        if (getCurrentItem() != item) {
            setCurrentItem(item, false);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only stores the listener; the internal listener stays registered with ViewPager and
        // forwards translated events to it.
        mOuterPageChangeListener = listener;
    }

    private void init() {
        super.setOnPageChangeListener(onPageChangeListener);
        hackDefaultSmoothScrollDuration();
    }

    /**
     * Swaps ViewPager's private mScroller for a CustomScroller that uses ViewPager's own static
     * interpolator. If either field cannot be reached, mCustomScroller stays null and duration
     * scaling is disabled.
     */
    private void hackDefaultSmoothScrollDuration() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            mCustomScroller = new CustomScroller(getContext(),
                    (Interpolator) sInterpolator.get(null));
            scroller.set(this, mCustomScroller);
        } catch (Exception e) {
            mCustomScroller = null;
        }
    }

    /**
     * Has an effect only if the scroller swap succeeded.
     */
    public final void setSmoothScrollDurationRatio(float ratio) {
        if (mCustomScroller != null) {
            ((CustomScroller) mCustomScroller).mScrollFactor = ratio;
        }
    }

    private static class CustomScroller extends Scroller {
        public float mScrollFactor = 1.0f;

        public CustomScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Scales every requested duration, for example 600 ms with factor 0.5 becomes 300 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }

}
