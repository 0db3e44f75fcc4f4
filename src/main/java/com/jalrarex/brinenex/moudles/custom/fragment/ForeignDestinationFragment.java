/*
 * Loads a list of destinations from the server and shows one page per destination in a ViewPager,
 * with a scrolling strip of titles above it. loadData builds the request from the host activity's
 * intent, and its callback stores the list and reports failure, empty or finished through
 * notifyLoadFinish. initFragment then builds the title strip and the pager adapter from that
 * stored list. Both read the same list, so their page counts match and tapping a title selects the
 * page at the same index.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.model.DestinationInfoListBean;
import com.jalrarex.brinenex.moudles.custom.model.StudioDetailBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmCachedHttpQuery;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ListUtils;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

public class ForeignDestinationFragment extends BaseProgressFragment {

    /**
     * Stays null until a successful, non-empty response arrives. The title strip's adapter and the
     * pager adapter both read this one list.
     */
    private ArrayList<DestinationInfoListBean.DestinationInfoBean> destinationInfoList = null;

    private MagicIndicator indicator;
    private ViewPager viewPager;

    @Override
    protected void getViews() {
        indicator = (MagicIndicator) mContentView.findViewById(R.id.indicator);
        viewPager = (ViewPager) mContentView.findViewById(R.id.view_pager);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // mContext is used as the host activity here. Its intent supplies both query parameters,
        // and either one may be absent.
        Intent intent = mContext.getIntent();
        String designerId = intent.getStringExtra("designerId");
        StudioDetailBean.SummaryBean studioInfo = (StudioDetailBean.SummaryBean) mContext.getIntent().getSerializableExtra("studioInfo");
        // A missing designerId or studio summary is sent as "0". For example, no designerId and a
        // studio id of 12 give user_id=0&studio_id=12.
        new ZnmCachedHttpQuery<>(mContext, DestinationInfoListBean.class, new BaseHttpQuery.OnQueryFinishListener<DestinationInfoListBean>() {
            @Override
            public void onError(int errorCode, String msg) {
                // Any request error is reported as MSG_LOAD_FAILURE, regardless of errorCode.
                notifyLoadFinish(MSG_LOAD_FAILURE);
            }

            @Override
            public void onFinish(DestinationInfoListBean response) {
                // A null response and an empty data list are both reported with MSG_LOAD_EMPTY,
                // so initFragment never sees an empty list from this path.
                if (response == null || ListUtils.isEmpty(response.data)) {
                    notifyLoadFinish(MSG_LOAD_EMPTY);
                } else {
                    // destinationInfoList is assigned only here, before the MSG_LOAD_FINISH
                    // notification; initFragment, getCount and getTitleView all read it without a
                    // null check.
                    destinationInfoList = response.data;
                    notifyLoadFinish(MSG_LOAD_FINISH);
                }
            }
        }).doGetQuery(String.format(ServerConfig.urlWithSuffix("custom/TripPlace?user_id=%s&studio_id=%s&data_version=2"),
                designerId == null? "0" : designerId, studioInfo == null? "0" : studioInfo.id));
    }

    @Override
    protected void initFragment() {
        // getChildFragmentManager throws IllegalStateException on a fragment that is not attached,
        // so a load that finishes after detach builds nothing.
        if (!isAdded()) {
            return;
        }
        initMagicIndicator(indicator);
        // The limit equals the number of destinations. With 6 destinations, every page stays alive
        // once created, instead of only the neighbours of the current page.
        viewPager.setOffscreenPageLimit(destinationInfoList.size());
        viewPager.setAdapter(new DestinationAdapter(getChildFragmentManager(), destinationInfoList));
    }

    private void initMagicIndicator(MagicIndicator indicator) {
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setScrollPivotX(0.8f);
        final int b2Color = ContextCompat.getColor(mContext, R.color.b2);
        // The minimum title width is the screen width less 48dp, split five ways, so about five
        // titles fit at once. If the screen is 1080px and dpToPx(48) gives 144, each title is at
        // least (1080 - 144) / 5 = 187px wide.
        final int itemWidth = (mScrWidth - AndroidPlatformUtil.dpToPx(48)) / 5;
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return destinationInfoList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The instance is a ColorTransitionPagerTitleView. It blends its text from b2Color
                // to white as its page is swiped into place.
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(destinationInfoList.get(index).name);
                colorTransitionPagerTitleView.setTextSize(12);
                colorTransitionPagerTitleView.setNormalColor(b2Color);
                colorTransitionPagerTitleView.setSelectedColor(Color.WHITE);
                colorTransitionPagerTitleView.setMinimumWidth(itemWidth);
                colorTransitionPagerTitleView.setGravity(Gravity.CENTER);
                // Each listener captures its own final index, so tapping a title jumps the pager
                // to that title's page.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                // MODE_EXACTLY uses the fixed 56dp width below for every title. The indicator
                // width therefore does not change with the title text.
                indicator.setMode(WrapPagerIndicator.MODE_EXACTLY);
                indicator.setIndicatorWidth(AndroidPlatformUtil.dpToPx(56));
                indicator.setFillColor(ContextCompat.getColor(mContext, R.color.z1));
                indicator.setRoundRadius(AndroidPlatformUtil.dpToPx(6));
                return indicator;
            }
        });
        // The strip does not follow a swipe while it is in progress. With pivot scrolling enabled,
        // it instead scrolls so the selected title sits at the pivot.
        commonNavigator.setFollowTouch(false);
        commonNavigator.setEnablePivotScroll(true);
        // This call runs after the 0.8 setting and replaces it, so the selected title is kept at
        // the middle of the strip.
        commonNavigator.setScrollPivotX(0.5f);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_foreign_destination_layout;
    }

    /**
     * Being static, the adapter holds no reference to the fragment. FragmentPagerAdapter keeps the
     * page fragments it creates in the fragment manager and calls getItem only for a position
     * whose fragment does not exist yet.
     */
    public static class DestinationAdapter extends FragmentPagerAdapter {

        private List<DestinationInfoListBean.DestinationInfoBean> destinationInfoList;

        public DestinationAdapter(FragmentManager fm, List<DestinationInfoListBean.DestinationInfoBean> destinationInfoList) {
            super(fm);
            this.destinationInfoList = destinationInfoList;
        }

        @Override
        public Fragment getItem(int position) {
            return DestinationFragment.getInstance(destinationInfoList.get(position), true);
        }

        @Override
        public int getCount() {
            // initFragment passes the same list instance used by the title strip, so the page
            // count and title count stay equal.
            return destinationInfoList.size();
        }
    }
}
