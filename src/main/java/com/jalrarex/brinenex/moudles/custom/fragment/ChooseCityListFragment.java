/*
 * Shows the cities of one country as a single scrolling list, with an optional row at the top for
 * the located city, and returns the picked city to the hosting activity. loadData reads the intent
 * and fetches the country's grouped city data. initFragment then flattens the groups into
 * allCityList, where each letter label becomes a row whose place_id is "-1", followed by that
 * letter's cities. The side letter index and the pinned label above the list both use the
 * positions of that flattened list. fromCountryPager is set in loadData and read in getViews and
 * initFragment, so it must be set before either of them runs.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.InlandCityBean;
import com.jalrarex.brinenex.moudles.custom.model.SearchCityBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityListFragment extends BaseProgressFragment {

    private ListView cityList, alphaList;
    private TextView continentNameText;
    private TextView locateCityText;
    /**
     * Grouped server data: each element has a label and its own list of cities; stays null if the
     * load failed.
     */
    private List<InlandCityBean.InlandCityItemBean> cityListData;
    /**
     * Flattened rows in display order: for each group, one label row with place_id "-1", then one
     * row per city, each carrying the group label.
     */
    private List<InlandCityBean.CityItemBean> allCityList = new ArrayList<>();  //带有分类的所有城市列表
    private String countryId, countryName;
    /**
     * Filled once location succeeds and the city lookup returns; the locate row only responds when
     * both are set.
     */
    private String currentCityId, currentCityName;
    //城市名的字母列表
    private List<String> cityAlphaList = new ArrayList<>();
    //同一字母的城市数
    private List<Integer> sameAlphaOfCountList = new ArrayList<>();

    /**
     * Text colors for city rows (b1) and letter label rows (b2), resolved once in initFragment.
     */
    private int alphaColor, cityNameColor;
    private int headerViewHeight;  //悬浮headerView的高度
    /**
     * Pager mode drops the locate header, so list positions then match allCityList indexes with no
     * offset of one.
     */
    private boolean fromCountryPager; //此界面是否作为国外的ViewPager

    @Override
    protected void getViews() {
        continentNameText = (TextView) mContentView.findViewById(R.id.continent_name_text);
        cityList = (ListView) mContentView.findViewById(R.id.city_list);
        alphaList = (ListView) mContentView.findViewById(R.id.alpha_list);
        // The header is added only outside pager mode, which makes position 0 of cityList the
        // locate row.
        if (!fromCountryPager) {
            View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_inland_city_layout, null);
            locateCityText = (TextView) headerView.findViewById(R.id.locate_city_text);
            cityList.addHeaderView(headerView);
        }
    }

    @Override
    protected void initFragment() {
        countryName = mContext.getIntent().getStringExtra("countryName");
        cityNameColor = mContext.getResources().getColor(R.color.b1);
        alphaColor = mContext.getResources().getColor(R.color.b2);
        headerViewHeight = AndroidPlatformUtil.dpToPx(84, mContext);
        // Builds three lists from one pass over the groups: cityAlphaList and sameAlphaOfCountList
        // stay index-aligned with the groups, and allCityList gets one extra label row per group.
        // For groups A (2 cities) and B (0 cities), the result is the letter list [A, B], the
        // counts [2, 0] and five rows.
        if (cityListData != null && cityListData.size() > 0) {
            for (int i = 0; i < cityListData.size(); i++) {
                cityAlphaList.add(cityListData.get(i).label);
                allCityList.add(new InlandCityBean.CityItemBean("-1", cityListData.get(i).label, cityListData.get(i).label));
                if (!ListUtils.isEmpty(cityListData.get(i).list)) {
                    for (InlandCityBean.CityItemBean city : cityListData.get(i).list) {
                        allCityList.add(new InlandCityBean.CityItemBean(city.place_id, city.place_name, cityListData.get(i).label));
                    }
                    // An empty or null group records 0, so the letter index still counts that
                    // group's label row when it computes offsets.
                    sameAlphaOfCountList.add(cityListData.get(i).list.size());
                } else {
                    sameAlphaOfCountList.add(0);
                }
            }
        }
        // The adapter is set even with no data, so the locate header still shows over an empty
        // list.
        setCityListAdapter();
        // The letter index gets its fixed label and adapter only when there is at least one group.
        if (cityAlphaList.size() > 0) {
            TextView locationText = new TextView(mContext);
            locationText.setHeight(AndroidPlatformUtil.dpToPx(18, mContext));
            locationText.setText("定位");
            locationText.setTextColor(mContext.getResources().getColor(R.color.z1));
            locationText.setTextSize(11);
            locationText.setGravity(Gravity.CENTER);
            alphaList.addHeaderView(locationText);
            alphaList.setAdapter(new AlphaAdapter());
        }
        if (!fromCountryPager) {
            // Outside pager mode, a one-shot location request fills the header text and then
            // resolves the city through the server.
            BrinenexApplication.getMapLocationManager().requestLocationOnce(new MapLocationManager.LocationChangeCallBack() {
                @Override
                public void onLocationChange(PositionVO position) {
                    Log.i("out", "===========onLocationChange " + position.cityName);
                    currentCityName = position.cityName;
                    locateCityText.setText(currentCityName);
                    getCurrentCityId(currentCityName);
                }

                @Override
                public void onLocateFail() {
                    Log.i("out", "===========onLocateFail");
                }
            });
            // A tap does nothing until getCurrentCityId has stored both an id and a name, so it
            // cannot return a half-filled result.
            locateCityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(currentCityName) && !TextUtils.isEmpty(currentCityId)) {
                        Intent intent = new Intent();
                        intent.putExtra("cityId", currentCityId);
                        intent.putExtra("countryId", countryId);
                        intent.putExtra("cityName", currentCityName);
                        intent.putExtra("countryName", countryName);
                        // The city, country and names in this result are the ones the lookup
                        // returned, which may differ from the country the list was loaded for.
                        mContext.setResult(1, intent);
                        mContext.finish();
                    }
                }
            });
        }
        // The row id, not the position, indexes allCityList. This requires the adapter's item id
        // to equal the index in allCityList, while header rows give a negative id.
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!fromCountryPager) {
                    if (id < 0) return;
                    // Label rows (place_id "-1") are not choices, so taps on them are ignored.
                    if (!"-1".equals(allCityList.get((int) id).place_id)) {
                        Intent intent = new Intent();
                        intent.putExtra("cityId", allCityList.get((int) id).place_id);
                        intent.putExtra("cityName", allCityList.get((int) id).place_name);
                        intent.putExtra("countryId", countryId);
                        intent.putExtra("countryName", countryName);
                        mContext.setResult(1, intent);
                        mContext.finish();
                    }
                } else {
                    if (!"-1".equals(allCityList.get((int) id).place_id)) {
                        Intent intent = new Intent();
                        intent.putExtra("cityId", allCityList.get((int) id).place_id);
                        intent.putExtra("cityName", allCityList.get((int) id).place_name);
                        intent.putExtra("countryId", countryId);
                        intent.putExtra("countryName", countryName);
                        mContext.setResult(1, intent);
                        mContext.finish();
                    }
                }
            }
        });
        cityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The pinned label shows the group of the first visible row. Outside pager mode the
                // -1 steps over the header row at position 0.
                int itemIndex = fromCountryPager ? firstVisibleItem : firstVisibleItem - 1;
                // Hides the pinned label when the first visible row is the header or lies past the
                // data.
                if (getScrollY() >= 0 && itemIndex >= 0 && itemIndex < allCityList.size()) {
                    continentNameText.setVisibility(View.VISIBLE);
                    continentNameText.setText(allCityList.get(itemIndex).label);
                } else {
                    continentNameText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Estimates the scroll offset from the second visible child. It returns 0 when fewer than two
     * children exist. Otherwise it is -top + firstVisiblePosition * height of that child, so a
     * child with top -20 and height 50 at first position 3 gives 20 + 150 = 170.
     */
    public int getScrollY() {
        View c = cityList.getChildAt(1);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = cityList.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Both extras are read here, before the request, so they are already set when getViews and
        // initFragment run.
        countryId = mContext.getIntent().getStringExtra("countryId");
        fromCountryPager = mContext.getIntent().getBooleanExtra("fromCountryPager", false);
        ZnmHttpQuery<InlandCityBean> query = new ZnmHttpQuery<>(mContext, InlandCityBean.class, new BaseHttpQuery.OnQueryFinishListener<InlandCityBean>() {
            @Override
            public void onFinish(InlandCityBean object) {
                // Outside the pager, a failed response is reported like a success
                // (MSG_LOAD_FINISH), so the screen and its locate header still show, with an empty
                // list. As a pager page, a code other than 1 reports MSG_LOAD_EMPTY.
                if (!fromCountryPager) {
                    if (object.code == 1) {
                        cityListData = object.data;
                    }
                    notifyLoadFinish(MSG_LOAD_FINISH);
                } else {
                    if (object.code == 1) {
                        cityListData = object.data;
                        notifyLoadFinish(MSG_LOAD_FINISH);
                    } else {
                        notifyLoadFinish(MSG_LOAD_EMPTY);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String strError) {
                if (!fromCountryPager) {
                    notifyLoadFinish(MSG_LOAD_FINISH);
                } else {
                    notifyLoadFinish(MSG_LOAD_EMPTY);
                }
            }
        });
        // The country id is put into the list URL pattern with String.format.
        query.doGetQuery(ServerConfig.urlWithSuffix(String.format(ServerConfig.INLADN_CITY_LIST, countryId)));
    }

    /**
     * Looks up the located city name on the server and, on success, replaces the current city and
     * country fields with the server's values. Errors and other codes leave the fields unchanged,
     * so the locate row stays inactive.
     */
    private void getCurrentCityId(String currentCity) {
        ZnmHttpQuery<SearchCityBean> query = new ZnmHttpQuery<>(mContext, SearchCityBean.class, new BaseHttpQuery.OnQueryFinishListener<SearchCityBean>() {
            @Override
            public void onFinish(SearchCityBean object) {
                if (object.code == 1) {
                    if (object.data != null) {
                        currentCityId = object.data.place_id;
                        currentCityName = object.data.place_name;
                        countryId = object.data.country_id;
                        countryName = object.data.country_name;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String strError) {

            }
        });
        // The located name goes into the query string as it is, with no encoding step.
        query.doGetQuery(ServerConfig.urlWithSuffix(String.format("tripapi/onePlace?key=%s", currentCity)));
    }

    /**
     * Binds allCityList so that label rows and city rows share one item layout and differ only in
     * style and height.
     */
    private void setCityListAdapter() {
        BaseCommonAdapter adapter = new BaseCommonAdapter<InlandCityBean.CityItemBean>(mContext, allCityList, R.layout.item_city_layout) {
            @Override
            public void convert(BaseViewHolder holder, InlandCityBean.CityItemBean bean) {
                TextView nameText = (TextView) holder.getView(R.id.city_name_text);
                LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_layout);
                nameText.setText(bean.place_name);
                ViewGroup.LayoutParams textLp = nameText.getLayoutParams();
                ViewGroup.LayoutParams layoutLp = itemLayout.getLayoutParams();
                // "-1" marks a letter label row: smaller text, 32dp high, on a tinted background.
                // City rows are 48dp high.
                if ("-1".equals(bean.place_id)) {
                    nameText.setTextSize(14);
                    nameText.setTextColor(alphaColor);
                    textLp.height = AndroidPlatformUtil.dpToPx(32, mContext);
                    // The container gets 2 extra pixels over the text height; at a density of 2,
                    // 32dp gives 64px of text and 66px of container.
                    layoutLp.height = textLp.height + 2;
                    itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.choose_city_bg));
                } else {
                    nameText.setTextSize(16);
                    nameText.setTextColor(cityNameColor);
                    textLp.height = AndroidPlatformUtil.dpToPx(48, mContext);
                    layoutLp.height = textLp.height + 2;
                    itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.common_white_bg));
                }
                nameText.setLayoutParams(textLp);
                itemLayout.setLayoutParams(layoutLp);
            }
        };
        cityList.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_city_list_layout;
    }

    /**
     * Supplies one letter per group. Its positions follow cityAlphaList, and the fixed locate
     * label is a separate header of alphaList.
     */
    private class AlphaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityAlphaList.size();
        }

        @Override
        public String getItem(int position) {
            return cityAlphaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new TextView is made for every call, so convertView is not reused.
            TextView alphaText = new TextView(mContext);
            alphaText.setHeight(AndroidPlatformUtil.dpToPx(16, mContext));
            alphaText.setText(getItem(position));
            alphaText.setTextColor(mContext.getResources().getColor(R.color.z1));
            alphaText.setTextSize(11);
            alphaText.setGravity(Gravity.CENTER);
            alphaText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sums the rows (label row plus cities) of the letters before this one, then
                    // adds one when the header row occupies position 0.
                    int currentCount = 0;
                    // Example: letters A (2 cities), B (3 cities), C; tapping C sums (2+1)+(3+1) =
                    // 7, then selects row 8 when the header is shown, or row 7 in pager mode.
                    for (int index = 0; index < position; index++) {
                        currentCount += sameAlphaOfCountList.get(index) + 1;
                    }
                    if (!fromCountryPager) {
                        cityList.setSelection(currentCount + 1);
                    } else {
                        cityList.setSelection(currentCount);
                    }
                }
            });
            return alphaText;
        }
    }
}
