/*
 * Collects trip destinations from a domestic and a foreign tab, keeps the running selection in
 * selectedDestinationList, and hands it on to CalendarActivity. Selection changes arrive over
 * EventBus: the onEvent handlers add or remove items in the list and mirror each change into the
 * bottom ChooseDestinationLayout. When its next-step button fires, checkDestinationList vets the
 * list and realGotoNext copies it into destinationInfo before opening the calendar. If designer or
 * studio details are passed in, the tab strip is not built and the pager shows only the domestic
 * page. EventBus registration in initData is undone in onDestroy, which also resets a preference
 * flag for each collected warning-country key.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.custom.ChooseDestinationLayout;
import com.jalrarex.brinenex.moudles.custom.fragment.DestinationFragment;
import com.jalrarex.brinenex.moudles.custom.fragment.ForeignDestinationFragment;
import com.jalrarex.brinenex.moudles.custom.model.DesignerHomeBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationInfoListBean;
import com.jalrarex.brinenex.moudles.custom.model.StudioDetailBean;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.view.CommonDialog;
import com.jalrarex.brinenex.moudles.custom.view.CommonNavigationBar;
import com.jalrarex.brinenex.util.NavigationBarHelper;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ListUtils;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择意向目的地
 */

public class ChooseDestinationActivity extends BaseProgressActivity {
    /**
     * The array length sets the tab count, the pager's offscreen limit and the adapter's page
     * count.
     */
    private static String[] tabTitle = {"国内", "国外"};
    private ViewPager viewPager;
    /**
     * Filled from the intent extras and the current selection, then passed to PlaceSearchActivity
     * or CalendarActivity.
     */
    public DestinationBean destinationInfo = new DestinationBean();
    /**
     * Copy-on-write is needed because onEvent removes an item while iterating this list in a
     * for-each. Iteration works on a snapshot, so the removal does not throw
     * ConcurrentModificationException.
     */
    public List<DestinationBean.DestinationItemBean> selectedDestinationList = new CopyOnWriteArrayList<>();
    private ChooseDestinationLayout nextLayout;
    private List<DestinationInfoListBean.DestinationInfoBean> destinationInfoList;
    /**
     * Static so the static nested MyPagerAdapter can read it in getCount. Being static, it is
     * shared by every instance, and the value set by the most recent initActivity wins.
     */
    private static boolean inviteCustom;
    private boolean fromAdvisory;
    /**
     * The set drops duplicate keys. onDestroy writes false under each one.
     */
    private Set<String> warnCountryKeyList = new LinkedHashSet<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_destination_layout;
    }

    @Override
    protected void getViews() {
        viewPager = findViewById(R.id.destination_pager);
        nextLayout = findViewById(R.id.next_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        fromAdvisory = getIntent().getBooleanExtra("fromAdvisory", false);

        setNavigationTitle("选择出行目的地");
        notifyLoadFinish(MSG_LOAD_FINISH);

        // The home-search launch skips straight to PlaceSearchActivity, opened on top of this
        // screen with the DestinationBean that was passed in. designerLevelIndex defaults to -1.
        if (getIntent().getBooleanExtra("isHomeSearch", false)) {
            DestinationBean destinationInfo = (DestinationBean) getIntent().getSerializableExtra("destinationInfo");
            PlaceSearchActivity.enter(this, getIntent().getIntExtra("designerLevelIndex", -1), destinationInfo, fromAdvisory);
        }
    }

    @Override
    protected void initActivity() {
        if (fromAdvisory) {
            nextLayout.showConfirmText();
        }

        destinationInfo.designer_id = getIntent().getStringExtra("designer_id");
        destinationInfo.setItemCustomizeType(getIntent().getIntExtra("customItemType", 0));
        destinationInfo.designerBean = (DesignerHomeBean.DesignerHomeItemBean) getIntent().getSerializableExtra("designerBean");
        destinationInfo.summary = (StudioDetailBean.SummaryBean) getIntent().getSerializableExtra("studioInfo");
        // True as soon as any one of designer id, designer bean or studio summary is present. In
        // that case no tab navigation is set up and the pager reports a single page.
        inviteCustom = !TextUtils.isEmpty(destinationInfo.designer_id) || destinationInfo.designerBean != null || destinationInfo.summary != null;
        if (!inviteCustom) {
            navigationBar.setNavigationStyle(CommonNavigationBar.NAVIGATION_STYLE_TAB);
            MagicIndicator magicIndicator = new MagicIndicator(this);
            NavigationBarHelper.setTabStyle(navigationBar, magicIndicator, AndroidPlatformUtil.dpToPx(29));
            initMagicIndicator(magicIndicator);
            // A limit equal to the tab count (2) keeps both tab fragments alive while switching.
            viewPager.setOffscreenPageLimit(tabTitle.length);
        }

        // Destinations chosen earlier are seeded into both the list and the bottom layout before
        // the pager adapter is set.
        ArrayList<DestinationBean.DestinationItemBean> selectedDestinations = (ArrayList<DestinationBean.DestinationItemBean>) getIntent().getSerializableExtra("selectedDestinations");
        if (!ListUtils.isEmpty(selectedDestinations)) {
            selectedDestinationList.addAll(selectedDestinations);
            nextLayout.setSelectedPlaces(selectedDestinationList);
        }
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        nextLayout.setOnNextStepClickListener(new ChooseDestinationLayout.OnNextStepClickListener() {
            @Override
            public void onNextStepClick(ArrayList<DestinationBean.DestinationItemBean> data) {
                checkDestinationList(data);
            }
        });

        nextLayout.setOnRemoveDestinationListener(new ChooseDestinationLayout.OnRemoveDestinationListener() {
            @Override
            public void onRemoveDestination(String destinationId, String placeName) {
                // Removal from the bottom layout is broadcast as an UpdateDestinationEvent. This
                // activity is registered too, so its own onEvent(UpdateDestinationEvent) receives
                // it as well.
                EventBus.getDefault().post(new EventBusModel.UpdateDestinationEvent(this.getClass().getSimpleName(),
                        new DestinationBean.DestinationItemBean(destinationId, placeName)));
            }

            @Override
            public void onRemoveDestination(String destinationId, String placeName, int placeSelectedSize) {

            }
        });

        navigationBar.setRightIconAndClickListener(R.drawable.nav_search_f3_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the current selection and level index in destinationInfo so the search
                // screen starts from the same state.
                destinationInfo.data = selectedDestinationList;
                destinationInfo.index = getIntent().getIntExtra("designerLevelIndex", -1);
                PlaceSearchActivity.enter(mContext, destinationInfo.index, destinationInfo, fromAdvisory);
            }
        });
    }

    /**
     * A null or empty list shows a toast and stops. If every item is marked all-area, a dialog
     * asks the user to confirm before moving on. Otherwise the flow continues at once. Example:
     * [Japan all-area, Tokyo] goes straight on because Tokyo is not all-area, while [Japan
     * all-area] alone shows the dialog.
     */
    private void checkDestinationList(final ArrayList<DestinationBean.DestinationItemBean> data) {
        if (ListUtils.isEmpty(data)) {
            Toast.show("请选择目的地");
            return;
        }

        boolean isAllCountry = true;
        for (DestinationBean.DestinationItemBean item : data) {
            // Calling equals on the constant keeps a null all_area from throwing.
            if (!DestinationBean.DestinationItemBean.PLACE_TYPE_ALL_AREA.equals(item.all_area)) {
                isAllCountry = false;
                break;
            }
        }

        if (!isAllCountry) {
            realGotoNext(data);
            return;
        }

        final CommonDialog dialog = new CommonDialog(mContext, "是否已有确定要去的城市？", "如已有确定要去的城市，请尽量选择，以便为您分配合适的设计师");
        dialog.show();
        dialog.setCancelText("再次选择");
        // The OK button reads "no" (no specific city in mind) and continues. Cancel leaves the
        // user on this screen to pick again.
        dialog.setOkButtonText("没有");
        dialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realGotoNext(data);
            }
        });
    }

    /**
     * Sets the chosen list, the recommend flag and the level index (default -1) on
     * destinationInfo, then opens the calendar step.
     */
    private void realGotoNext(ArrayList<DestinationBean.DestinationItemBean> data) {
        destinationInfo.data = data;
        destinationInfo.fromRecommend = getIntent().getBooleanExtra("fromRecommend", false);
        destinationInfo.index = getIntent().getIntExtra("designerLevelIndex", -1);
        CalendarActivity.enter(mContext, destinationInfo);
    }

    private void initMagicIndicator(MagicIndicator magicIndicator) {
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setScrollPivotX(0.8f);
        final int NORMAL_COLOR = ContextCompat.getColor(this, R.color.b2);
        final int SELECTED_COLOR = ContextCompat.getColor(this, R.color.b4);
        // In adjust mode the titles share the bar width evenly instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return tabTitle.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setTextSize(12);
                colorTransitionPagerTitleView.setNormalColor(NORMAL_COLOR);
                colorTransitionPagerTitleView.setSelectedColor(SELECTED_COLOR);
                colorTransitionPagerTitleView.setText(tabTitle[index]);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // false makes the page jump without a smooth-scroll animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setColors(SELECTED_COLOR);
                indicator.setLineHeight(AndroidPlatformUtil.dpToPx(2, mContext));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator's highlight and line in step with pager scrolling and
        // selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    public static void enter(Context context, boolean fromAdvisory,
                             ArrayList<DestinationBean.DestinationItemBean> selectedDestinations, String designerId) {
        Intent intent = new Intent(context, ChooseDestinationActivity.class);
        intent.putExtra("fromAdvisory", fromAdvisory);
        intent.putExtra("selectedDestinations", selectedDestinations);
        intent.putExtra("designer_id", designerId);
        context.startActivity(intent);
    }

    public static void enter(Context context, int pagerIndex, boolean isAllAbroad) {
        Intent intent = new Intent(context, ChooseDestinationActivity.class);
        intent.putExtra("fromPager", pagerIndex);
        context.startActivity(intent);
    }

    public static void enter(Context context, String designerId, String studioId) {
        Intent intent = new Intent(context, ChooseDestinationActivity.class);
        intent.putExtra("designer_id", designerId);
        intent.putExtra("studio_id", studioId);
        context.startActivity(intent);
    }

    public static void enter(Context context, StudioDetailBean.SummaryBean studioInfo) {
        Intent intent = new Intent(context, ChooseDestinationActivity.class);
        intent.putExtra("studioInfo", studioInfo);
        context.startActivity(intent);
    }

    public static void enter(Context context, DesignerHomeBean.DesignerHomeItemBean designerInfo, StudioDetailBean.SummaryBean studioInfo, String designerId) {
        Intent intent = new Intent(context, ChooseDestinationActivity.class);
        intent.putExtra("designerBean", designerInfo);
        intent.putExtra("studioInfo", studioInfo);
        intent.putExtra("designer_id", designerId);
        context.startActivity(intent);
    }

    public static void enter(Context context, String designerId, ArrayList<DestinationBean.DestinationItemBean> selectedDestinations) {
        Intent intent = new Intent(context, ChooseDestinationActivity.class);
        intent.putExtra("designer_id", designerId);
        intent.putExtra("selectedDestinations", selectedDestinations);
        context.startActivity(intent);
    }

    public static void enter(Context context, ArrayList<DestinationBean.DestinationItemBean> selectedDestinations) {
        Intent intent = new Intent(context, ChooseDestinationActivity.class);
        intent.putExtra("selectedDestinations", selectedDestinations);
        context.startActivity(intent);
    }

    /**
     * Sets isHomeSearch to true, so initData immediately forwards to PlaceSearchActivity.
     */
    public static void enter(Context context, int designerLevelIndex, DestinationBean destinationInfo, boolean fromAdvisory) {
        Intent intent = new Intent(context, ChooseDestinationActivity.class);
        intent.putExtra("designerLevelIndex", designerLevelIndex);
        intent.putExtra("destinationInfo", destinationInfo);
        intent.putExtra("isHomeSearch", true);
        intent.putExtra("fromAdvisory", fromAdvisory);
        context.startActivity(intent);
    }

    /**
     * Read in initActivity through setItemCustomizeType, where the default is 0.
     */
    public static void enter(Context context, int itemCustomType) {
        Intent intent = new Intent(context, ChooseDestinationActivity.class);
        intent.putExtra("customItemType", itemCustomType);
        context.startActivity(intent);
    }

    /**
     * Appends a batch of places to the list and to the layout without checking for items already
     * present. The null check covers events that arrive before getViews has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.UpdateSelectedDestination selectedDestination) {
        selectedDestinationList.addAll(selectedDestination.selectedDestination);
        if (nextLayout != null) {
            nextLayout.addSelectedPlaces(selectedDestination.selectedDestination);
        }
    }

    /**
     * For a deselected item, removes only the first entry whose non-null place_id matches; break
     * stops after that one. For a selected item, appends it. Both cases then update the bottom
     * layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.UpdateDestinationEvent updateEvent) {
        if (!updateEvent.destinationInfo.isSelected) {
            for (DestinationBean.DestinationItemBean destinationItemBean : selectedDestinationList) {
                if (destinationItemBean.place_id != null && destinationItemBean.place_id.equals(updateEvent.destinationInfo.place_id)) {
                    selectedDestinationList.remove(destinationItemBean);
                    break;
                }
            }
        } else {
            selectedDestinationList.add(updateEvent.destinationInfo);
        }
        nextLayout.updateSelectedPlaces(updateEvent.destinationInfo, updateEvent.destinationInfo.isSelected);
    }

    /**
     * With no threadMode set, EventBus delivers this on the posting thread, not necessarily the
     * main thread.
     */
    @Subscribe
    public void onEvent(EventBusModel.WarningCountryClickEvent event) {
        warnCountryKeyList.add(event.key);
    }

    /**
     * Any ChooseDestinationEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.ChooseDestinationEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears, in preferences, the flag for every warning country clicked during this session.
        for (String key : warnCountryKeyList) {
            PreferencesUtils.putBoolean(key, false);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Page 0 is the domestic fragment and page 1 the foreign one. The count comes from the static
     * inviteCustom, so invite mode shows only page 0.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new DestinationFragment();
                    break;
                case 1:
                    fragment = new ForeignDestinationFragment();
                    break;
                default:
                    // Only a fallback: getCount is at most tabTitle.length (2), so positions above
                    // 1 are not requested.
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return inviteCustom ? 1 : tabTitle.length;
        }
    }
}
