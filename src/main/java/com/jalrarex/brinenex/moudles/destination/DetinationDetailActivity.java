/*
 * Shows the destination "more" screen as two swipeable pages, domestic and abroad, each held by
 * one fragment and linked to a sliding tab strip. The intent extra TABLE_INDEX picks which page is
 * open first.
 */
package com.jalrarex.brinenex.moudles.destination;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.common.wiget.SlidingTabLayout;

/**
 * 目的地 更多 界面
 */
public class DetinationDetailActivity extends BaseActivity {

    public static final String TABLE_INDEX = DetinationDetailActivity.class.getSimpleName() + "_table_index";

    private SlidingTabLayout tabLayout;
    private ViewPager mViewPager;
    private DomesticFragment domesticFragment;
    private AbroadFragment abroadFragment;
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detination_detail);
        // The intent must carry extras; a missing TABLE_INDEX reads as 0.
        mIndex = getIntent().getExtras().getInt(TABLE_INDEX);
        setTitle(getString(R.string.destination_detail_title));
        initView();
    }


    private void initView() {
        tabLayout = (SlidingTabLayout) getViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator_green, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.common_green));
        tabLayout.setDistributeEvenly(true);
        // The fragments must exist before the adapter is set, since getItem hands out these two
        // instances.
        initFragment();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(detinationDetailAdapter);
        // 为SlidingTabLayout传入ViewPager对象
        tabLayout.setViewPager(mViewPager);
        // An index of 0 (or no extra) opens page 1, abroad; any other value opens page 0,
        // domestic.
        mViewPager.setCurrentItem(mIndex != 0 ? 0 : 1);
    }

    private void initFragment() {
        domesticFragment = new DomesticFragment();
        abroadFragment = new AbroadFragment();
    }

    /**
     * Built as a field initializer, so the fragment manager is taken at construction time, before
     * onCreate. The page count is fixed at 2: position 0 is domestic and every other position is
     * abroad.
     */
    private FragmentPagerAdapter detinationDetailAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return domesticFragment;
            } else {
                return abroadFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.destination_domestic);
            } else {
                return getString(R.string.destination_abroad);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

}
