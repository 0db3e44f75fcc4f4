/*
 * Runs a two-pane destination picker: a list of regions (continent areas, countries or provinces)
 * on the left and a two-column grid of cities on the right. loadData fills destinationList from
 * the fragment arguments or from network queries, choosing among the foreign, invited-custom and
 * domestic sources. initFragment then selects the first region and loads its cities page by page,
 * caching them per place_id in cityInfoMap. indexMap and lastIndexMap track the page wanted and
 * the page last loaded for each region. Toggling a city posts an UpdateDestinationEvent, and
 * incoming events rebuild the grid from originCityList, using the host activity's selected list
 * for check marks.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.GuideLayerLayout;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.custom.activity.ChooseDestinationActivity;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseQuickAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.adapter.RecyclerBaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.adapter.UniversalItemDecoration;
import com.jalrarex.brinenex.moudles.custom.model.DesignerHomeBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationInfoListBean;
import com.jalrarex.brinenex.moudles.custom.model.ProvinceBean;
import com.jalrarex.brinenex.moudles.custom.model.StudioDetailBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmCachedHttpQuery;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BaseProgressFragment; notifyLoadFinish with MSG_LOAD_FINISH, MSG_LOAD_EMPTY or
 * MSG_LOAD_FAILURE reports the outcome of the region-list loading.
 */
public class DestinationFragment extends BaseProgressFragment {
    private ListView countryList;
    private RecyclerView cityRecycler;
    private BaseQuickAdapter cityAdapter;
    private BaseCommonAdapter countryAdapter;
    /**
     * Region currently highlighted in the left list; switchCountry compares its place_id with the
     * tapped item to skip re-selecting the same region.
     */
    private DestinationInfoListBean.DestItemBean lastDestinationInfo;
    /**
     * Region whose cities the grid shows; requestCityData sets it, and both the scroll-to-bottom
     * paging and the header text read it.
     */
    private DestinationInfoListBean.DestItemBean selectedCountryInfo;
    /**
     * Inflated once by whichever header initializer runs first, then reused and refilled on every
     * grid refresh.
     */
    private View headerView;
    private String designerId;
    private String studioId;
    /**
     * Vertical scroll accumulated since the last requestCityData call, which resets it to 0;
     * showTips subtracts it so the tip bubble lines up with the scrolled header.
     */
    private int scrollY = 0;
    /**
     * Toggle for the warning tip: while true, the next showTips call only clears it and returns
     * instead of showing the tip again.
     */
    private boolean guideIsShown = false;
    /**
     * Set while a next-page request started by scrolling is in flight, so further scroll callbacks
     * do not bump the page again; each city response and the cache path clear it.
     */
    private boolean isLoading = false;
    private GuideLayerLayout layerLayout;
    private TextView guideView;
    private View lastBottomLine;
    /**
     * True when an id for either the designer or the studio was found in the intent; it selects
     * the region source in loadData and the city endpoint in requestCityData.
     */
    private boolean inviteCustom = false;
    boolean isForeign = false;
    /**
     * Page number to request next for each place_id; getIndex starts a missing entry at 1 and
     * updateIndex moves it up or down.
     */
    private Map<String, Integer> indexMap = new HashMap<>();
    /**
     * Continent name to hot-place type, filled by initHotMap and used only on the foreign path of
     * loadData.
     */
    private Map<String, String> hotMap = new HashMap<>();
    /**
     * Page number of the last non-empty response stored for each place_id; requestCityData
     * compares it with indexMap to decide whether the cached list is current.
     */
    private Map<String, Integer> lastIndexMap = new HashMap<>();
    /**
     * Cities loaded so far per place_id, with pages appended in order; the HOT_CITY_ID key holds
     * the hot-city list and never triggers a request.
     */
    private Map<String, List<DestinationBean.DestinationItemBean>> cityInfoMap = new HashMap<>();
    /**
     * Backing list of the left-pane adapter; it is mutated in place and never replaced, since
     * countryAdapter holds this reference.
     */
    private List<DestinationInfoListBean.DestItemBean> destinationList = new ArrayList<>();
    /**
     * Backing list of the city grid adapter; setCityAdapter clears and refills it rather than
     * reassigning, because cityAdapter keeps this reference.
     */
    private List<DestinationBean.DestinationItemBean> cityList = new ArrayList<>();
    /**
     * Unfiltered copy of the last list given to setCityAdapter, including any leading all-area
     * entry; the event handlers rebuild the grid from it.
     */
    private List<DestinationBean.DestinationItemBean> originCityList = new ArrayList<>();
    /**
     * place_id of the synthetic "热门" region that requestHotCityData prepends to the region list.
     */
    private final String HOT_CITY_ID = "-1";
    /**
     * Hot-place type used for the domestic picker; for this type the hot request never reports the
     * load state, leaving that to requestProvinceData.
     */
    private final String HOT_TYPE_DOMESTIC = "6";

    public static Fragment getInstance(DestinationInfoListBean.DestinationInfoBean bean) {
        return getInstance(bean, false);
    }

    /**
     * The "isForeign" and "destinationInfo" argument keys written here are read back by loadData
     * and initFragment.
     */
    public static Fragment getInstance(DestinationInfoListBean.DestinationInfoBean bean, boolean isForeign) {
        Fragment fragment = new DestinationFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isForeign", isForeign);
        bundle.putSerializable("destinationInfo", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getViews() {
        countryList = (ListView) mContentView.findViewById(R.id.country_list);
        cityRecycler = (RecyclerView) mContentView.findViewById(R.id.city_recycler);
    }

    @Override
    protected void loadData() {
        // Registration is guarded because loadData may run more than once, while EventBus rejects
        // a second register of the same subscriber.
        super.loadData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            isForeign = bundle.getBoolean("isForeign");
            // Foreign path: when the argument holds a non-empty area list, the regions come from
            // the arguments and only hot cities for the continent name are fetched; that hot
            // request reports the load state, and the early return skips the intent lookups.
            if (isForeign) {
                DestinationInfoListBean.DestinationInfoBean destinationInfoBean = (DestinationInfoListBean.DestinationInfoBean) bundle.getSerializable("destinationInfo");
                if (destinationInfoBean != null && !ListUtils.isEmpty(destinationInfoBean.area)) {
                    initHotMap();
                    destinationList.addAll(destinationInfoBean.area);
                    requestHotCityData(hotMap.get(destinationInfoBean.name));
                    return;
                }
            }
        }
        // The designer id comes from the "designer_id" extra, falling back to the id of a
        // serialized designer bean, and ends as "" when neither exists; the studio id below
        // follows the same pattern.
        designerId = mContext.getIntent().getStringExtra("designer_id");
        DesignerHomeBean.DesignerHomeItemBean designerItem;
        if (TextUtils.isEmpty(designerId)) {
            designerItem = (DesignerHomeBean.DesignerHomeItemBean) mContext.getIntent().getSerializableExtra("designerBean");
            designerId = designerItem != null ? designerItem.id : "";
        }

        studioId = mContext.getIntent().getStringExtra("studio_id");
        if (TextUtils.isEmpty(studioId)) {
            StudioDetailBean.SummaryBean studioItem = (StudioDetailBean.SummaryBean) mContext.getIntent().getSerializableExtra("studioInfo");
            studioId = studioItem != null ? studioItem.id : "";
        }
        // Either id being non-empty makes this an invited custom trip, whose regions come from the
        // TripPlace service filtered by that designer or studio.
        inviteCustom = !(TextUtils.isEmpty(designerId) && TextUtils.isEmpty(studioId));
        if (inviteCustom) {
            requestServiceData();
        } else {
            // 请求热门数据
            requestHotCityData(HOT_TYPE_DOMESTIC);
            // 请求省份数据
            requestProvinceData();
        }
    }

    /**
     * Fetches the region groups for the designer or studio and flattens the area lists of every
     * group into destinationList, skipping groups with empty or null areas; an empty or null
     * result reports MSG_LOAD_EMPTY.
     */
    private void requestServiceData() {
        ZnmCachedHttpQuery<DestinationInfoListBean> query = new ZnmCachedHttpQuery<>(mContext,
                DestinationInfoListBean.class, new BaseHttpQuery.OnQueryFinishListener<DestinationInfoListBean>() {
            @Override
            public void onFinish(DestinationInfoListBean result) {
                if (result != null && !ListUtils.isEmpty(result.data)) {
                    for (DestinationInfoListBean.DestinationInfoBean destinationInfo : result.data) {
                        if (ListUtils.isEmpty(destinationInfo.area)) {
                            continue;
                        }
                        destinationList.addAll(destinationInfo.area);
                    }
                    notifyLoadFinish(MSG_LOAD_FINISH);
                } else {
                    notifyLoadFinish(MSG_LOAD_EMPTY);
                }
            }

            @Override
            public void onError(int errorCode, String statusMessage) {
                // Error code 0 is handled like an empty result; any other code reports
                // MSG_LOAD_FAILURE.
                if (errorCode == 0) {
                    notifyLoadFinish(MSG_LOAD_EMPTY);
                } else {
                    notifyLoadFinish(MSG_LOAD_FAILURE);
                }
            }
        });
        // Both ids are formatted in even when one is ""; the response decides which regions apply.
        String url = ServerConfig.urlWithSuffix(String.format("custom/TripPlace?user_id=%s&studio_id=%s&data_version=2", designerId, studioId));
        query.doGetQuery(url);
    }

    /**
     * Loads the province list used by the domestic picker and appends it after any hot entry
     * already in destinationList; this call alone reports the domestic load outcome.
     */
    private void requestProvinceData() {
        ZnmCachedHttpQuery<ProvinceBean> query = new ZnmCachedHttpQuery<>(mContext,
                ProvinceBean.class, new BaseHttpQuery.OnQueryFinishListener<ProvinceBean>() {
            @Override
            public void onFinish(ProvinceBean result) {
                if (result != null && !ListUtils.isEmpty(result.data)) {
                    destinationList.addAll(result.data);
                    notifyLoadFinish(MSG_LOAD_FINISH);
                } else {
                    notifyLoadFinish(MSG_LOAD_EMPTY);
                }
            }

            @Override
            public void onError(int errorCode, String statusMessage) {
                if (errorCode == 0) {
                    notifyLoadFinish(MSG_LOAD_EMPTY);
                } else {
                    notifyLoadFinish(MSG_LOAD_FAILURE);
                }
            }
        });

        String url = ServerConfig.urlWithSuffix("custom/getProvince");
        query.doGetQuery(url);
    }

    /**
     * Loads hot cities for a type and, when any arrive, inserts a "热门" region at index 0, whose
     * city_count is the result size, and stores the cities under HOT_CITY_ID. If the country
     * adapter already exists the response arrived after initFragment, so it switches the selection
     * to the hot region.
     */
    private void requestHotCityData(final String type) {
        ZnmCachedHttpQuery<DestinationBean> query = new ZnmCachedHttpQuery<>(mContext,
                DestinationBean.class, new BaseHttpQuery.OnQueryFinishListener<DestinationBean>() {
            @Override
            public void onFinish(DestinationBean result) {
                isLoading = false;
                if (result != null && !ListUtils.isEmpty(result.data)) {
                    DestinationInfoListBean.DestItemBean destItem = new DestinationInfoListBean.DestItemBean(HOT_CITY_ID, "热门", result.data.size());
                    destinationList.add(0, destItem);
                    cityInfoMap.put(HOT_CITY_ID, result.data);
                    if (null != countryAdapter) {
                        switchCountry(destItem);
                    }
                }
                // For the domestic type the province request reports the load state, so reporting
                // here as well would signal completion twice.
                if (!HOT_TYPE_DOMESTIC.equals(type)) {
                    notifyLoadFinish(MSG_LOAD_FINISH);
                }

            }

            @Override
            public void onError(int errorCode, String statusMessage) {
                // A failed hot request on the foreign path still reports MSG_LOAD_FINISH, so the
                // area list from the arguments is shown without a hot region.
                if (!HOT_TYPE_DOMESTIC.equals(type)) {
                    notifyLoadFinish(MSG_LOAD_FINISH);
                }
            }
        });

        String url = ServerConfig.urlWithSuffix(String.format("custom/hotPlace?type=%s", type));
        query.doGetQuery(url);
    }

    /**
     * Maps the five continent names to hot-place types; a name outside these keys yields null from
     * hotMap.get in loadData.
     */
    private void initHotMap() {
        hotMap.put("亚洲", "8");
        hotMap.put("欧洲", "9");
        hotMap.put("美洲", "10");
        hotMap.put("大洋洲", "11");
        hotMap.put("非洲", "12");
    }

    /**
     * Builds the region adapter from whatever destinationList holds, selects its first entry and
     * loads that region's cities, then installs the scroll listener that pages further.
     */
    @Override
    protected void initFragment() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            DestinationInfoListBean.DestinationInfoBean destinationInfoBean = (DestinationInfoListBean.DestinationInfoBean) bundle.getSerializable("destinationInfo");
            // Non-foreign arguments that carry areas add them directly; the foreign path already
            // added its areas in loadData.
            if (!bundle.getBoolean("isForeign") && destinationInfoBean != null && !ListUtils.isEmpty(destinationInfoBean.area)) {
                destinationList.addAll(destinationInfoBean.area);
            }
        } else {
            // Without arguments the panes get top padding, larger when the domestic layout is used
            // (inviteCustom false); both cases keep 24 dp of bottom padding on the grid.
            int padding = AndroidPlatformUtil.dpToPx(24);
            if (!inviteCustom) {
                countryList.setPadding(0, AndroidPlatformUtil.dpToPx(36), 0, 0);
                cityRecycler.setPadding(0, AndroidPlatformUtil.dip2px(53), 0, padding);
            } else {
                cityRecycler.setPadding(0, AndroidPlatformUtil.dip2px(24), 0, padding);
            }
        }
        setCountryAdapter();
        // With an empty list nothing is selected here; a hot or service response arriving later
        // either selects through switchCountry or only refreshes the adapter.
        if (destinationList.size() > 0) {
            lastDestinationInfo = destinationList.get(0);
            lastDestinationInfo.isSelected = true;
            requestCityData(lastDestinationInfo);
        }
        cityRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                if (isLoading) {
                    return;
                }
                // canScrollVertically(1) being false means the grid is at its bottom; the page for
                // the selected region is bumped and requested, and the cache check in
                // requestCityData then sees a page different from lastIndexMap.
                if (!recyclerView.canScrollVertically(1)) {
                    if (selectedCountryInfo == null) {
                        return;
                    }
                    isLoading = true;
                    updateIndex(selectedCountryInfo.place_id, true);
                    requestCityData(selectedCountryInfo);
                }
            }
        });
    }

    /**
     * Moves the stored page for a region: forward by one when addPage is true, otherwise back by
     * one, but never below 1 except that a stored 1 (or a missing entry) falls to 0. Example:
     * stored 3 with addPage false gives 2; stored 1 with addPage false gives 0; a missing entry
     * with addPage true gives 2.
     */
    private void updateIndex(final String countryId, boolean addPage) {
        final Integer page = indexMap.get(countryId);
        int index = page != null ? page : 1;
        if (addPage) {
            index++;
        } else if (index > 1) {
            index--;
        } else {
            index = 0;
        }
        indexMap.put(countryId, index);
    }

    /**
     * Returns the stored page for a region, storing and returning 1 the first time, so later
     * paging starts from page 1.
     */
    private int getIndex(final String countryId) {
        Integer page = indexMap.get(countryId);
        if (page == null) {
            indexMap.put(countryId, 1);
            page = 1;
        }
        return page;
    }

    /**
     * Shows the cities of a region, from cache or from the network, and makes it the selected
     * region; scrollY is reset because the grid content changes.
     */
    private void requestCityData(DestinationInfoListBean.DestItemBean destinationInfo) {
        scrollY = 0;
        selectedCountryInfo = destinationInfo;
        final String countryId = destinationInfo.place_id;
        // Cache is used when the region is the hot one or when its stored page equals the page
        // last loaded. Example: page 1 loaded gives lastIndexMap 1, so returning to the region
        // reuses it; scrolling bumps indexMap to 2, the values differ, and page 2 is fetched and
        // appended.
        final int pageIndex = getIndex(countryId);

        // 热门，或该地区已有数据且页码未变化时直接加载缓存数据，否则重新加载数据
        if (HOT_CITY_ID.equals(countryId) || (cityInfoMap.containsKey(countryId) && pageIndex == lastIndexMap.get(countryId))) {
            // 如果有缓存则直接加载缓存数据
            isLoading = false;
            // The hot list always comes from cityInfoMap, because no request is ever made for
            // HOT_CITY_ID.
            setCityAdapter(cityInfoMap.get(countryId));
            return;
        }

        Map params = new HashMap<>();
        ZnmCachedHttpQuery<DestinationBean> query = new ZnmCachedHttpQuery<>(mContext,
                DestinationBean.class, new BaseHttpQuery.OnQueryFinishListener<DestinationBean>() {
            @Override
            public void onFinish(DestinationBean result) {
                isLoading = false;
                if (result != null && !ListUtils.isEmpty(result.data)) {
                    // The page is recorded as loaded only for a non-empty response, so empty or
                    // failed pages never make the cache look current.
                    lastIndexMap.put(countryId, pageIndex);
                    if (!cityInfoMap.containsKey(countryId)) {
                        cityInfoMap.put(countryId, result.data);
                    } else {
                        cityInfoMap.get(countryId).addAll(result.data);
                    }
                    // The grid renders the region selected now, not necessarily countryId; if the
                    // user switched regions while this request was in flight, the data is still
                    // stored under countryId but the other region stays shown.
                    setCityAdapter(cityInfoMap.get(selectedCountryInfo.place_id));
                } else {
                    // 如果第一页数据为空，告知没有城市可以推荐，如果不是第一页为空，则提示没有更多了
                    if (pageIndex > 1) {
                        updateIndex(countryId, false);
                        Toast.show("没有更多了");
                    } else {
                        // An empty first page renders whatever is cached for the selected region,
                        // which may be null; setCityAdapter then shows only the header.
                        setCityAdapter(cityInfoMap.get(selectedCountryInfo.place_id));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String statusMessage) {
                isLoading = false;
                // Error code 0 is handled like an empty page: the bump is undone, and only pages
                // above 1 show the toast. Other codes undo a scroll bump and re-render the
                // cache.
                if (errorCode == 0) {
                    // 如果滑动过程中出现错误，则减去页面index
                    updateIndex(countryId, false);
                    // 如果是后台告知没有更多了，则toast提示
                    if (getIndex(countryId) > 1) {
                        Toast.show("没有更多了");
                    }
                } else {
                    // Only a page above 1 came from a scroll bump, so only that case is rolled
                    // back; a failed first page keeps page 1.
                    if (pageIndex > 1) {
                        updateIndex(countryId, false);
                    }
                    setCityAdapter(cityInfoMap.get(selectedCountryInfo.place_id));
                }
            }
        });
        String url;
        // Foreign and invited paths use TripPlaceCity with place id paging: the first page asks
        // for 11 items and later pages for 10. A designer id is sent when it parses to a positive
        // number, otherwise a studio id when that parses positive, otherwise neither.
        if (isForeign || inviteCustom) {
            params.put("placeid", countryId);
            params.put("page", "" + pageIndex);
            params.put("size", "" + (pageIndex == 1 ? 11 : 10));
            if (ConvertUtils.stringToInt(designerId) > 0) {
                params.put("user_id", designerId);
            } else if (ConvertUtils.stringToInt(studioId) > 0) {
                params.put("studio_id", studioId);
            }
            url = ServerConfig.urlWithSuffix("custom/TripPlaceCity");
            query.doGetQuery(url, params);
        } else {
            //国内地点
            url = ServerConfig.urlWithSuffix(String.format("custom/tripPlaceCity?place_name=%s&page=%s&size=40",
                    destinationInfo.place_name_cn, pageIndex));
            // Domestic provinces are queried by Chinese place name with 40 items per page.
            query.doGetQuery(url);
        }
    }

    /**
     * Refreshes the header for the current layout and attaches it only when the adapter has no
     * header yet, so repeated refreshes never stack headers.
     */
    private void addHeaderView(final BaseQuickAdapter cityAdapter, DestinationBean.DestinationItemBean destinationInfo) {
        if (isForeign) {
            initForeignCityHeaderView(destinationInfo);
        } else {
            initDemesticCityHeaderView();
        }
        if (cityAdapter.getHeaderViewsCount() == 0) {
            cityAdapter.addHeaderView(headerView);
        }
    }

    /**
     * Shows the warning description as a floating bubble over the grid. The bubble and its overlay
     * are built on first use, and a touch-down on the overlay removes the guide when its image is
     * shown; returning false lets the touch pass on. Later calls alternate between hiding the
     * toggle flag and showing again.
     */
    private void showTips(String destinationWarningDesc) {
        if (guideView == null) {
            guideView = new TextView(mContext);
            guideView.setTextColor(Color.WHITE);
            guideView.setTextSize(14);
            guideView.setLineSpacing(0, 1.2f);
            guideView.setBackgroundResource(R.drawable.destination_warning_bg);
            layerLayout = new GuideLayerLayout(mContext);
            layerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && layerLayout.imageViewIssShown()) {
                        layerLayout.removeGuideLayout();
                    }
                    return false;
                }
            });
        } else if (guideIsShown) {
            guideIsShown = false;
            return;
        }
        guideView.setText(destinationWarningDesc);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidPlatformUtil.dpToPx(170), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bubble is placed under the header's warning text: 186 dp from the top in the foreign
        // header and 131 dp in the domestic one, minus how far the grid has scrolled.
        params.topMargin = AndroidPlatformUtil.dpToPx(isForeign ? 186 : 131) - scrollY;
        params.rightMargin = AndroidPlatformUtil.dip2px(5);
        params.gravity = Gravity.RIGHT;
        layerLayout.addGuideView(guideView, params);
        layerLayout.show();
        guideIsShown = true;
    }

    /**
     * Fills the foreign header with the selected region's name, city count and warning. It shows
     * the large region card only when the given first city is an all-area entry; that entry is
     * shown here instead of in the grid.
     */
    private void initForeignCityHeaderView(final DestinationBean.DestinationItemBean destinationInfo) {
        if (null == headerView) {
            headerView = View.inflate(mContext, R.layout.header_select_destination_layout, null);
        }

        final TextView countryNameText = (TextView) headerView.findViewById(R.id.country_name_text);
        final TextView placeCountText = (TextView) headerView.findViewById(R.id.place_count_text);
        final View countryLayout = headerView.findViewById(R.id.country_layout);
        final TextView tipText = (TextView) headerView.findViewById(R.id.tip_text);
        final NetworkImageView placeIconView = (NetworkImageView) headerView.findViewById(R.id.place_icon);

        if (null != selectedCountryInfo) {
            countryNameText.setText(selectedCountryInfo.place_name_cn);
            placeCountText.setText(selectedCountryInfo.city_count + "座城市");
            setWarningInfo(tipText, selectedCountryInfo);
        }

        // A null or non-all-area first item hides both the image and the card, so a header reused
        // from an earlier region does not keep a stale card.
        if (destinationInfo == null || !DestinationBean.DestinationItemBean.PLACE_TYPE_ALL_AREA.equals(destinationInfo.all_area)) {
            // 非推荐地区
            placeIconView.setVisibility(View.GONE);
            countryLayout.setVisibility(View.GONE);
        } else {
            // 推荐地区，不添加到数据集合中
            setCityStatus(destinationInfo);
            final TextView placeNameText = (TextView) headerView.findViewById(R.id.place_name_text);
            final TextView placeNameEnText = (TextView) headerView.findViewById(R.id.place_name_en_text);
            final TextView placeDescText = (TextView) headerView.findViewById(R.id.place_desc_text);
            final ImageView checkIcon = (ImageView) headerView.findViewById(R.id.checked_status);

            placeNameText.setText(destinationInfo.place_name_cn);
            placeNameEnText.setText(destinationInfo.place_name_en);

            if (destinationInfo.isSelected) {
                checkIcon.setVisibility(View.VISIBLE);
                placeDescText.setVisibility(View.VISIBLE);
                countryLayout.setBackgroundResource(R.drawable.item_place_selected_bg);
            } else {
                checkIcon.setVisibility(View.INVISIBLE);
                placeDescText.setVisibility(View.GONE);
                countryLayout.setBackgroundResource(R.drawable.item_place_unselected_bg);
            }
            placeIconView.displayImage(destinationInfo.place_img);

            placeIconView.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.VISIBLE);
            countryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling posts an event tagged with this class's simple name; onEvent skips
                    // events with that tag, so the toggle does not trigger a grid rebuild here.
                    destinationInfo.isSelected = !destinationInfo.isSelected;
                    checkIcon.setVisibility(destinationInfo.isSelected ? View.VISIBLE : View.GONE);
                    if (destinationInfo.isSelected) {
                        checkIcon.setVisibility(View.VISIBLE);
                        placeDescText.setVisibility(View.VISIBLE);
                        countryLayout.setBackgroundResource(R.drawable.item_place_selected_bg);
                    } else {
                        checkIcon.setVisibility(View.INVISIBLE);
                        placeDescText.setVisibility(View.GONE);
                        countryLayout.setBackgroundResource(R.drawable.item_place_unselected_bg);
                    }
                    EventBus.getDefault().post(new EventBusModel.UpdateDestinationEvent(DestinationFragment.this.getClass().getSimpleName(), destinationInfo));
                }
            });
        }
    }

    /**
     * Styles the warning text by level: the DONT_GO level gets a fixed red color and red icon, any
     * other level gets the t1 color and icon. An empty warning hides the view; a non-empty one
     * opens the tip bubble with warning_desc when tapped.
     */
    private void setWarningInfo(final TextView warningText, final DestinationInfoListBean.DestItemBean destinationInfo) {
        if (warningText == null) {
            return;
        }
        final String warning_text = destinationInfo.warning_text;

        int color;
        Drawable rightDrawable;
        if (DestinationBean.DestinationItemBean.WARNING_LEVEL_DONT_GO.equals(destinationInfo.warning_level)) {
            color = Color.parseColor("#c34a2b");
            rightDrawable = ContextCompat.getDrawable(mContext, R.drawable.tip_red_icon);
        } else {
            color = ContextCompat.getColor(mContext, R.color.t1);
            rightDrawable = ContextCompat.getDrawable(mContext, R.drawable.tip_t1_icon);
        }
        if (!TextUtils.isEmpty(warning_text)) {
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(warning_text);
            warningText.setTextColor(color);

            // setCompoundDrawables draws using the drawable's bounds, so they are set to the
            // intrinsic size first.
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            warningText.setCompoundDrawables(null, null, rightDrawable, null);
            warningText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(destinationInfo.warning_desc);
                }
            });
        } else {
            warningText.setVisibility(View.GONE);
        }
    }

    /**
     * Marks each city selected exactly when its place_id matches an entry in the host activity's
     * selected list, and clears all others; this requires mContext to be a
     * ChooseDestinationActivity, since the cast fails otherwise.
     */
    public void setCityStatus(List<DestinationBean.DestinationItemBean> cityList) {
        for (DestinationBean.DestinationItemBean city : cityList) {
            city.isSelected = false;
            for (DestinationBean.DestinationItemBean item : ((ChooseDestinationActivity) mContext).selectedDestinationList) {
                if (city.place_id.equals(item.place_id)) {
                    city.isSelected = true;
                    break;
                }
            }
        }
    }

    /**
     * Same matching as the list overload, applied to one city, used for the all-area header card.
     */
    public void setCityStatus(DestinationBean.DestinationItemBean city) {
        city.isSelected = false;
        for (DestinationBean.DestinationItemBean item : ((ChooseDestinationActivity) mContext).selectedDestinationList) {
            if (city.place_id.equals(item.place_id)) {
                city.isSelected = true;
                break;
            }
        }
    }

    /**
     * Domestic header: only the province name, city count and warning are refreshed; it has no
     * all-area card.
     */
    private void initDemesticCityHeaderView() {
        if (null == headerView) {
            headerView = View.inflate(mContext, R.layout.header_province_city_layout, null);
        }
        final TextView provinceNameText = (TextView) headerView.findViewById(R.id.province_name_text);
        final TextView cityCountText = (TextView) headerView.findViewById(R.id.city_count_text);
        final TextView tipText = (TextView) headerView.findViewById(R.id.tip_text);

        if (null != selectedCountryInfo) {
            provinceNameText.setText(selectedCountryInfo.place_name_cn);
            cityCountText.setText(selectedCountryInfo.city_count + "座城市");
            setWarningInfo(tipText, selectedCountryInfo);
        }
    }

    /**
     * Creates the region adapter over destinationList on first call; later calls just notify,
     * since the list is shared by reference.
     */
    private void setCountryAdapter() {
        if (countryAdapter == null) {
            final int b1Color = ContextCompat.getColor(mContext, R.color.b1);
            final int b2Color = ContextCompat.getColor(mContext, R.color.b2);
            final int z1Color = ContextCompat.getColor(mContext, R.color.z1);
            countryAdapter = new BaseCommonAdapter<DestinationInfoListBean.DestItemBean>(mContext, destinationList, R.layout.item_country_layout) {
                @Override
                public void convert(BaseViewHolder holder, final DestinationInfoListBean.DestItemBean item) {
                    final TextView countryNameText = (TextView) holder.getView(R.id.country_name_text);
                    final TextView cityCountText = (TextView) holder.getView(R.id.city_count_text);
                    final View bottomLine = holder.getView(R.id.bottom_line);

                    countryNameText.setText(item.place_name_cn);
                    // A non-empty city count is shown as "/" followed by the count, for example
                    // "/12"; an empty one shows nothing.
                    cityCountText.setText(!TextUtils.isEmpty(item.city_count) ? "/" + item.city_count : "");

                    if (item.isSelected) {
                        countryNameText.setTextColor(z1Color);
                        cityCountText.setTextColor(z1Color);
                        bottomLine.setVisibility(View.VISIBLE);
                    } else {
                        countryNameText.setTextColor(b1Color);
                        cityCountText.setTextColor(b2Color);
                        bottomLine.setVisibility(View.GONE);
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchCountry(item);
                        }
                    });
                }
            };
            countryList.setAdapter(countryAdapter);
        } else {
            countryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换国家，更新数据
     *
     * @param currentDestinationInfo 选中的国家
     */
    private void switchCountry(final DestinationInfoListBean.DestItemBean currentDestinationInfo) {
        if (lastDestinationInfo != null && lastDestinationInfo.place_id.equals(currentDestinationInfo.place_id)) {
            return;
        }
        requestCityData(currentDestinationInfo);
        if (lastDestinationInfo != null) {
            lastDestinationInfo.isSelected = false;
        }
        currentDestinationInfo.isSelected = true;
        lastDestinationInfo = currentDestinationInfo;
        countryAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the grid from the given list: originCityList keeps the full list, while the grid
     * list drops a leading all-area entry, which the foreign header shows instead. The check state
     * is recomputed from the activity each time; an empty or null list leaves only the header.
     */
    private void setCityAdapter(List<DestinationBean.DestinationItemBean> cityList) {
        this.cityList.clear();
        originCityList.clear();
        DestinationBean.DestinationItemBean firstDestination = null;
        if (!ListUtils.isEmpty(cityList)) {
            originCityList.addAll(cityList);
            firstDestination = cityList.get(0);
            if (DestinationBean.DestinationItemBean.PLACE_TYPE_ALL_AREA.equals(firstDestination.all_area)) {
                // subList is a view over the caller's list, so it is copied into this.cityList
                // right after rather than kept.
                cityList = cityList.subList(1, cityList.size());
            }
            this.cityList.addAll(cityList);
            setCityStatus(this.cityList);
        }

        if (cityAdapter == null) {
            // Minimum cell height derived from screen width: for a 1080 px screen where 72 dp is
            // 216 px and 6 dp is 18 px, (1080 - 216) / 3 - 18 = 270 px.
            final int itemHeight = (mScrWidth - AndroidPlatformUtil.dpToPx(72)) / 3 - AndroidPlatformUtil.dpToPx(6);
            cityAdapter = new BaseQuickAdapter<DestinationBean.DestinationItemBean>(mContext, this.cityList) {
                @Override
                protected void convert(final RecyclerBaseViewHolder holder, final DestinationBean.DestinationItemBean item) {
                    holder.setText(R.id.city_name_text, item.place_name_cn);
                    holder.setText(R.id.city_name_en_text, item.place_name_en);
                    holder.setText(R.id.city_desc_text, "");
                    NetworkImageView cityIcon = (NetworkImageView) holder.getView(R.id.city_icon);
                    cityIcon.setAspectRatio(1);
                    // A non-empty image URL gets the "!small" suffix; an empty one passes "".
                    cityIcon.displayImage(!TextUtils.isEmpty(item.place_img) ? item.place_img + "!small" : "");
                    holder.getView(R.id.checked_status_view).setMinimumHeight(itemHeight);

                    holder.setVisible(R.id.checked_status, item.isSelected);
                    if (item.isSelected) {
                        holder.setBackgroundRes(R.id.checked_status_view, R.drawable.item_place_selected_bg);
                    } else {
                        holder.setBackgroundRes(R.id.checked_status_view, R.drawable.item_place_unselected_bg);
                    }
                    BrinenexApplication.setFontApe((TextView) holder.getView(R.id.city_name_en_text));

                    holder.setOnClickListener(R.id.content_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips only this item's state and its check views in place, then
                            // posts the change so the activity and other listeners can update
                            // their selected lists.
                            item.isSelected = !item.isSelected;
                            holder.setVisible(R.id.checked_status, item.isSelected);
                            if (item.isSelected) {
                                holder.setBackgroundRes(R.id.checked_status_view, R.drawable.item_place_selected_bg);
                            } else {
                                holder.setBackgroundRes(R.id.checked_status_view, R.drawable.item_place_unselected_bg);
                            }
                            EventBus.getDefault().post(new EventBusModel.UpdateDestinationEvent(DestinationFragment.this.getClass().getSimpleName(), item));
                        }
                    });
                }

                @Override
                protected int attachLayoutRes() {
                    return R.layout.item_child_recommend_destination_layout;
                }
            };
            // The header is added before the adapter is attached to the grid; firstDestination
            // decides whether the foreign header shows the all-area card.
            addHeaderView(cityAdapter, firstDestination);
            cityRecycler.setLayoutManager(new GridLayoutManager(mContext, 2));
            int margin = AndroidPlatformUtil.dpToPx(12);
            UniversalItemDecoration decoration = new UniversalItemDecoration(margin, margin, false);
            cityRecycler.addItemDecoration(decoration);
            cityRecycler.setAdapter(cityAdapter);
        } else {
            addHeaderView(cityAdapter, firstDestination);
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the grid from a copy of originCityList so check marks follow the activity's current
     * selection; the copy is needed because setCityAdapter clears originCityList before reading
     * its argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.UpdateSelectedDestination event) {
        setCityAdapter(new ArrayList<DestinationBean.DestinationItemBean>(originCityList));
    }

    /**
     * Events tagged with this class's simple name are skipped; others rebuild the grid from a copy
     * of originCityList, but only when it has cities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.UpdateDestinationEvent event) {
        if (event.fragmentName.equals(this.getClass().getSimpleName())) {
            return;
        }
        if (!ListUtils.isEmpty(originCityList)) {
            setCityAdapter(new ArrayList<DestinationBean.DestinationItemBean>(originCityList));
        }
    }

    /**
     * Unregisters from EventBus, matching the registration in loadData.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_destination_layout;
    }
}
