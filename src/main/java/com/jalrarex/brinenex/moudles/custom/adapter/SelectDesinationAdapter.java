/*
 * Feeds a fixed list of fragments to a ViewPager, one page per fragment in list order.
 */
package com.jalrarex.brinenex.moudles.custom.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 选目的地页的分组页面.
 */
public class SelectDesinationAdapter extends FragmentPagerAdapter {

    /**
     * Held as given; the page count and each page are read from it on every call.
     */
    private final List<Fragment> fragments;

    public SelectDesinationAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
