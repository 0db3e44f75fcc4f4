/*
 * Shows one tag's content as two swipeable pages, travel journals first and themes second, with a
 * tab strip kept in step with the pager. The tag name comes from the TAG_NAME intent extra, falls
 * back to the value in the saved instance state, and is written back on every onSaveInstanceState
 * call. onCreate must inflate the layout before initView looks up the views. initData must build
 * both fragments before the pager adapter is attached, because getItem hands back those fields.
 * Both fragments share one retry callback that refreshes the two of them together.
 */
package com.jalrarex.brinenex.moudles.tag;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.find.fragment.FindFragment;
import com.jalrarex.brinenex.moudles.tag.fragment.TagRoutesFragment;
import com.jalrarex.brinenex.moudles.tag.fragment.TagThemesFragment;
import com.jalrarex.brinenex.util.StrUtils;

public class FindTagDetailActivity extends BaseActivity {
    /**
     * Key used both for the intent extra and for the saved-instance-state entry, built from the
     * class name plus a suffix.
     */
    public static final String TAG_NAME = FindTagDetailActivity.class.getName() + "_tag_name";
    /**
     * 游记列表Fragment
     */
    private TagRoutesFragment mTagRoutesFragment = null;
    /**
     * 主题列表Fragment
     */
    private TagThemesFragment mTagThemesFragment = null;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private String mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mTag = intent.getStringExtra(TAG_NAME);
        // The saved state is read only when the intent carries no tag, so a tag passed in the
        // intent wins over a restored value.
        if (StrUtils.isEmpty(mTag)) {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(TAG_NAME)) {
                    mTag = savedInstanceState.getString(TAG_NAME);
                }
            }
        }
        setContentView(R.layout.find_tags_detail_activity);
        initView();
        initData();

    }

    private void initView() {
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        mTabLayout = (TabLayout)findViewById(R.id.tab_layout);
    }

    /**
     * The tag may still be empty here. In that case the title falls back to the generic tag page
     * title, and both fragments are created with that same empty tag.
     */
    private void initData() {
        if (!StrUtils.isEmpty(mTag)) {
            setTitle(mTag);
        } else {
            setTitle(R.string.find_tag_page_title);
        }
        mTagRoutesFragment = TagRoutesFragment.newInstance(mTag);
        mTagRoutesFragment.setIRetryCallBack(mRetryDownloadingCallback);
        mTagThemesFragment = TagThemesFragment.newInstance(mTag);
        mTagThemesFragment.setIRetryCallBack(mRetryDownloadingCallback);

        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TAG_NAME, mTag);
    }

    /**
     * This adapter is created when the activity is constructed, but getItem only reads the
     * fragment fields, and initData fills those before setAdapter is called.
     */
    private FragmentPagerAdapter mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the journal list; every other position, which given getCount can only
            // be 1, maps to the theme list.
            if (position == 0) {
                return mTagRoutesFragment;
            } else {
                return mTagThemesFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.common_journal);
            } else {
                return getString(R.string.common_theme);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    private TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab != null && mViewPager != null) {
                mViewPager.setCurrentItem(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Whichever fragment invokes retry, both pages are refreshed, not only the one that called it.
     */
    private FindFragment.IRetryDownloadingCallback mRetryDownloadingCallback = new FindFragment.IRetryDownloadingCallback() {
        @Override
        public void retry() {
            if (mTagRoutesFragment != null) {
                mTagRoutesFragment.refresh();
            }
            if (mTagThemesFragment != null) {
                mTagThemesFragment.refresh();
            }
        }
    };
}
