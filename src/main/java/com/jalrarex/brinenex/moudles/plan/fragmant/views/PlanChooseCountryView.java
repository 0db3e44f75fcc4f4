/*
 * Builds a list of foreign destination categories and keeps the chosen cities in step with the
 * destination list held by a PlanAddListAdapter. Each category row holds its countries. Tapping a
 * country flips its isChoosed flag and rebuilds that country's row. An expanded country lists its
 * cities, and tapping a city adds it to or removes it from both mChooseCities and the adapter's
 * destination list. A broadcast plus an application cache entry under "cancel" lets other screens
 * uncheck a city. setPlanAddListAdapter must be called before any country expands, and destroy()
 * must run when the view goes away.
 */
package com.jalrarex.brinenex.moudles.plan.fragmant.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.VO.DestinationCategoryVO;
import com.jalrarex.brinenex.model.VO.DestinationCountryVO;
import com.jalrarex.brinenex.model.VO.DestinationListVO;
import com.jalrarex.brinenex.model.VO.DestinationVO;
import com.jalrarex.brinenex.moudles.plan.PlanAddActivity;
import com.jalrarex.brinenex.moudles.plan.adapter.PlanAddListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows foreign destinations grouped by category; tapping a country expands its cities, and
 * tapping a city adds it to or removes it from the PlanAddListAdapter destination list. Choice
 * flags live on the shared VO objects, so destroy() must reset them.
 */
public class PlanChooseCountryView {

    /**
     * 从行程中删除目的地行为
     */
    public static final String CANCLE_CHOOSE_CITY = "com.brinenex.cancleChooseCity";
    private MyPlanChooseAdapter adapter;
    private ListView mListView;
    private Context ctx;
    private TextView header;
    private View floadHead;
    private PlanAddListAdapter mPlanAddListAdapter;
    /**
     * Every country that passes through choosedCountry, expanded or collapsed, is added here, so
     * the same country can appear more than once; destroy only clears flags, so repeats do no
     * harm.
     */
    private List<DestinationCountryVO> mChooseCountries = new ArrayList<DestinationCountryVO>();
    /**
     * Cities checked through this view. The click handlers and the cancel receiver remove entries,
     * and destroy clears the flag on each one left.
     */
    private ArrayList<DestinationVO> mChooseCities = new ArrayList<DestinationVO>();
    private CancelChooseCityBroadCastReciver cancelChooseCityReciver;
    private TextView noneHead;

    public PlanChooseCountryView(ListView listView, Context ctx, View floadHead, TextView header) {
        this.mListView = listView;
        this.ctx = ctx;
        this.header = header;
        this.floadHead = floadHead;

        //create a broadcast reciver to cancle select destination
        cancelChooseCityReciver = new CancelChooseCityBroadCastReciver();
        // Registered on the given ctx and unregistered in destroy(), so the same context must
        // still be live when destroy runs.
        ctx.registerReceiver(cancelChooseCityReciver, new IntentFilter(CANCLE_CHOOSE_CITY));

        adapter = new MyPlanChooseAdapter(ctx);
        // The zero-height header is never seen, but isShown() on it tells the scroll listener
        // whether the top of the list is on screen. It also makes scroll positions run one ahead
        // of category indices.
        noneHead = new TextView(ctx);
        noneHead.setHeight(0);
        listView.addHeaderView(noneHead);
        listView.setAdapter(adapter);
    }

    /**
     * Flags live on VO objects shared with the data source, so they are reset here so a later
     * screen built from the same data starts collapsed and unchecked. The receiver field is never
     * cleared, so call this once; a second unregisterReceiver on the same receiver throws
     * IllegalArgumentException.
     */
    public void destroy() {
        if (cancelChooseCityReciver != null) {
            ctx.unregisterReceiver(cancelChooseCityReciver);
        }
        for (DestinationCountryVO destinationCountryVO : mChooseCountries) {
            destinationCountryVO.isChoosed = false;
        }
        for (DestinationVO destinationCityVO : mChooseCities) {
            destinationCityVO.isChoosed = false;
        }
    }


    /**
     * 设置海外目的地列表
     */
    public void setForeignPlanVO(final DestinationListVO foreignPlanVO) {
        adapter.setForeignPlanVO(foreignPlanVO);
        adapter.notifyDataSetChanged();
        // Each call replaces the scroll listener with one bound to the newly given list.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the empty header is visible the list sits at its top, so the floating
                // header is hidden and its title is left as it was.
                if (noneHead.isShown()) {
                    floadHead.setVisibility(View.GONE);
                    return;
                } else {
                    floadHead.setVisibility(View.VISIBLE);
                }
                // firstVisibleItem counts the empty header as position 0, so a value of 3 shows
                // category index 2. The check for a value above 0 keeps the index from going to
                // -1.
                if (foreignPlanVO != null && foreignPlanVO.items != null && foreignPlanVO.items.size() > 0 && firstVisibleItem > 0) {
                    header.setText("" + foreignPlanVO.items.get(firstVisibleItem - 1).name);
                }
            }
        });
    }

    /**
     * Must be set before a country expands, because choosedCountry and the city click handlers
     * read this adapter's destination list.
     */
    public void setPlanAddListAdapter(PlanAddListAdapter planAddListAdapter) {
        this.mPlanAddListAdapter = planAddListAdapter;
    }

    /**
     * Caches the title and the country container of a recycled category row, so findViewById runs
     * only when the row is first inflated.
     */
    static class Holder {
        LinearLayout content;
        TextView title;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is assigned, not inside this method.
     */
    public static <T extends View> T getViewById(View v, int id) {
        return (T) v.findViewById(id);
    }

    class MyPlanChooseAdapter extends BaseAdapter {
        private Context ctx;
        private DestinationListVO mForeignPlanVO;

        public MyPlanChooseAdapter(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            // Returns 0 until a list is set. getView reads mForeignPlanVO without a null check and
            // relies on this to be called only when the count is above 0.
            if (mForeignPlanVO != null && mForeignPlanVO.items != null) {
                return mForeignPlanVO.items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the category, so callers can't use it to reach the data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // The ListView takes the header into account before calling the adapter, so this
            // position indexes items directly.
            DestinationCategoryVO categoryVO = mForeignPlanVO.items.get(position);
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.plan_fragement_search_country_item_head, null);
                holder = new Holder();
                holder.title = getViewById(convertView, R.id.plan_search_country_item_header_name);
                holder.content = getViewById(convertView, R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.title.setText(categoryVO.name);
            // Recycled rows still hold the previous category's countries, so the container is
            // emptied and one child is inflated for each country on every bind.
            holder.content.removeAllViews();
            if (categoryVO.items != null) {
                int childPosition = 0;
                for (DestinationCountryVO countryVO : categoryVO.items) {
                    View childView = View.inflate(ctx, R.layout.plan_search_country_item, null);
                    View headerView = getViewById(childView, R.id.plan_search_item_header);
                    // Each listener keeps its category index, its country index and its own child
                    // view, so a tap rebuilds only that country.
                    headerView.setOnClickListener(new CountryChooseListener(position, childPosition, childView));
                    TextView countryNameView = getViewById(childView, R.id.plan_search_country_item_name);
                    if (countryVO.isChoosed) {
                        ImageView expandImage = getViewById(childView, R.id.plan_search_item_expand_image);
                        expandImage.setImageResource(R.drawable.plan_icon_expand);
                        // Rebinding after a scroll restores an expanded country from its flag, and
                        // this rebuilds its city rows from the current destination list.
                        choosedCountry(position, childPosition, childView);
                    }
                    countryNameView.setText(countryVO.name);
                    holder.content.addView(childView);
                    childPosition++;
                }
            }
            return convertView;
        }

        public void setForeignPlanVO(DestinationListVO foreignPlanVO) {
            this.mForeignPlanVO = foreignPlanVO;
            notifyDataSetChanged();
        }

        public DestinationListVO getForeignPlanVO() {
            return mForeignPlanVO;
        }

        class CountryChooseListener implements View.OnClickListener {
            private int parentPosition;
            private int childPosition;
            private View view;

            public CountryChooseListener(int parentPosition, int childPosition, View view) {
                this.parentPosition = parentPosition;
                this.childPosition = childPosition;
                this.view = view;
            }

            @Override
            public void onClick(View v) {
                // The flag goes on the shared VO rather than the view, so getView sees the same
                // state when the row is recycled.
                mForeignPlanVO.items.get(parentPosition).items.get(childPosition).isChoosed = !mForeignPlanVO.items.get(parentPosition).items.get(childPosition).isChoosed;
                choosedCountry(parentPosition, childPosition, view);
            }
        }

        /**
         * Rebuilds one country row from its isChoosed flag. An expanded country gets a green name,
         * the expand icon and one row per city. A collapsed country gets a black name, the
         * collapse icon and an empty body.
         */
        private void choosedCountry(final int parentPosition, final int childPosition, View view) {
            ImageView expandImage = getViewById(view, R.id.plan_search_item_expand_image);
            TextView countryNameView = getViewById(view, R.id.plan_search_country_item_name);
            LinearLayout contentBody = getViewById(view, R.id.content);

            // Clearing first means expanding the same country again replaces its city rows instead
            // of adding a second set.
            contentBody.removeAllViews();
            DestinationCountryVO countryVO = mForeignPlanVO.items.get(parentPosition).items.get(childPosition);
            if (countryVO.isChoosed) {
                expandImage.setImageResource(R.drawable.plan_icon_expand);
                countryNameView.setTextColor(ctx.getResources().getColor(R.color.common_green));
                mChooseCountries.add(countryVO);
                if (countryVO.items != null) {
                    int cityPosition = 0;
                    for (final DestinationVO city : countryVO.items) {
                        // The checked state is taken from the destination list each time the row
                        // expands, so it depends on DestinationVO equality matching entries in that
                        // list.
                        city.isChoosed = mPlanAddListAdapter.getDestinationList().contains(city);
                        // The contains check stops a city from being tracked twice when its
                        // country is expanded again.
                        if (city.isChoosed && !mChooseCities.contains(city)) {
                            mChooseCities.add(city);
                        }
                        View childView = View.inflate(ctx, R.layout.plan_fragement_search_city_item, null);
                        TextView cityNameView = getViewById(childView, R.id.plan_search_item_name);
                        cityNameView.setText(city.name);
                        // The hot marker shows only for cities whose isHot() is true.
                        if (!city.isHot()) {
                            getViewById(childView, R.id.plan_search_item_hot).setVisibility(View.GONE);
                        }
                        final ImageView icon = getViewById(childView, R.id.plan_search_foreign_item_check);
                        if (city.isChoosed) {
                            icon.setImageResource(R.drawable.destination_add_checked);
                        } else {
                            icon.setImageResource(R.drawable.destination_add_unchecked);
                        }

                        contentBody.addView(childView);
                        childView.setClickable(true);
                        childView.setFocusable(true);
                        // Turning off focus in touch mode lets the first tap fire the click
                        // listener instead of only giving the row focus.
                        childView.setFocusableInTouchMode(false);
                        // The city index is copied into a final local so the anonymous listener
                        // can capture it. Each row keeps its own index, from 0 up to the number of
                        // cities minus one.
                        final int finalCityPosition = cityPosition;
                        childView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Keeps mChooseCities and the destination list in step with the
                                // flag. The ctx must be a PlanAddActivity for the result view
                                // refresh.
                                mForeignPlanVO.items.get(parentPosition).items.get(childPosition).items.get(finalCityPosition).isChoosed = !mForeignPlanVO.items.get(parentPosition).items.get(childPosition).items.get(finalCityPosition).isChoosed;
                                // On uncheck, the lists and the result view change only when the
                                // city was tracked in mChooseCities; otherwise only the icon
                                // changes.
                                if (!mForeignPlanVO.items.get(parentPosition).items.get(childPosition).items.get(finalCityPosition).isChoosed) {
                                    icon.setImageResource(R.drawable.destination_add_unchecked);
                                    if (mChooseCities.contains(mForeignPlanVO.items.get(parentPosition).items.get(childPosition).items.get(finalCityPosition))) {
                                        mChooseCities.remove(mForeignPlanVO.items.get(parentPosition).items.get(childPosition).items.get(finalCityPosition));
                                        mPlanAddListAdapter.getDestinationList().remove(mForeignPlanVO.items.get(parentPosition).items.get(childPosition).items.get(finalCityPosition));
                                        ((PlanAddActivity) ctx).showResultView();
                                    }
                                } else {
                                    // On check, the city is added to both lists without a contains
                                    // test, unlike the expansion path above.
                                    icon.setImageResource(R.drawable.destination_add_checked);
                                    mChooseCities.add(mForeignPlanVO.items.get(parentPosition).items.get(childPosition).items.get(finalCityPosition));
                                    mPlanAddListAdapter.getDestinationList().add(mForeignPlanVO.items.get(parentPosition).items.get(childPosition).items.get(finalCityPosition));
                                    ((PlanAddActivity) ctx).showResultView();
                                }
                            }
                        });
                        cityPosition++;
                    }
                }
            } else {
                countryNameView.setTextColor(ctx.getResources().getColor(R.color.common_black));
                expandImage.setImageResource(R.drawable.plan_icon_collapse);
                mChooseCountries.add(countryVO);
            }
        }
    }

    /**
     * 消息接收器
     */
    class CancelChooseCityBroadCastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The city to cancel comes from the shared application cache, not from the intent.
            // This view removes the entry only when the city is one it tracks, so an entry this
            // view doesn't track stays in the cache.
            if (BrinenexApplication.app.caches.containsKey("cancel")) {
                DestinationVO city = (DestinationVO) BrinenexApplication.app.caches.get("cancel");
                if (mChooseCities.contains(city)) {

                    mChooseCities.remove(city);
                    city.isChoosed = false;
                    // Rebinding redraws expanded countries, and choosedCountry reads each city's
                    // checked state again from the destination list.
                    adapter.notifyDataSetChanged();
                    BrinenexApplication.app.caches.remove("cancel");
                }
            }
        }
    }
}
