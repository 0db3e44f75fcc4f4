/*
 * Shows countries grouped under continent labels in one list and either returns the picked country
 * or opens the city list for it. loadData reads the passenger flag and fetches the continent
 * groups. initFragment flattens them into allContryList, where each continent becomes a row with
 * place_id "-1" followed by its countries, and it keeps a pinned continent label in step with
 * scrolling. In passenger mode a locate-country header is added and a choice finishes the activity
 * with result code 0. Otherwise a choice opens the city list screen for that country.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.activity.ChooseCityListActivity;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.AbroadCountryBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.view.NoResilienceListView;
import com.jalrarex.common.utils.AndroidPlatformUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseCountryListFragment extends BaseProgressFragment {

    private NoResilienceListView countryList;
    private TextView continentNameText;
    private List<AbroadCountryBean.AbroadCountryItemBean> countryListData;
    /**
     * Flattened rows: a continent row (place_id "-1", name and continent both set to the continent
     * name), then that continent's countries, each tagged with the continent name.
     */
    private List<AbroadCountryBean.CountryItemBean> allContryList = new ArrayList<>();
    private int countryNameColor, continentNameColor;
    private TextView locateCountryText, locateCountryTitleText;
    /**
     * Set in loadData and read in getViews, so it must be set before the views are built for the
     * header to appear.
     */
    private boolean fromPassenger;
    private String currentCountryId, currentCountryName;
    /**
     * Holds the country list of the group being flattened; it only lives for the loop in
     * initFragment.
     */
    private ArrayList<AbroadCountryBean.CountryItemBean> tempList;

    @Override
    protected void getViews() {
        countryList = (NoResilienceListView) mContentView.findViewById(R.id.city_list);
        continentNameText = (TextView) mContentView.findViewById(R.id.continent_name_text);
        // Only passenger mode adds the locate header, which moves every data row down one
        // position.
        if (fromPassenger) {
            View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_inland_city_layout, null);
            locateCountryText = (TextView) headerView.findViewById(R.id.locate_city_text);
            locateCountryTitleText = (TextView) headerView.findViewById(R.id.locate_city_title_text);
            locateCountryTitleText.setText("定位国家");
            countryList.addHeaderView(headerView);
            locateCountryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Responds only once both the located name and its id are known.
                    if (!TextUtils.isEmpty(currentCountryName) && !TextUtils.isEmpty(currentCountryId)) {
                        Intent intent = new Intent();
                        intent.putExtra("countryId", currentCountryId);
                        intent.putExtra("countryName", currentCountryName);
                        mContext.setResult(0, intent);
                        mContext.finish();
                    }
                }
            });
        }
    }

    @Override
    protected void initFragment() {
        countryNameColor = mContext.getResources().getColor(R.color.b1);
        continentNameColor = mContext.getResources().getColor(R.color.b2);
        // Groups with a null area still add their continent row, just with no countries under it.
        if (countryListData != null && countryListData.size() > 0) {
            for (int i = 0; i < countryListData.size(); i++) {
                allContryList.add(new AbroadCountryBean.CountryItemBean("-1", countryListData.get(i).name, countryListData.get(i).name));
                tempList = countryListData.get(i).area;
                if (tempList != null) {
                    for (int j = 0; j < tempList.size(); j++) {
                        allContryList.add(new AbroadCountryBean.CountryItemBean(tempList.get(j).place_id, tempList.get(j).place_name_cn, countryListData.get(i).name));
                    }
                }
            }
        }
        // Row taps are wired inside the adapter's convert, not through an item-click listener on
        // the list.
        setCountryAdapter();
        // Shows the first row's name when the list has any rows.
        if (!allContryList.isEmpty()) {
            continentNameText.setText(allContryList.get(0).place_name_cn);
        }
        countryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (fromPassenger) {
                    // While the header is the first visible row (position 0), the pinned label is
                    // hidden.
                    if (firstVisibleItem > 0) {
                        continentNameText.setVisibility(View.VISIBLE);
                        continentNameText.setText(allContryList.get(firstVisibleItem).continent_name);
                    } else {
                        continentNameText.setVisibility(View.GONE);
                    }
                } else {
                    // Outside passenger mode there is no header, so the first visible position
                    // indexes allContryList directly.
                    continentNameText.setText(allContryList.get(firstVisibleItem).continent_name);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Read before the request starts, so later steps see the final mode.
        fromPassenger = mContext.getIntent().getBooleanExtra("fromPassenger", false);
        ZnmHttpQuery<AbroadCountryBean> query = new ZnmHttpQuery<>(mContext, AbroadCountryBean.class, new BaseHttpQuery.OnQueryFinishListener<AbroadCountryBean>() {
            @Override
            public void onFinish(AbroadCountryBean object) {
                // In passenger mode, a failure is still reported as MSG_LOAD_FINISH so the locate
                // header shows. Otherwise, any failure reports MSG_LOAD_EMPTY.
                if (fromPassenger) {
                    if (object.code == 1) {
                        countryListData = object.data;
                    }
                    notifyLoadFinish(MSG_LOAD_FINISH);
                } else {
                    if (object.code == 1) {
                        countryListData = object.data;
                        notifyLoadFinish(MSG_LOAD_FINISH);
                    } else {
                        notifyLoadFinish(MSG_LOAD_EMPTY);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String strError) {
                if (fromPassenger) {
                    notifyLoadFinish(MSG_LOAD_FINISH);
                } else {
                    notifyLoadFinish(MSG_LOAD_EMPTY);
                }
            }
        });
        query.doGetQuery(ServerConfig.urlWithSuffix(String.format(ServerConfig.ABROAD_COUNTRY_LIST)));
    }

    /**
     * Scans allContryList in order and keeps the first row whose name matches. Continent rows are
     * scanned too, so a name equal to a continent label yields "-1". With no match,
     * currentCountryId stays as it was.
     */
    private void getCurrentCountryId(String currentCountry) {
        for (int i = 0; i < allContryList.size(); i++) {
            if (currentCountry.equals(allContryList.get(i).place_name_cn)) {
                currentCountryId = allContryList.get(i).place_id;
                break;
            }
        }
    }

    /**
     * Styles continent rows and country rows in one item layout and attaches the selection action
     * to country rows only.
     */
    private void setCountryAdapter() {
        BaseCommonAdapter adapter = new BaseCommonAdapter<AbroadCountryBean.CountryItemBean>(mContext, allContryList, R.layout.item_city_layout) {
            @Override
            public void convert(BaseViewHolder holder, final AbroadCountryBean.CountryItemBean bean) {
                TextView nameText = (TextView) holder.getView(R.id.city_name_text);
                LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_layout);
                nameText.setText(bean.place_name_cn);
                ViewGroup.LayoutParams textLp = nameText.getLayoutParams();
                ViewGroup.LayoutParams layoutLp = itemLayout.getLayoutParams();
                // Continent rows are 32dp high, tinted and not clickable. Country rows are 48dp
                // high, with the container 2px taller than the text.
                if ("-1".equals(bean.place_id)) {
                    nameText.setTextSize(14);
                    nameText.setTextColor(continentNameColor);
                    textLp.height = AndroidPlatformUtil.dpToPx(32, mContext);
                    layoutLp.height = textLp.height + 2;
                    itemLayout.setClickable(false);
                    itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.choose_city_bg));
                } else {
                    nameText.setTextSize(16);
                    nameText.setTextColor(countryNameColor);
                    textLp.height = AndroidPlatformUtil.dpToPx(48, mContext);
                    layoutLp.height = textLp.height + 2;
                    itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.common_white_bg));
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passenger mode returns the country to the caller. Otherwise the city
                            // list is opened with true as its last argument, and this screen stays
                            // open.
                            if (fromPassenger) {
                                Intent intent = new Intent();
                                intent.putExtra("countryId", bean.place_id);
                                intent.putExtra("countryName", bean.place_name_cn);
                                ((Activity) mContext).setResult(0, intent);
                                ((Activity) mContext).finish();
                            } else {
                                ChooseCityListActivity.enter(mContext, bean.place_id, bean.place_name_cn, true);
                            }
                        }
                    });
                }
                nameText.setLayoutParams(textLp);
                itemLayout.setLayoutParams(layoutLp);
            }
        };
        countryList.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_choose_country_list_layout;
    }
}
