/*
 * Draws one small circle per adapter page of the attached ViewPager and marks the current page,
 * registering itself as the pager's page change listener. Each page event is passed on to every
 * listener added through addOnPageChangeListener, and only onPageSelected also redraws the dots.
 * The dot count is read once in setViewPager and stays the same until setViewPager is called
 * again.
 */
package com.jalrarex.brinenex.common.view.viewpager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One dot per page of a {@link ViewPager}; the current page's dot uses the foreground drawable.
 * Page changes are passed on to the listeners added here.
 */
public class ViewPagerCircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    /**
     * 0 means no foreground drawable; the current dot is then a filled colored circle.
     */
    private int mForegroundResId;
    private final List<ViewPager.OnPageChangeListener> mListeners = new ArrayList<>();

    public ViewPagerCircleIndicator(Context context) {
        super(context);
        init();
    }

    public ViewPagerCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setForegroundIndicatorDrawable(int resId) {
        mForegroundResId = resId;
        // This also works before setViewPager: with no dots yet nothing is redrawn, but the id is
        // kept for later.
        updateDots();
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // A listener added twice is called twice for each event.
        mListeners.add(listener);
    }

    /** Builds the dots for the pager's pages and follows its page changes from now on. */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaches from the previous pager so that its page changes stop reaching this
            // indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        removeAllViews();
        // A pager without an adapter gets no dots.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int size = ViewUtils.getPixels(6);
        int margin = ViewUtils.getPixels(4);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        updateDots();
    }

    private void updateDots() {
        // With no pager, the first dot counts as current.
        int current = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            if (i == current && mForegroundResId != 0) {
                dot.setImageResource(mForegroundResId);
            } else {
                // A new drawable is made for each dot on every update: the current dot is opaque
                // 0xFF2E9E7A, and the others are gray with alpha 0x66.
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(i == current ? 0xFF2E9E7A : 0x66999999);
                dot.setImageDrawable(circle);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (ViewPager.OnPageChangeListener listener : mListeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateDots();
        for (ViewPager.OnPageChangeListener listener : mListeners) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (ViewPager.OnPageChangeListener listener : mListeners) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
