/*
 * Runs a screen where the user picks travel destinations from grouped lists before moving on to
 * dates. onCreate inflates the layout, registers for EventBus, reads intent extras and queues an
 * HTTP request for destination groups keyed by a designer id, or 0 when there is none. onSuccess
 * turns the parsed groups into ViewPager pages and indicator titles, then wires the next-step,
 * removal and page-change listeners. Selection changes from EventBus events, the bottom layout or
 * other callers are fanned out to every page through the notify methods. The chosen places travel
 * on in a DestinationBean to CalendarActivity or PlaceSearchActivity.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.model.allProduct.DesignerInfo;
import com.jalrarex.brinenex.moudles.custom.ChooseDestinationLayout;
import com.jalrarex.brinenex.moudles.custom.adapter.SelectDesinationAdapter;
import com.jalrarex.brinenex.moudles.custom.fragment.SelectDestinationFragment;
import com.jalrarex.brinenex.moudles.custom.fragment.SelectDestinationHotFragment;
import com.jalrarex.brinenex.moudles.custom.model.DesignerHomeBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationInfoListBean;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.model.StudioDetailBean;
import com.jalrarex.brinenex.moudles.custom.model.SynCity;
import com.jalrarex.brinenex.moudles.custom.utils.CustomOrderActUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.TaskListener;
import com.jalrarex.common.utils.ListUtils;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.BaseCommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ext.titles.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择目的地
 */
public class SelectDestinationActivity extends com.jalrarex.brinenex.moudles.base.BaseActivity {

    private ViewGroup mTotalView;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Holds the selected places shown at the bottom of the screen; it is public and must be found
     * by initViews before onCreate applies the SynCity selection or onSuccess attaches listeners.
     */
    public ChooseDestinationLayout choose_destination_layout;

    /**
     * Replaced by the response list only when that list is non-empty, so an empty response leaves
     * it empty and stops onSuccess early.
     */
    private List<DestinationInfoListBean.DestinationInfoBean> areaList = new ArrayList<>(); //目的地数据集合
    /**
     * Pages given to the ViewPager adapter; when there is no designer id, index 0 is the hot
     * fragment and the rest are SelectDestinationFragment instances.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private Context mContext;
    private HttpTask httpTask;
    private DestinationBean destinationBean = new DestinationBean();
    private DesignerInfo.DesignerDetailInfo designerInfo; //设计师信息
    private int TotalChildWidth = 0;
    /**
     * Selection states passed as the flag argument of the fragment notify methods.
     */
    private final int SELECT = 0;
    private final int UNSELECT = 1;
    private final int DEFAULT = 9;

    /**
     * Taken from designerInfo when present, otherwise from the "designerId" extra, so it can be
     * null; null or empty selects user_id=0 and adds the hot page.
     */
    public String designerId;
    /**
     * Read from the "customType" extra with a default of 0 and copied into destinationBean before
     * leaving the screen.
     */
    private int customType; //定制类型
    public StudioDetailBean.SummaryBean summaryBean; //工作室信息

    /**
     * Each enter overload starts this activity with a different set of extras; onCreate reads
     * "customType", "designerInfo", "designerId" and "SynCity", and the next-step and search
     * handlers read "designerLevelIndex".
     */
    public static void enter(Context context, int customType) {
        Intent intent = new Intent(context, SelectDestinationActivity.class);
        intent.putExtra("customType", customType);
        context.startActivity(intent);
    }

    public static void enter(Context context, String designerId, String studioId) {
        Intent intent = new Intent(context, SelectDestinationActivity.class);
        intent.putExtra("designerId", designerId);
        intent.putExtra("studioId", studioId);
        context.startActivity(intent);
    }

    public static void enter(Context context, StudioDetailBean.SummaryBean summary) {
        Intent intent = new Intent(context, SelectDestinationActivity.class);
        intent.putExtra("studioInfo", summary);
        context.startActivity(intent);
    }

    /**
     * designerLevelIndex later becomes destinationBean.index, defaulting to -1 on next step and to
     * 0 on search when absent.
     */
    public static void enter(Context context, int designerLevelIndex, DestinationBean destinationInfo, boolean isHomeSearch) {
        Intent intent = new Intent(context, SelectDestinationActivity.class);
        intent.putExtra("designerLevelIndex", designerLevelIndex);
        intent.putExtra("destinationInfo", destinationInfo);
        intent.putExtra("isHomeSearch", isHomeSearch);
        context.startActivity(intent);
    }

    public static void enter(Context context, DesignerHomeBean.DesignerHomeItemBean designerInfo,
                             HomeDataBean.SummaryBean summaryBean, String designerId) {
        Intent intent = new Intent(context, SelectDestinationActivity.class);
        intent.putExtra("designerBean", designerInfo);
        intent.putExtra("studioInfo", summaryBean);
        intent.putExtra("designerId", designerId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("out", "=======SelectDestinationActivity");
        mTotalView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.znm_activity_select_destination, null);
        setContentView(mTotalView);
        setTitle("选择出行目的地 (1/3)");
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mContext = this;
        designerInfo = (DesignerInfo.DesignerDetailInfo) getIntent().getSerializableExtra("designerInfo");
        customType = getIntent().getIntExtra("customType", 0);
        // Views must be bound here because the SynCity block below and onSuccess both use them.
        initViews();

        // A designerInfo id wins; the intent extra is only a fallback, and only that fallback also
        // stores the id in destinationBean.
        designerId = designerInfo != null ? designerInfo.designer_id : "";
        if (TextUtils.isEmpty(designerId)) {
            designerId = getIntent().getStringExtra("designerId");
            destinationBean.designer_id = designerId;
        }
        //初始化获取定制的城市数据
        if (!TextUtils.isEmpty(designerId)) {
            // Request id 123; for designer "42" the URL ends in user_id=42, and without one it
            // ends in user_id=0.
            httpTask = new HttpTask(123, "httpGet", DestinationInfoListBean.class, taskListener, "https://api.trip.example/v3/custom/TripPlace?user_id=" + designerId);
        } else
            httpTask = new HttpTask(123, "httpGet", DestinationInfoListBean.class, taskListener, "https://api.trip.example/v3/custom/TripPlace?user_id=" + 0);
        httpTask.setZNM(true);
        httpTask.httpmodel = BaseTask.HTTPMODEL.String;
        BrinenexApplication.app.addTask(httpTask);

        // Places preselected by the caller are pushed into the bottom layout only when the SynCity
        // list is non-empty.
        SynCity synCity = (SynCity) getIntent().getSerializableExtra("SynCity");
        if (synCity != null && !ListUtils.isEmpty(synCity.getData())) {
            if (choose_destination_layout != null) choose_destination_layout.setSelectedPlaces(synCity.data);
        }
        // Paired with CustomOrderActUtils.remove in onDestroy.
        CustomOrderActUtils.add(this);
    }

    @Override
    public void onSuccess(BaseTask task, Object res) {
        super.onSuccess(task, res);
        if (TextUtils.isEmpty(designerId)) {
            // The hot fragment is added before the loop, so it sits at fragmentList index 0. This
            // matches the "推荐" title that the multi-group branch gives areaList index 0, and later
            // code recognises it by its type.
            fragmentList.add(new SelectDestinationHotFragment());
        }
        DestinationInfoListBean destinationInfoListBean = (DestinationInfoListBean) res;
        if (destinationInfoListBean != null && destinationInfoListBean.data != null && destinationInfoListBean.data.size() > 0) {
            areaList = destinationInfoListBean.data;
        }

        if (ListUtils.isEmpty(areaList)) return;
        // A limit equal to the group count keeps every page alive while swiping, so the notify
        // loops reach fragments that still hold their views.
        viewPager.setOffscreenPageLimit(areaList.size());
        if (areaList.size() > 1) {
            for (int i = 0; i < areaList.size(); i++) {
                DestinationInfoListBean.DestinationInfoBean childBean = areaList.get(i);
                // Marks each group's first area as selected; every group therefore needs at least
                // one area, or get(0) throws.
                childBean.area.get(0).isSelected = true;
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(mContext);
                simplePagerTitleView.setTextSize(12f);
                simplePagerTitleView.setText(childBean.name);
                // Without a designer id, group 0 gets only a title here and no
                // SelectDestinationFragment, so with the hot fragment present, page i shows
                // areaList entry i for i > 0.
                if (i > 0 || !TextUtils.isEmpty(designerId)) {
                    titles.add(childBean.name);
                    fragmentList.add(SelectDestinationFragment.getInstance(i, areaList.get(i).area));
                } else {
                    titles.add("推荐");
                }
            }
        } else {
            // Single-group path: without a designer id the pager holds two pages (hot, then group
            // 0) but only one title, and the indicator is hidden below.
            for (int i = 0; i < areaList.size(); i++) {
                DestinationInfoListBean.DestinationInfoBean children = areaList.get(i);
                titles.add(children.name);
                children.area.get(0).isSelected = true;
                fragmentList.add(SelectDestinationFragment.getInstance(i, areaList.get(i).area));
            }
        }
        viewPager.setAdapter(new SelectDesinationAdapter(getSupportFragmentManager(), fragmentList));
        if (areaList.size() <= 1) {
            magicIndicator.setVisibility(View.GONE);
        } else {
            magicIndicator.setVisibility(View.VISIBLE);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The offset is 1 only when the hot page was added without a matching group, as in
                // the single-group case: fragmentList 2, areaList 1, so position 1 maps to group 0
                // and position 0 gives -1 and returns.
                int areaIndex = position - (fragmentList.size() - areaList.size());
                if (areaIndex < 0) return;
                ArrayList<DestinationInfoListBean.DestItemBean> destItems = areaList.get(areaIndex).area;
                if (destItems != null && destItems.size() > 0) {//当前页有目的地数据
                    // Page 0 is skipped, so the cast below only sees positions where the hot
                    // fragment cannot be; loadHeadData makes the head request run once per group,
                    // using the first area's place_id.
                    if (position > 0 && !areaList.get(areaIndex).loadHeadData) {
                        ((SelectDestinationFragment) fragmentList.get(position)).initRequestCityData(destItems.get(0).place_id);
                        areaList.get(areaIndex).loadHeadData = !areaList.get(areaIndex).loadHeadData;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds the bean from the current selection, designer id, level index (default -1) and
        // custom type; an empty selection shows a toast instead of opening the calendar.
        choose_destination_layout.setOnNextStepClickListener(new ChooseDestinationLayout.OnNextStepClickListener() {
            @Override
            public void onNextStepClick(ArrayList<DestinationBean.DestinationItemBean> places) {
                destinationBean.data = places;
                destinationBean.designer_id = designerId;
                destinationBean.index = getIntent().getIntExtra("designerLevelIndex", -1);
                destinationBean.setCustomizeType(customType);
                if (places.size() > 0)
                    CalendarActivity.enter(mContext, destinationBean);
                else {
                    Toast.show("请选择目的地");
                }
            }
        });
        // Both removal overloads send UNSELECT with null data, so the hot page takes the
        // placeId/placeName branch of fragmentNotifyDataSetChanged when both are non-empty.
        choose_destination_layout.setOnRemoveDestinationListener(new ChooseDestinationLayout.OnRemoveDestinationListener() {
            @Override
            public void onRemoveDestination(String placeId, String placeName) {
                fragmentNotifyDataSetChanged(null, placeId, placeName, UNSELECT);
            }

            @Override
            public void onRemoveDestination(String placeId, String placeName, int placeSelectedSize) {
                fragmentNotifyDataSetChanged(null, placeId, placeName, UNSELECT);
            }
        });
        // init Magic_indicator
        BaseCommonNavigatorAdapter.getInstance().initNavigatorAdapter(mContext, titles, viewPager, magicIndicator);
    }

    private void initViews() {
        magicIndicator = findViewById(R.id.viewpager_magic_indicator);
        viewPager = findViewById(R.id.select_destination_pager);
        choose_destination_layout = findViewById(R.id.choose_destination_layout);
    }

    /**
     * Delivered on the main thread; it first updates the bottom layout, then refreshes every page.
     * With two selected items and three pages, the hot page gets two SELECT calls and each other
     * page is refreshed twice; an empty or null selection sends the hot page empty strings with
     * SELECT.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.UpdateSelectedDestination updateSelectedDestination) {
        if (choose_destination_layout != null)
            choose_destination_layout.setSelectedPlaces(updateSelectedDestination.selectedDestination);
        if (fragmentList != null && fragmentList.size() > 0) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (updateSelectedDestination.selectedDestination != null && updateSelectedDestination.selectedDestination.size() > 0) {
                    for (DestinationBean.DestinationItemBean itemBean : updateSelectedDestination.selectedDestination) {
                        if (fragmentList.get(i) instanceof SelectDestinationHotFragment) {
                            ((SelectDestinationHotFragment) fragmentList.get(i)).notifyDataSetChanged(itemBean.getPlace_id(), itemBean.getPlace_name_cn(), SELECT);
                        } else if (fragmentList.get(i) instanceof SelectDestinationFragment) {
                            ((SelectDestinationFragment) fragmentList.get(i)).notifyDataSetChanged();
                        }
                    }
                } else {
                    if (fragmentList.get(i) instanceof SelectDestinationHotFragment) {
                        ((SelectDestinationHotFragment) fragmentList.get(i)).notifyDataSetChanged("", "", SELECT);
                    } else if (fragmentList.get(i) instanceof SelectDestinationFragment) {
                        ((SelectDestinationFragment) fragmentList.get(i)).notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * 页面刷新数据
     */
    public void SelectPlacesNotifyDataSetChanged(String placeId, String placeName, int flag) {
        // Same fan-out as fragmentNotifyDataSetChanged without the list branch: the hot page
        // always gets placeId, placeName and flag, and other pages get a plain refresh.
        if (fragmentList != null && fragmentList.size() > 0) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof SelectDestinationHotFragment) {
                    ((SelectDestinationHotFragment) fragmentList.get(i)).notifyDataSetChanged(placeId, placeName, flag);
                } else if (fragmentList.get(i) instanceof SelectDestinationFragment) {
                    ((SelectDestinationFragment) fragmentList.get(i)).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removed from CustomOrderActUtils before the base teardown; EventBus unregistration comes
        // after it.
        CustomOrderActUtils.remove(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds the search menu entry whenever the options menu is prepared.
        getMenuInflater().inflate(R.menu.znm_search, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.znm_search_menu_id) {
            if (choose_destination_layout != null) {
                // Passes the current selection and a level index (default 0 here) on to place
                // search, so that screen starts from the same picks.
                destinationBean.data = (ArrayList<DestinationBean.DestinationItemBean>) choose_destination_layout.getSelectedPlaces();
                destinationBean.index = getIntent().getIntExtra("designerLevelIndex", 0);
                destinationBean.setCustomizeType(customType);
                PlaceSearchActivity.enter(mContext, getIntent().getIntExtra("designerLevelIndex", 0), destinationBean);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * flag carries SELECT or UNSELECT. data may be null.
     */
    public void fragmentNotifyDataSetChanged(ArrayList<DestinationBean.DestinationItemBean> data, String placeId, String placeName, int flag) {
        if (!ListUtils.isEmpty(fragmentList)) {
            for (int fragmentIndex = 0; fragmentIndex < fragmentList.size(); fragmentIndex++) {
                // The hot fragment is recognised by its type, since onSuccess adds it only
                // without a designer id. Every other index must be a
                // SelectDestinationFragment.
                if (fragmentList.get(fragmentIndex) instanceof SelectDestinationHotFragment) {
                    // A non-empty data list takes precedence; otherwise the hot page gets the
                    // place and flag only when both id and name are non-empty, and falls back to a
                    // plain refresh.
                    if (!ListUtils.isEmpty(data)) {
                        ((SelectDestinationHotFragment) fragmentList.get(fragmentIndex)).notifyDataSetChanged(data);
                    } else if (!TextUtils.isEmpty(placeId) && !TextUtils.isEmpty(placeName)) {
                        ((SelectDestinationHotFragment) fragmentList.get(fragmentIndex)).notifyDataSetChanged(placeId, placeName, flag);
                    } else {
                        ((SelectDestinationHotFragment) fragmentList.get(fragmentIndex)).notifyDataSetChanged();
                    }
                } else {
                    ((SelectDestinationFragment) fragmentList.get(fragmentIndex)).notifyDataSetChanged();
                }
            }
        }
    }
}
