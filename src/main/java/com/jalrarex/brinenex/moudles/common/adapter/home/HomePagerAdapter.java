/*
 * Serves a fixed list of fragments as the pages of a FragmentPagerAdapter, one page per list
 * entry.
 */
package com.jalrarex.brinenex.moudles.common.adapter.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The home screen's tabs: one page per fragment, in the order given.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is held as given, not copied.
     */
    private final List<Fragment> mFragments;

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return mFragments == null ? 0 : mFragments.size();
    }
}
