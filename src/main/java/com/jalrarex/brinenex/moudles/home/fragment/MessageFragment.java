/*
 * Shows two tabs in a ViewPager, with position 0 holding the notification list and position 1 the
 * conversation list, and opens the IM connection each time its view is built. onCreateView runs
 * initView and then initData, which creates both child fragments, sets the adapter and hands the
 * pager to the tab strip. readAll and closeSorft let the host act on the notification list, and
 * both do nothing before initData has created it.
 */
package com.jalrarex.brinenex.moudles.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.chat.fragment.ConversationListFragment;
import com.jalrarex.brinenex.moudles.common.notification.NotificationListFragment;
import com.jalrarex.common.utils.BrinenexChatUtils;
import com.jalrarex.common.wiget.SlidingTabLayout;

public class MessageFragment extends BaseFragment {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;

    private NotificationListFragment mNotificationListFragment;
    private ConversationListFragment mChatAllHistoryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout params are not applied to the
        // returned view.
        View view = inflater.inflate(R.layout.tab_view_pager_layout, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
        mTabLayout.setCustomTabView(R.layout.tab_indicator_green, android.R.id.text1);
        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.common_green));
        mTabLayout.setDistributeEvenly(true);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
    }

    private void initData() {

        /**
         * 连接IM服务器
         */
        BrinenexChatUtils.connectIM(mContext, null);

        mNotificationListFragment = NotificationListFragment.newInstance();
        mChatAllHistoryFragment = new ConversationListFragment();

        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 returns the conversation list, and getCount limits
                // positions to 0 and 1.
                if (position == 0)
                    return mNotificationListFragment;
                else return mChatAllHistoryFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0)
                    return "通知";
                else return "私信";
            }
        });

        mTabLayout.setViewPager(mViewPager);
        // mOnTabSelectedListener is set by a field initializer, so it already exists when this
        // line runs even though it is declared further down.
        mTabLayout.setOnPageChangeListener(mOnTabSelectedListener);
    }

    private ViewPager.OnPageChangeListener mOnTabSelectedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void readAll() {
        readAllMsg();
    }

    private void readAllMsg() {
        // The fragment is null until initData runs, so calling readAll before the view exists has
        // no effect.
        if (mNotificationListFragment != null) {
            mNotificationListFragment.readAllNotifications();
        }
    }

    public void closeSorft() {
        // isAdded additionally skips the call while the child fragment exists but is not attached
        // to its host.
        if (mNotificationListFragment != null && mNotificationListFragment.isAdded()) {
            mNotificationListFragment.hideAddComment();
        }
    }
}
