/*
 * Keeps a linked ViewPager following a main one: each scroll callback copies the main pager's
 * horizontal scroll offset onto the linked pager, and when the scroll state returns to idle the
 * linked pager is set to the main pager's current item.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import androidx.viewpager.widget.ViewPager;

public class LinkagePagerChangeListener implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager linkageViewPager;
    private int currentPosition;

    public LinkagePagerChangeListener(ViewPager viewPager, ViewPager linkageViewPager) {
        this.viewPager = viewPager;
        this.linkageViewPager = linkageViewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Copies raw pixels, so pages line up only when both pagers have the same page width.
        linkageViewPager.scrollTo(viewPager.getScrollX(), 0);
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Once scrolling settles, snaps the linked pager to the main pager's current page so
                // its index matches the offset.
                linkageViewPager.setCurrentItem(viewPager.getCurrentItem());
                break;
        }
    }
}
