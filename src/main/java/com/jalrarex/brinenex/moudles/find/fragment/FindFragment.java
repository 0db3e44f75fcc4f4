/*
 * Discovery screen with two tabs that swaps a FindRoutesFragment and a FindThemesFragment in one
 * container by hiding and showing them, not by paging. mCurTabIndex holds the selected tab:
 * onCreate restores it, onSaveInstanceState saves it, and initView and showContentPage read it. On
 * each view creation, initData reuses the children that the child FragmentManager already holds,
 * creates only the missing ones, and gives both a shared retry callback.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.viewpager.ViewPagerIndicator;
import com.jalrarex.brinenex.moudles.base.BaseFragment;

import java.util.ArrayList;

/**
 * 发现页面
 */

public class FindFragment extends BaseFragment {
    public  static final String         TAB_MODE = "tab_mode";
    public  static final int            TAB_MODE_ROUTE = 0;
    public  static final int            TAB_MODE_THEME = 1;

    private        int                  mCurTabIndex = 0;
    private        View                 mView;
    private        ViewPagerIndicator   mViewPagerIndicator;
    private        FindRoutesFragment   mFindRoutesFragment = null;
    private        FindThemesFragment   mFindThemesFragment = null;

    public  static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the tab saved by onSaveInstanceState. A fresh start keeps the default, 0, which
        // is the route tab.
        if (savedInstanceState != null && savedInstanceState.containsKey(TAB_MODE)) {
            mCurTabIndex = savedInstanceState.getInt(TAB_MODE, TAB_MODE_ROUTE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.find_fragment_layout, container, false);

        // The view is built again each time the view is created; child fragments already held are reused.
        initView();
        initData();
        return mView;
    }

    private void initView() {
        mViewPagerIndicator = (ViewPagerIndicator) mView.findViewById(R.id.find_fragment_indicator);
        mViewPagerIndicator.setIndicatorClickListener(mIndicatorClickListener);
        ArrayList<CharSequence> list = new ArrayList<>();
        list.add("行程");
        list.add("去处");
        mViewPagerIndicator.setIndicatorText(list, 16);
        // Highlights the restored tab, so the indicator matches the page that showContentPage will
        // show.
        mViewPagerIndicator.setPage(mCurTabIndex);
    }

    private void initData() {
        mFindRoutesFragment = null;
        mFindThemesFragment = null;
        // After recreation the child manager already holds the restored children. Reusing them
        // keeps a second copy of a child from being added to the container.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof FindRoutesFragment) {
                mFindRoutesFragment = (FindRoutesFragment) fragment;
            } else if (fragment instanceof FindThemesFragment) {
                mFindThemesFragment = (FindThemesFragment) fragment;
            }
        }
        if (mFindRoutesFragment == null) {
            mFindRoutesFragment = FindRoutesFragment.newInstance();
        }
        // The callback is set on every view creation, whether the fragment was just created or
        // found.
        mFindRoutesFragment.setIRetryCallBack(mRetryDownloadingCallback);
        if (mFindThemesFragment == null) {
            mFindThemesFragment = FindThemesFragment.newInstance();
        }
        mFindThemesFragment.setIRetryCallBack(mRetryDownloadingCallback);

        showContentPage();
    }

    private void showContentPage() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Both children are added if they are missing, then one is hidden and the other shown, so
        // later switches only hide and show. An index other than 0 or 1 matches no case and
        // commits an empty transaction.
        switch (mCurTabIndex) {
            case TAB_MODE_ROUTE:
                if (!mFindThemesFragment.isAdded()) {
                    transaction.add(R.id.find_fragment_content_layout, mFindThemesFragment);
                }
                if (!mFindRoutesFragment.isAdded()) {
                    transaction.add(R.id.find_fragment_content_layout, mFindRoutesFragment);
                }
                transaction.hide(mFindThemesFragment);
                transaction.show(mFindRoutesFragment);
                break;

            case TAB_MODE_THEME:
                if (!mFindRoutesFragment.isAdded()) {
                    transaction.add(R.id.find_fragment_content_layout, mFindRoutesFragment);
                }
                if (!mFindThemesFragment.isAdded()) {
                    transaction.add(R.id.find_fragment_content_layout, mFindThemesFragment);
                }
                transaction.hide(mFindRoutesFragment);
                transaction.show(mFindThemesFragment);
                break;
        }

        transaction.commit();
    }

    public ViewPagerIndicator.IndicatorClickListener mIndicatorClickListener = new ViewPagerIndicator.IndicatorClickListener() {
        @Override
        public void onClick(int pos) {
            // Tapping the tab that is already selected does nothing.
            if (mCurTabIndex != pos) {
                mCurTabIndex = pos;

                mViewPagerIndicator.setPage(mCurTabIndex);

                showContentPage();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that onCreate can reopen the same tab after the fragment is recreated.
        outState.putInt(TAB_MODE, mCurTabIndex);
    }

    private IRetryDownloadingCallback mRetryDownloadingCallback = new IRetryDownloadingCallback() {
        @Override
        public void retry() {
            // A retry from either child refreshes both children, not just the one that asked.
            if (mFindRoutesFragment != null) {
                mFindRoutesFragment.refresh();
            }
            if (mFindThemesFragment != null) {
                mFindThemesFragment.refresh();
            }
        }
    };

    public interface IRetryDownloadingCallback {
        public void retry();
    }
}
