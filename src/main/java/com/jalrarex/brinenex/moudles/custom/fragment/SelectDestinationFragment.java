/*
 * Shows a two-pane destination picker: a list of countries, and for the chosen country a paged
 * grid of cities with an optional "all area" header card. RequestCityData fetches city pages per
 * country. It caches them in cityMap and records the last fetched page per country in
 * cityPlaceIds, so switching back to a country redraws from the cache. Responses and pull-up
 * paging end in setCityAdapter, called directly or through the handler after a short delay when
 * the grid is still refreshing. Selection state lives in the host activity's
 * choose_destination_layout: items are re-checked against it on each bind and toggled through
 * cityItemClicked, which reports back to the activity.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.custom.ChooseDestinationLayout;
import com.jalrarex.brinenex.moudles.custom.activity.SelectDestinationActivity;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationInfoListBean;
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

public class SelectDestinationFragment extends BaseFragment {

    private PullToRefreshHeaderGridView city_grid_view;
    private ListView country_list_view;

    /**
     * Countries shown in the country list; replaced by the list passed in the fragment arguments.
     */
    private ArrayList<DestinationInfoListBean.DestItemBean> countryList = new ArrayList<>();
    /**
     * Cities fetched so far, keyed by country place_id; later pages are appended to the same list.
     */
    private Map<String, List<DestinationBean.DestinationItemBean>> cityMap = new HashMap<>();
    /**
     * Highest page number stored in cityMap for each place_id. It is used to skip a page that
     * arrives twice and to restore cityIndex when the user returns to a country.
     */
    private Map<String, Integer> cityPlaceIds = new HashMap<>();
    /**
     * Row of the currently chosen country; it starts at 0, so tapping the first row before any
     * other row does not trigger a request.
     */
    private int country_position = 0;

    private ZnmCachedHttpQuery<DestinationBean> query_city;
    /**
     * Page number for the next city request, starting at 1. It is shared by all countries and
     * reset or restored on each country switch.
     */
    private int cityIndex = 1;

    /**
     * Inflated once and reused for every country.
     */
    private View headerView;
    private boolean isFirstLoad;//是否是第一次加载
    private boolean isScrollLoaded;//切换国家后是否滚动到顶部
    /**
     * Country whose cities are requested and displayed.
     */
    private String place_id;

    private SelectDestinationActivity destinationActivity;
    private LinearLayout progress_bar_ll;
    private int CurrentItem;

    /**
     * Flag values passed to the activity's fragmentNotifyDataSetChanged; the value of UNSELECT, 1,
     * is also the message code the handler receives.
     */
    private final int SELECT = 0;
    private final int UNSELECT = 1;
    private final int DEFAULT = 2;


    @Override
    protected int getLayoutResId() {
        return R.layout.znm_fragment_select_destination;
    }

    @Override
    protected void getViews() {
        country_list_view = (ListView) mContentView.findViewById(R.id.country_list_view);
        city_grid_view = (PullToRefreshHeaderGridView) mContentView.findViewById(R.id.city_grid_view);
        progress_bar_ll = (LinearLayout) findView(R.id.progress_bar_ll);
    }

    /**
     * Builds a fragment whose arguments carry the start position and the country list that
     * initFragment reads back.
     */
    public static SelectDestinationFragment getInstance(int position, ArrayList<DestinationInfoListBean.DestItemBean> countryList) {
        SelectDestinationFragment fragment = new SelectDestinationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("countryList", countryList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a fragment carrying a single country's info under the "countryInfo" key instead of a
     * list.
     */
    public static SelectDestinationFragment getInstance(int position, DestinationInfoListBean.DestinationInfoBean countryInfo) {
        SelectDestinationFragment fragment = new SelectDestinationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("countryInfo", countryInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initFragment() {
        Bundle bundle;
        if ((bundle = getArguments()) != null) {
            CurrentItem = bundle.getInt("position");
            countryList = (ArrayList<DestinationInfoListBean.DestItemBean>) getArguments().getSerializable("countryList");
        }
        destinationActivity = (SelectDestinationActivity) mContext;
        // Only the first country is loaded up front. This happens only when the activity is alive
        // and either a designer id or a studio id converts to a positive number; other countries
        // load when tapped.
        if (!ListUtils.isEmpty(countryList) && !isFinished() && (ConvertUtils.stringToInt(destinationActivity.designerId) > 0 || (destinationActivity.summaryBean != null && ConvertUtils.stringToInt(destinationActivity.summaryBean.id) > 0))) {
//        先加载第一个国家的数据，其余的国家在点击时再加载
            place_id = countryList.get(0).place_id;
            isFirstLoad = true;
            RequestCityData();
        }
        setCountryAdapter();//加载国家列表并显示

        /**
         * 城市列表 上拉加载
         */
        city_grid_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Pull-up asks for the next page of the current country; the callbacks step
                // cityIndex back when that page is empty or fails.
                cityIndex++;
                RequestCityData();
            }
        });
    }

    /**
     * Entry point for callers that set the country from outside; marking a first load makes the
     * request show the progress bar.
     */
    public void initRequestCityData(String place_id) {
        this.place_id = place_id;
        isFirstLoad = true;
        RequestCityData();
    }

    public void RequestCityData() {
        // Captured at call time so the response is filed under the country and page that were
        // asked for, even if the user switches country before it arrives.
        final String requestPlaceId = place_id;
        final int requestIndex = cityIndex;
        // A new query object is created for each request and kept in query_city, which the delayed
        // runnables below read when they run.
        query_city = new ZnmCachedHttpQuery<DestinationBean>(mContext, DestinationBean.class, new BaseHttpQuery.OnQueryFinishListener<DestinationBean>() {
            @Override
            public void onError(int errorCode, String message) {
                if (progress_bar_ll != null)
                    progress_bar_ll.setVisibility(View.GONE);
                // Any error during paging steps the page counter back so the next pull asks for
                // the same page again. An error code of 0 means there are no more pages. On the
                // first page nothing is shown.
                if (cityIndex > 1) {
                    cityIndex--;
                    if (errorCode == 0) {
                        Toast.show("没有更多了");
                    }
                }
                // While the pull-to-refresh spinner is active, the redraw is deferred 100 ms
                // through the handler, which also ends the refresh.
                if (city_grid_view != null && city_grid_view.getState() == PullToRefreshBase.State.REFRESHING) {
                    handler.sendEmptyMessageDelayed(1, 100);
                } else {
                    setCityAdapter();
                }
            }

            @Override
            public void onFinish(DestinationBean result) {
                if (progress_bar_ll != null)
                    progress_bar_ll.setVisibility(View.GONE);

                // Code 0 is handled like an empty page: the page counter is stepped back so the
                // next pull asks for it again, and any running refresh is closed.
                if (result.code == 0) {
                    if (cityIndex > 1)
                        cityIndex--;
                    if (city_grid_view != null && city_grid_view.getState() == PullToRefreshBase.State.REFRESHING) {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                } else if (result.code == 1) {
                    if (result.data != null && result.data.size() > 0) {
//                        国家id对应当前最后一页的页码
                        if (!cityPlaceIds.containsKey(requestPlaceId)) {
                            cityPlaceIds.put(requestPlaceId, requestIndex);
                            cityMap.put(requestPlaceId, result.data);
                        } else if (cityPlaceIds.get(requestPlaceId) != requestIndex) {
                            cityPlaceIds.put(requestPlaceId, requestIndex);
                            cityMap.get(requestPlaceId).addAll(result.data);
                        }

                        if (city_grid_view != null && city_grid_view.getState() == PullToRefreshBase.State.REFRESHING) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        } else {
                            setCityAdapter();
                        }
                    } else {
                        // A successful but empty page adds nothing, so cityIndex is stepped back
                        // to name the last page held.
                        cityIndex--;
                        if (city_grid_view != null && city_grid_view.getState() == PullToRefreshBase.State.REFRESHING) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                }
            }
        });
        // With no live activity, or with no positive designer or studio id, cities are fetched by
        // GET with place and page in the query string. Otherwise they are fetched by POST, adding
        // user_id and, when present, studio_id.
        if (isFinished() || (ConvertUtils.stringToInt(destinationActivity.designerId) <= 0 && (destinationActivity.summaryBean == null || ConvertUtils.stringToInt(destinationActivity.summaryBean.id) <= 0))) {
            String finalRequestUrl = String.format(ServerConfig.urlWithSuffix("custom/TripPlaceCity?placeid=%s&page=%s"), place_id, cityIndex);
            // On a first load the progress bar is shown and the request is held back 500 ms; the
            // flag is cleared inside the runnable so only this request waits.
            if (isFirstLoad && progress_bar_ll != null) {
                progress_bar_ll.setVisibility(View.VISIBLE);
                progress_bar_ll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFirstLoad = false;
                        query_city.doGetQuery(finalRequestUrl);
                    }
                }, 500);
            } else {
                query_city.doGetQuery(finalRequestUrl);
            }
        } else {
            final Map map = new HashMap<String, String>();
            map.put("placeid", place_id);
            if (destinationActivity != null) {
                map.put("user_id", destinationActivity.designerId);
                if (destinationActivity.summaryBean != null && !TextUtils.isEmpty(destinationActivity.summaryBean.id)) {
                    map.put("studio_id", destinationActivity.summaryBean.id);
                }
            }
            map.put("page", cityIndex + "");
            // Same delayed first-load handling as the GET branch, here for the POST request.
            if (isFirstLoad && progress_bar_ll != null) {
                progress_bar_ll.setVisibility(View.VISIBLE);
                progress_bar_ll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFirstLoad = false;
                        query_city.doPostQuery(ServerConfig.urlWithSuffix("custom/TripPlaceCity"), map);
                    }
                }, 500);
            } else {
                query_city.doPostQuery(ServerConfig.urlWithSuffix("custom/TripPlaceCity"), map);
            }
        }
    }

    /**
     * 添加头部布局
     */
    private void addHeaderView(HeaderGridView gridView, final DestinationBean.DestinationItemBean destinationInfo) {
        // The header layout is inflated once; its fields are refilled each time the grid is
        // redrawn for a country.
        if (headerView == null) {
            headerView = View.inflate(mContext, R.layout.header_select_destination_layout, null);
        }
        TextView country_name_text = (TextView) headerView.findViewById(R.id.country_name_text);
        TextView place_count_text = (TextView) headerView.findViewById(R.id.place_count_text);
        NetworkImageView place_icon = (NetworkImageView) headerView.findViewById(R.id.place_icon);
        View country_layout = headerView.findViewById(R.id.country_layout);
        View tips_text = headerView.findViewById(R.id.tips_text);

        // Country name and city count come from the country at country_position; an out-of-range
        // position leaves the previous text in place.
        if (!ListUtils.isEmpty(countryList) && !(country_position >= countryList.size()) && countryList.get(country_position) != null) {
            country_name_text.setText(countryList.get(country_position).place_name_cn);
            place_count_text.setText(countryList.get(country_position).city_count + "座城市");
        }
//        如果all_area字段，是1，显示全部为头布局，反之，不显示
        if (DestinationBean.DestinationItemBean.PLACE_TYPE_ALL_AREA.equals(destinationInfo.all_area)) {
            TextView place_name_text = (TextView) headerView.findViewById(R.id.place_name_text);
            TextView place_name_en_text = (TextView) headerView.findViewById(R.id.place_name_en_text);
            TextView place_desc_text = (TextView) headerView.findViewById(R.id.place_desc_text);
            ImageView city_icon_ok = (ImageView) headerView.findViewById(R.id.city_icon_ok);

            place_name_text.setText(destinationInfo.place_name_cn);
            place_name_en_text.setText(destinationInfo.place_name_en);
            initItemStatus(destinationInfo);//初始化当前所有地城市的选择状态，即判断传入的所有地城市信息对应的状态
            if (destinationInfo.isSelected) {
                city_icon_ok.setVisibility(View.VISIBLE);
                place_desc_text.setVisibility(View.VISIBLE);
                country_layout.setBackgroundResource(R.drawable.item_place_selected_bg);
            } else {
                city_icon_ok.setVisibility(View.INVISIBLE);
                place_desc_text.setVisibility(View.GONE);
                country_layout.setBackgroundResource(R.drawable.item_place_unselected_bg);
            }
            place_icon.displayImage(destinationInfo.place_img);
            place_icon.setVisibility(View.VISIBLE);
            tips_text.setVisibility(View.VISIBLE);
            country_layout.setVisibility(View.VISIBLE);
            // Tapping the card toggles the all-area item the same way as any city in the grid.
            country_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cityItemClicked(destinationInfo);
                }
            });
        } else {
            place_icon.setVisibility(View.GONE);
            tips_text.setVisibility(View.GONE);
            country_layout.setVisibility(View.GONE);
        }
        // Checked so the single header is not added again on each redraw.
        if (gridView.getHeaderViewCount() == 0) {
            gridView.addHeaderView(headerView);
        }
    }

    /**
     * 初始化当前地点的选择状态，与已经选择的城市进行比较，是否相同
     */
    private void initItemStatus(DestinationBean.DestinationItemBean cityItem) {
        // Reset first so an item deselected elsewhere is not left marked; a match needs both
        // place_id and place_name_cn to be equal.
        cityItem.isSelected = false;
        ChooseDestinationLayout choose_destination_layout = destinationActivity.choose_destination_layout;
        if (choose_destination_layout != null) {
            int selectedSize = choose_destination_layout.getSelectedPlaces().size();
            if (selectedSize > 0) {
                for (DestinationBean.DestinationItemBean item : choose_destination_layout.getSelectedPlaces()) {
                    if (cityItem.place_id.equals(item.place_id) && cityItem.place_name_cn.equals(item.place_name_cn)) {
                        cityItem.isSelected = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 城市点击事件
     */
    private void cityItemClicked(DestinationBean.DestinationItemBean item) {
        // The toggle changes the shared item object, so the grid or header shows the new state on
        // its next bind.
        item.isSelected = !item.isSelected;
        // SELECT is sent when the item became selected, UNSELECT when it was deselected.
        int flag = item.isSelected ? SELECT : UNSELECT;
        // If the activity has no choose_destination_layout, the toggle stays on the item but
        // nothing is reported.
        if (destinationActivity.choose_destination_layout != null) {
            if (item.isSelected) {
                destinationActivity.choose_destination_layout.updateSelectedPlaces(item, true);
            } else {
                destinationActivity.choose_destination_layout.updateSelectedPlaces(item, false);
            }
            destinationActivity.fragmentNotifyDataSetChanged(null, item.place_id, item.place_name_cn, flag);
        }
    }

    //国家列表
    public void setCountryAdapter() {
        // The adapter is kept in the list view's tag, so later calls refill it with updateItems
        // instead of creating a new one.
        BaseCommonAdapter countryAdapter = (BaseCommonAdapter) country_list_view.getTag();
        if (countryAdapter == null && mContext != null) {
            countryAdapter = new BaseCommonAdapter<DestinationInfoListBean.DestItemBean>(mContext, countryList, R.layout.znm_item_country_layout) {
                @Override
                public void convert(final BaseViewHolder holder, final DestinationInfoListBean.DestItemBean country) {
                    holder.setText(R.id.country_number, "  /" + ConvertUtils.stringToInt(country.city_count), true);
                    // Widths are read after layout by posting. The name is then capped to the row
                    // width minus the number's width and 6dp; for example, a 300px row, a 60px
                    // number and 6dp converting to 12px give a 228px limit.
                    holder.getView(R.id.country_number).post(new Runnable() {
                        @Override
                        public void run() {
                            int parentViewWidth = holder.getConvertView().getWidth();
                            int numberTextViewWidth = holder.getView(R.id.country_number).getWidth();
                            TextView country_name = (TextView) holder.getView(R.id.country_name);
                            country_name.setMaxWidth(parentViewWidth - (numberTextViewWidth + AndroidPlatformUtil.dpToPx(6, mContext)));
                            country_name.setText(country.place_name_cn);
                        }
                    });
                    TextView country_bottom_line = (TextView) holder.getView(R.id.country_bottom_line);
                    // The selected country shows its name in the bottom line view and uses darker
                    // text colours.
                    if (country.isSelected) {
                        holder.setText(R.id.country_bottom_line, country.place_name_cn, true);
                        country_bottom_line.setVisibility(View.VISIBLE);
                        holder.setTextColor(R.id.country_name, mContext.getResources().getColor(R.color.gray_33c));
                        holder.setTextColor(R.id.country_number, mContext.getResources().getColor(R.color.gray_33c));
                    } else {
                        country_bottom_line.setVisibility(View.GONE);
                        holder.setTextColor(R.id.country_name, mContext.getResources().getColor(R.color.gray_40484d));
                        holder.setTextColor(R.id.country_number, mContext.getResources().getColor(R.color.b2));
                    }
                }
            };
            country_list_view.setTag(countryAdapter);
            country_list_view.setAdapter(countryAdapter);
        } else {
            countryAdapter.updateItems(countryList);
        }
        final BaseCommonAdapter finalCountryAdapter = countryAdapter;
        country_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ListUtils.isEmpty(countryList)) {
                    // Re-tapping the current country does nothing; a different row becomes the
                    // only selected one.
                    if (country_position != position) {
                        for (DestinationInfoListBean.DestItemBean itemBean : countryList)
                            itemBean.isSelected = false;

                        countryList.get(position).isSelected = true;
                        finalCountryAdapter.notifyDataSetChanged();
                        place_id = countryList.get(position).place_id;
                        // Returning to a cached country requests its last stored page again;
                        // onFinish sees that page already held and redraws from the cache without
                        // appending.
                        if (cityPlaceIds.containsKey(place_id)) {
//                        获取当前最后一页的页码
                            cityIndex = cityPlaceIds.get(place_id);
                        } else
                            cityIndex = 1;

                        // Makes the next setCityAdapter jump the grid back to the top.
                        isScrollLoaded = true;
                        RequestCityData();
                    }
                    country_position = position;
                }
            }
        });
    }

    /**
     * 城市列表
     */
    public void setCityAdapter() {
        // Draws the cached cities of place_id and does nothing until that country has data.
        if (cityMap != null && cityMap.size() > 0) {
            List<DestinationBean.DestinationItemBean> cityList = cityMap.get(place_id);
            if (!ListUtils.isEmpty(cityList)) {
                // The first city feeds the header; when it is the all-area entry, it appears only
                // in the header and is left out of the grid.
                DestinationBean.DestinationItemBean allAreaItem = cityList.get(0);
                addHeaderView(city_grid_view.getRefreshableView(), allAreaItem);
                if (DestinationBean.DestinationItemBean.PLACE_TYPE_ALL_AREA.equals(allAreaItem.all_area)) {
//                    如果第一项为全部地，不显示
                    cityList = cityList.subList(1, cityList.size());
                }

                // Like the country list, the grid adapter lives in the view's tag and is reused
                // across countries.
                BaseCommonAdapter cityAdapter = (BaseCommonAdapter) city_grid_view.getTag();
                if (cityAdapter == null && mContext != null) {
                    cityAdapter = new BaseCommonAdapter<DestinationBean.DestinationItemBean>(mContext, cityList, R.layout.item_select_destination_city) {
                        @Override
                        public void convert(BaseViewHolder holder, DestinationBean.DestinationItemBean cityItem) {
                            NetworkImageView city_icon = (NetworkImageView) holder.getView(R.id.city_icon);
                            city_icon.displayImage(cityItem.place_img, true);
                            holder.setText(R.id.city_name_cn, cityItem.place_name_cn, true);
                            holder.setText(R.id.city_name_en, cityItem.place_name_en);
                            BrinenexApplication.setFontApe((TextView) holder.getView(R.id.city_name_en));
                            // Selection is recomputed on every bind, so changes made in the
                            // activity's layout show up after notifyDataSetChanged.
                            initItemStatus(cityItem);
                            if (cityItem.isSelected) {
                                holder.setVisible(R.id.city_icon_ok, true);
                                holder.setBackgroundRes(R.id.select_city_root_layout, R.drawable.select_city_bg);
                            } else {
                                holder.setVisible(R.id.city_icon_ok, false);
                                holder.setBackgroundRes(R.id.select_city_root_layout, R.drawable.item_place_unselected_bg);
                            }
                        }
                    };
                    city_grid_view.setTag(cityAdapter);
                    city_grid_view.setAdapter(cityAdapter);
                } else {
                    cityAdapter.updateItems(cityList);
                }
                if (isScrollLoaded) {
                    // Posted so the selection is applied after the new items are laid out. The
                    // flag is cleared there so later page loads keep the scroll position.
                    city_grid_view.post(new Runnable() {
                        @Override
                        public void run() {
                            city_grid_view.getRefreshableView().setSelection(0);
                            isScrollLoaded = false;
                        }
                    });
                }
                // Captured on each redraw, so clicks index into the list shown at that time.
                final List<DestinationBean.DestinationItemBean> finalCityList = cityList;
                city_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row id is used as the index into that list; negative ids are
                        // ignored.
                        if (id >= 0 && !ListUtils.isEmpty(finalCityList)) {
                            cityItemClicked(finalCityList.get((int) id));
                        }
                    }
                });
            }
        }
    }


    /**
     * Redraws the grid for the current country from the cache, for example after selections change
     * in the activity.
     */
    public void notifyDataSetChanged() {
        setCityAdapter();
    }

    /**
     * Also decides the GET branch in RequestCityData.
     */
    public boolean isFinished() {
        return destinationActivity == null || destinationActivity.isFinishing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed redraws so they do not run against the views of a destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the delayed redraw messages, all sent with code 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 equals UNSELECT, so these messages end the pull-to-refresh before redrawing;
            // any other code only redraws.
            if (msg.what == UNSELECT) {
                city_grid_view.onRefreshComplete();
                setCityAdapter();
            } else {
                setCityAdapter();
            }
        }
    };


}
