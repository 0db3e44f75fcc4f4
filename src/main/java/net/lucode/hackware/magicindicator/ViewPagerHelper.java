/*
 * Adds a page-change listener that passes each ViewPager callback unchanged to the MagicIndicator,
 * then pushes the pager's current page once so the indicator matches it before any scroll happens.
 */
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps a {@link MagicIndicator} in step with a {@link ViewPager}.
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // the navigator starts on the page the pager already shows
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
        // The zero-offset scroll puts the indicator exactly on the current page, and
        // CommonNavigator records it as its last position.
        magicIndicator.onPageScrolled(viewPager.getCurrentItem(), 0f, 0);
    }
}
