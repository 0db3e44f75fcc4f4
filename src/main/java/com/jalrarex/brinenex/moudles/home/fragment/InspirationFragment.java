/*
 * Hosts a four-page ViewPager under a sliding tab strip, with each page's fragment and tab title
 * chosen by position in one anonymous FragmentPagerAdapter. onCreateView inflates the layout, then
 * initView finds the widgets, then initData builds the child fragments and wires the pager, so
 * initData depends on initView having run first. A shared scrollY, set from outside through
 * setScrollY, is pushed into whichever page becomes selected. The follow page reports a time
 * through onTimeData, which shows or hides a reminder dot by comparing that time with the one
 * saved in the application store under remind_follow.
 */
package com.jalrarex.brinenex.moudles.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.listener.OnPagerCurrItem;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.custom.fragment.HomeFragment;
import com.jalrarex.brinenex.moudles.find.fragment.DiscoveryIndexFragmentV2;
import com.jalrarex.brinenex.moudles.find.fragment.FeedDiscoveryFragment;
import com.jalrarex.brinenex.moudles.find.fragment.FeedFollowFragment;
import com.jalrarex.common.wiget.SlidingTabLayout;

/**
 * 灵感
 *
 */
public class InspirationFragment extends BaseFragment implements FeedFollowFragment.OnLoadTimeListener {

    private SlidingTabLayout tabLayout;
    private ViewPager mViewPager;

    private DiscoveryIndexFragmentV2 mDiscoveryIndexFragment;
    private FeedDiscoveryFragment mHotFeedFragment;
    private FeedFollowFragment mFollowFragment;
    private HomeFragment customFragment;

    /**
     * Optional listener told the index of each newly selected page; while it is null, selections
     * are not reported anywhere.
     */
    private OnPagerCurrItem mOnPagerCurrItem;

    private TextView txtRemind;
    /**
     * Last offset handed in through setScrollY; it is read only when a page is selected, so
     * changing it does not move the current page.
     */
    private float scrollY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout params are not applied to the root
        // view; layout is assigned before initView because initView's first lookup goes through
        // getViewById, which is not passed the view.
        View view = inflater.inflate(R.layout.inspiration_fragment_layout, null);
        this.layout = view;
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        tabLayout = (SlidingTabLayout) getViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator_green, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.common_green));
        tabLayout.setDistributeEvenly(true);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        txtRemind = (TextView) view.findViewById(R.id.tab_layout_remind_point);
    }

    private void initData() {
        mDiscoveryIndexFragment = new DiscoveryIndexFragmentV2();
        mHotFeedFragment = new FeedDiscoveryFragment();
        // The follow page is the only child that registers this fragment as its load-time
        // listener, which is how onTimeData gets called from it.
        mFollowFragment = FeedFollowFragment.createInstance(FeedFollowFragment.TYPE_FEED_FOLLOWING, false);
        mFollowFragment.setOnLoadTimeListener(this);
        customFragment = new HomeFragment();


        // A limit of 5 is more than the three neighbours any of the four pages can have, so every
        // page's view stays alive once it has been created.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Position 0 maps to mDiscoveryIndexFragment, 1 to customFragment, 2 to
                // mHotFeedFragment and any other value to mFollowFragment; since getCount returns
                // 4, only position 3 reaches the last branch.
                if (position == 0) return mDiscoveryIndexFragment;
                else if (position == 1)
                    return customFragment;

                else if (position == 2) return mHotFeedFragment;
                else
                    return mFollowFragment;
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles use the same position order as getItem, so the two methods must be
                // changed together or the tabs will label the wrong pages.
                if (position == 0) return "精选";
                else if (position == 1)
                    return "定制";

                else if (position == 2)
                    return "热门";
                else return "关注";
            }

        });

        // The start page comes from the host activity's intent extra currentPager, default 0, with
        // no animation; ViewPager clamps out-of-range values, so 7 opens page 3. The page-change
        // listener is attached afterwards, so this first selection never reaches onPageSelected.
        mViewPager.setCurrentItem(getActivity().getIntent().getIntExtra("currentPager", 0), false);
        tabLayout.setViewPager(mViewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mViewPager != null) {
                    // Selecting page 3 hides the reminder dot; onTimeData likewise never shows it
                    // while page 3 is current.
                    if (3 == position) {
                        txtRemind.setVisibility(View.GONE);
                    }

                    if (null != mOnPagerCurrItem) {
                        mOnPagerCurrItem.OnCurrItem(position);
                    }

                    // Every selection hands the one stored offset to the new page. For example,
                    // after setScrollY(120f), switching to page 2 calls setTransaltion(120f) and
                    // then scrollRecycleView(120f) on mHotFeedFragment.
                    switch (position) {
                        case 0:
                            mDiscoveryIndexFragment.setTransaltion(scrollY);
                            mDiscoveryIndexFragment.scrollRecycleView(scrollY);
                            break;
                        case 1:
                            customFragment.setTransaltion(scrollY);
                            customFragment.scrollRecycleView(scrollY);
                            break;
                        case 2:
                            mHotFeedFragment.setTransaltion(scrollY);
                            mHotFeedFragment.scrollRecycleView(scrollY);
                            break;
                        case 3:
                            mFollowFragment.setTransaltion(scrollY);
                            mFollowFragment.scrollRecycleView(scrollY);
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setOnPagerCurrItem(OnPagerCurrItem onPagerCurrItem) {
        this.mOnPagerCurrItem = onPagerCurrItem;
    }

    public int getPagerCurrItem() {
        // Returns 0 until onCreateView has created the pager, so callers cannot tell that case
        // apart from page 0 being selected.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    @Override
    public void onTimeData(String time) {
       // mViewPager is dereferenced here, so this relies on the callback arriving only after
       // initData. With no user, or with page 3 current, the dot is hidden.
       if (BrinenexApplication.getUser_2() != null && mViewPager.getCurrentItem() != 3) {

           // Nothing stored means the dot is shown. Otherwise the dot is hidden only on an exact
           // match: stored "A" with incoming "A" hides it, and stored "A" with incoming "B" shows
           // it.
           if (BrinenexApplication.getString("remind_follow") == null) {
               txtRemind.setVisibility(View.VISIBLE);
           } else if (BrinenexApplication.getString("remind_follow").equals(time)) {
               txtRemind.setVisibility(View.GONE);
           } else {
               txtRemind.setVisibility(View.VISIBLE);
           }

           // The incoming time is saved whether or not the dot was shown, so a later call with the
           // same time hides the dot.
           BrinenexApplication.save("remind_follow", time);

       } else {
           txtRemind.setVisibility(View.GONE);
       }
    }

    public void setScrollY(float scrollY) {
        this.scrollY = scrollY;
    }

    public float getScrollY() {
        return scrollY;
    }
}
