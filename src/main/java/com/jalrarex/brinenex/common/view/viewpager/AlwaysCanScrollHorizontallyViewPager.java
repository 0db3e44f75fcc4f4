/*
 * A ViewPager that tells callers it can always scroll horizontally and sends page-change events
 * through an internal listener. init registers that internal listener with the superclass. The
 * overridden setOnPageChangeListener only stores the caller's listener, and the internal listener
 * forwards every event to it.
 */
package com.jalrarex.brinenex.common.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class AlwaysCanScrollHorizontallyViewPager extends ViewPager {

    public AlwaysCanScrollHorizontallyViewPager(Context context) {
        super(context);
        init();
    }

    public AlwaysCanScrollHorizontallyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Calling super here bypasses the override below, which would only store the listener as
        // the outer one.
        super.setOnPageChangeListener(mOnPageChangeListener);
    }

    private OnPageChangeListener mOuterPageChangeListener;
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The internal listener stays registered; passing null stops the forwarding.
        mOuterPageChangeListener = listener;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // True for both directions, so a parent that checks this before taking a drag, as
        // ViewPager does for its children, leaves the drag to this pager even on the first or last
        // page.
        return true;
    }
}
