package com.jalrarex.brinenex.common.view.viewpager.loop;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps an adapter for {@link LoopViewPager}: inner page 0 is a copy of the last real page and the
 * page after the last real one a copy of the first, so the pager can scroll on past either end.
 * With boundary caching, the views of the first and last real pages are kept when they leave and
 * reused for their copies.
 */
class LoopPagerAdapterWrapper extends PagerAdapter {

    private final PagerAdapter mAdapter;
    private final SparseArray<Object> mToDestroy = new SparseArray<>();
    private boolean mBoundaryCaching;
    private boolean mDataChanging;

    LoopPagerAdapterWrapper(PagerAdapter adapter) {
        this.mAdapter = adapter;
    }

    void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
    }

    @Override
    public void notifyDataSetChanged() {
        // pages of the old data are not kept for reuse
        mToDestroy.clear();
        mDataChanging = true;
        try {
            super.notifyDataSetChanged();
        } finally {
            mDataChanging = false;
        }
    }

    int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        return LoopViewPager.toRealPosition(position, realCount);
    }

    int toInnerPosition(int realPosition) {
        return realPosition + 1;
    }

    private int getRealFirstPosition() {
        return 1;
    }

    private int getRealLastPosition() {
        return getRealFirstPosition() + getRealCount() - 1;
    }

    @Override
    public int getCount() {
        return getRealCount() == 0 ? 0 : getRealCount() + 2;
    }

    int getRealCount() {
        return mAdapter.getCount();
    }

    PagerAdapter getRealAdapter() {
        return mAdapter;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are rebuilt on each data change
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = toRealPosition(position);
        if (mBoundaryCaching) {
            Object cached = mToDestroy.get(realPosition);
            if (cached instanceof View && ((View) cached).getParent() == null) {
                mToDestroy.remove(realPosition);
                container.addView((View) cached);
                return cached;
            }
        }
        return mAdapter.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int realPosition = toRealPosition(position);
        if (mBoundaryCaching && !mDataChanging && object instanceof View
                && (position == getRealFirstPosition() || position == getRealLastPosition())) {
            // kept for the copy of this page at the other end
            container.removeView((View) object);
            mToDestroy.put(realPosition, object);
        } else {
            mAdapter.destroyItem(container, realPosition, object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        mAdapter.startUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mAdapter.setPrimaryItem(container, toRealPosition(position), object);
    }
}
