/*
 * Stand-in for Android-ObservableScrollView's CacheFragmentStatePagerAdapter built on androidx (the
 * served 1.6.0 AAR builds it on android.support.v4, which the app does not use; this source takes
 * its place in the build). A FragmentStatePagerAdapter that remembers the fragment at each
 * position while the pager holds it, so getItemAt can hand it out.
 */
package com.github.ksoichiro.android.observablescrollview;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> pages = new SparseArray<Fragment>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The fragment for a position, made when the pager first needs it. */
    protected abstract Fragment createItem(int position);

    @Override
    public Fragment getItem(int position) {
        return createItem(position);
    }

    /** Also a fragment the pager restored from saved state, rather than made anew. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            pages.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The fragment the pager holds at that position, or null if it holds none there. */
    public Fragment getItemAt(int position) {
        return pages.get(position);
    }
}
