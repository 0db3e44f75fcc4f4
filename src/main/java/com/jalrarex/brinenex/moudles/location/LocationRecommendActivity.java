/*
 * Shows route and theme recommendations for the current plan's destinations in a two-page
 * ViewPager with two tab headers. The fetch starts after the pager's first layout and can be
 * retried by tapping the error tip; success fills both fragments from one response. The view
 * switches between a progress bar, the error tip and the pager. LocationAddManager's add mode
 * stays open from onCreate to onDestroy. When a child activity returns RESULT_OK with data, this
 * activity forwards "add_location_to_day" to its own caller and finishes.
 */
package com.jalrarex.brinenex.moudles.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.RecommendConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.RecommendVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.recommend.fragment.RecommendRoutesFragment;
import com.jalrarex.brinenex.moudles.recommend.fragment.RecommendThemeFragment;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;

import java.util.List;

public class LocationRecommendActivity extends BaseActivity {

    private RelativeLayout mRouteLayout;
    private TextView mRouteTextView;
    private View mRouteShadeView;
    private RelativeLayout mThemLayout;
    private TextView mThemeTextView;
    private View mThemeShadeView;
    private ViewPager mViewPager;
    private TextView mNetErrorTip;
    private ProgressBar mProgressBar;
    /**
     * 0 selects the routes tab and 1 the themes tab, matching the pager positions returned by
     * getItem.
     */
    private int mCurTabIndex = 0;
    private boolean mIsPullingData;

    /** 当前行程的目的地 */
    private List<PlanDestination> mDestinationlist;

    /**
     * The fragments are created once and returned by the adapter, so getData updates the same
     * instances the pager shows.
     */
    private RecommendRoutesFragment mRecommendRoutesFragment = new RecommendRoutesFragment();
    private RecommendThemeFragment mRecommendThemeFragment = new RecommendThemeFragment();

    private DBHelper<PlanDestination> mPLanDestDBHelper = new DBHelper<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_recommend_activity);
        initView();
        setTitle(R.string.common_recommend);

        // Runs after initView because it colors and hides views that initView looked up.
        showTitleChange();
        initData();
        // Paired with closeAddMode in onDestroy.
        LocationAddManager.getInstance().openAddMode();
    }

    private void initView() {
        mRouteLayout = (RelativeLayout) findViewById(R.id.recommend_routes_layout);
        mRouteTextView = (TextView) findViewById(R.id.recommend_routes_tv);
        mRouteShadeView = findViewById(R.id.recommend_routes_shade);
        mThemLayout = (RelativeLayout) findViewById(R.id.recommend_themes_layout);
        mThemeTextView = (TextView) findViewById(R.id.recommend_themes_tv);
        mThemeShadeView = findViewById(R.id.recommend_themes_shade);
        mViewPager = (ViewPager) findViewById(R.id.location_recommend_view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // The listener removes itself on its first call, so getData runs once, after the first
        // layout pass, and not on every layout.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mRouteLayout.setOnClickListener(mOnClickListener);
        mThemLayout.setOnClickListener(mOnClickListener);

        mNetErrorTip = (TextView) findViewById(R.id.location_recommend_net_error_tip_tv);
        mNetErrorTip.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.location_recommend_progressbar);
    }

    private void showTitleChange() {
        if (mCurTabIndex == 0) {
            mRouteTextView.setTextColor(getResources().getColor(R.color.common_green));
            mThemeTextView.setTextColor(getResources().getColor(R.color.common_black));
            mRouteShadeView.setVisibility(View.VISIBLE);
            mThemeShadeView.setVisibility(View.GONE);
        } else {
            mRouteTextView.setTextColor(getResources().getColor(R.color.common_black));
            mThemeTextView.setTextColor(getResources().getColor(R.color.common_green));
            mRouteShadeView.setVisibility(View.GONE);
            mThemeShadeView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Loads the PlanDestination rows whose plan_id column equals mPlanID; getData sends this
        // list with the request.
        mDestinationlist = mPLanDestDBHelper.queryForAll(PlanDestination.class, "plan_id", mPlanID);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists from JELLY_BEAN on; older releases only have
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            getData();
        }
    };

    private FragmentPagerAdapter mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                return mRecommendRoutesFragment;
            } else {
                return mRecommendThemeFragment;
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Tab taps call setCurrentItem, which also ends up here, so this single listener keeps
            // the header highlight in step with both taps and swipes.
            mCurTabIndex = position;
            showTitleChange();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.recommend_routes_layout:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.recommend_themes_layout:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.location_recommend_net_error_tip_tv:
                    getData();
                    break;
                default:
                    break;
            }

        }
    };

    private void getData() {
        // The flag only decides whether the loading state is shown; the network check and request
        // below run on every call.
        if (!mIsPullingData) {
            mIsPullingData = true;
            mProgressBar.setVisibility(View.VISIBLE);
            mNetErrorTip.setVisibility(View.GONE);
            mViewPager.setVisibility(View.INVISIBLE);
        }

        // When the network is unavailable, the error state appears at once and no request is sent.
        if (NetWork.isAvailable()) {
            // The activity passed here is the same object later given to ConnectionManager.cancel
            // in onDestroy.
            RecommendConnectionManager.getLocationRecommends(this, mDestinationlist, new HttpResponseHandler<RecommendVO>() {
                @Override
                public void onSuccess(int rspStatus, RecommendVO rsp) {
                    mIsPullingData = false;
                    mProgressBar.setVisibility(View.GONE);
                    mNetErrorTip.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                    // One response feeds both tabs: routes go to the first fragment and themes to
                    // the second.
                    mRecommendRoutesFragment.notifyDataChange(rsp.routes);
                    mRecommendThemeFragment.notifyDataChange(rsp.themes);
                }

                @Override
                public void onFailure(int rspStatus, Throwable e) {
                    mIsPullingData = false;
                    mProgressBar.setVisibility(View.GONE);
                    // Showing the tip lets a tap on it call getData again.
                    mNetErrorTip.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            mIsPullingData = false;
            mProgressBar.setVisibility(View.GONE);
            mNetErrorTip.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("location_recommend", "location_recommend");
        if (resultCode == RESULT_OK && data != null) {
            // Defaults to 0 when the extra is missing; requestCode is not checked, and results
            // that are not OK or have no data leave this activity open.
            int addToDay = data.getIntExtra("add_location_to_day", 0);
            Intent intent = new Intent();
            intent.putExtra("add_location_to_day", addToDay);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled and add mode is closed before the superclass tears the
        // activity down.
        ConnectionManager.cancel(this);
        LocationAddManager.getInstance().closeAddMode();
        super.onDestroy();
    }

}
