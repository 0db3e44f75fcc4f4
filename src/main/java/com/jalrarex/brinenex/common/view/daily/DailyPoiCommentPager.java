/*
 * Hosts a pager of read-only comment fragments, one per non-empty id, with a circle indicator
 * bound to it. setData rebuilds the fragment list and installs a new adapter that serves those
 * same instances. It then clamps the starting index, and only after that binds the indicator. A
 * scroll-state listener registered on the indicator hides the soft keyboard of the current page's
 * fragment whenever a drag or settle begins.
 */
package com.jalrarex.brinenex.common.view.daily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.viewpager.ViewPagerCircleIndicator;
import com.jalrarex.brinenex.moudles.comment.PcCommentFragment;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyPoiCommentPager extends LinearLayout {

    private Context mContext;

    private ViewPagerCircleIndicator mPagerIndicator;
    private ViewPager mViewPager;

    /**
     * Shared by setData, the adapter and the page-change listener; pager positions index straight
     * into this list.
     */
    private final List<PcCommentFragment> mPcCommentFragments = new ArrayList<>(3);

    private FragmentManager mFragmentManager;

    public DailyPoiCommentPager(Context context, FragmentManager fragmentManager) {
        super(context);
        this.mContext = context;
        this.mFragmentManager = fragmentManager;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.daily_poi_comments_pager_layout, this, true);
        mPagerIndicator = (ViewPagerCircleIndicator) findViewById(R.id.ViewPagerCircleIndicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerIndicator.addOnPageChangeListener(mPageChangeListener);
    }

    public void setData(List<String> pcUniqueIds, int currentIndex) {
        mPcCommentFragments.clear();
        for (String pcUniqueId : pcUniqueIds) {
            // Empty ids are skipped, so fragment positions can differ from positions in
            // pcUniqueIds: for ids [a, "", b], b sits at position 1.
            if (!StrUtils.isEmpty(pcUniqueId)) {
                mPcCommentFragments.add(new PcCommentFragment.Builder().url(pcUniqueId).editable(false).requestAddNewComment(false).build());
            }
        }
        // Keeps up to two pages on each side of the current one attached, so neighbours are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(mFragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return mPcCommentFragments.get(position);
            }

            @Override
            public int getCount() {
                return mPcCommentFragments.size();
            }
        });
        // currentIndex counts in the filtered fragment list: with 3 fragments, 5 becomes 2 and -1
        // becomes 0.
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= mViewPager.getAdapter().getCount()) {
            currentIndex = mViewPager.getAdapter().getCount() - 1;
        }
        mViewPager.setCurrentItem(currentIndex);
        mPagerIndicator.setViewPager(mViewPager);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Hiding the input method as paging starts keeps the keyboard of the page being left
            // from staying open over the next one.
            if (ViewPager.SCROLL_STATE_SETTLING == state || ViewPager.SCROLL_STATE_DRAGGING == state) {
                mPcCommentFragments.get(mViewPager.getCurrentItem()).hideInputMethod();
            }
        }
    };
}
