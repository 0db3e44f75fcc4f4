/*
 * Shows a travel plan's itinerary: a list header with a cover image, title and a
 * date/duration/budget line, followed by day header rows and location rows built from
 * BrinenexApplication.appHelper after loadPlan(plan). refreshView switches on hasLocations between
 * this list and an empty state with a tip image and buttons for recommendations or adding a
 * location. Editing, recommending and adding are child activities started with request codes 3, 1
 * and 2, and onActivityResult uses the code to decide how hasLocations and the header are updated
 * before refreshing. Tapping a location row opens LocationDetailMapActivity, and the options menu,
 * inflated only when there are locations, opens LocationListMapActivity.
 */
package com.jalrarex.brinenex.activity.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.plan.ItineraryAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.helper.BudgetHelper;
import com.jalrarex.brinenex.item.DayHeaderItem;
import com.jalrarex.brinenex.item.LocationRowItem;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.entity.DayHeader;
import com.jalrarex.brinenex.util.DateUtils;
import com.jalrarex.brinenex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LocationListActivity extends BaseActivity {
    /**
     * The plan on display. It is read from the intent, or from saved state when the intent has
     * none, and replaced by the edited plan returned with request code 3.
     */
    Plan                        plan;
    private View                headerView;
    private ImageView           coverImage;
    private TextView            titleView;
    private TextView            dateView;
    private View                editButton;

    ListView                    listView;
    private View                footerView;
    private ItineraryAdapter    adapter;

    /**
     * Decides whether refreshView shows the itinerary list or the empty state, and whether the
     * options menu is inflated.
     */
    private boolean             hasLocations = false;
    private ImageView           tipImage;
    private LinearLayout        buttonLayout;
    private TextView            recommendView;
    private TextView            addLocationView;

    /**
     * Rows for ItineraryAdapter, a mix of DayHeaderItem and LocationRowItem; rebuilt in place so
     * the adapter keeps the same list object.
     */
    List                        items        = new ArrayList();
    private BudgetHelper        budgetHelper = new BudgetHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_detail_activity);

        // Saved state is consulted only when the intent carries no plan, and then the restored
        // plan is also loaded into appHelper.
        plan = (Plan) getIntent().getSerializableExtra("plan_entity");
        if (plan == null && savedInstanceState != null) {
            plan = (Plan) savedInstanceState.getSerializable("plan_entity");
            BrinenexApplication.appHelper.loadPlan(plan);
        }
        setTitle(R.string.location_list_title);
        // initActionBar must run before addActionBarBackground, which fills the views that
        // initActionBar looks up.
        initActionBar();
        addActionBarBackground();
    }

    private void initActionBar() {
        // The header is inflated on its own and kept invisible until refreshView runs.
        headerView = LayoutInflater.from(this).inflate(R.layout.plan_detail_activity_header, null);
        headerView.setVisibility(View.INVISIBLE);
        coverImage = (ImageView) headerView.findViewById(R.id.plan_detail_header_image);
        titleView = (TextView) headerView.findViewById(R.id.plan_detail_header_name);
        dateView = (TextView) headerView.findViewById(R.id.plan_detail_header_desc);
        headerView.findViewById(R.id.plan_detail_header_setting).setOnClickListener(clickListener);

        // The footer starts as GONE and is attached or detached by refreshView according to
        // hasLocations.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        footerView.setVisibility(View.GONE);
        
        editButton = findViewById(R.id.plan_detail_activity_edit);
        editButton.setOnClickListener(clickListener);
        
        tipImage = (ImageView) findViewById(R.id.plan_detail_activity_tip);
        buttonLayout = (LinearLayout) findViewById(R.id.plan_detail_btn_layout);
        
        addLocationView = (TextView) findViewById(R.id.plan_detail_add_location);
        recommendView = (TextView) findViewById(R.id.plan_detail_recommend);
        recommendView.setOnClickListener(clickListener);
        addLocationView.setOnClickListener(clickListener);

        listView = (ListView) findViewById(R.id.plan_detail_activity_listview);
        adapter = new ItineraryAdapter(this, items);
        // The header is added before setAdapter, which older Android versions require for list
        // header views.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Shows the cover and plan info, loads the plan's locations into appHelper, and sets
     * hasLocations from whether the returned count is above zero before the first refresh.
     */
    private void addActionBarBackground() {
        showCover();
        bindPlanInfo();

        if (BrinenexApplication.appHelper.loadPlan(plan) > 0) {
            hasLocations = true;
        } else {
            hasLocations = false;
        }
        refreshView();
    }

    /**
     * 刷新行程页主view
     */
    private void refreshView() {
        // With locations: attach the footer only if none is attached yet, so repeated refreshes do
        // not add it twice; hide the empty-state tip and buttons; and rebuild the rows.
        if (hasLocations) {
            headerView.setVisibility(View.VISIBLE);
            if (listView.getFooterViewsCount() < 1) {
                listView.addFooterView(footerView);
            }
            tipImage.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            loadItineraryItems();
        } else {
            // Without locations: detach the footer, hide editing, show a random tip image and the
            // add buttons, and empty the rows so only the header remains.
            headerView.setVisibility(View.VISIBLE);
            
            if (listView.getFooterViewsCount() >= 1) {
                listView.removeFooterView(footerView);
            }
            editButton.setVisibility(View.GONE);
            
            tipImage.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);

            showInspiration();
            items.clear();
        }
        adapter.notifyDataSetChanged();
        // Makes onPrepareOptionsMenu run again, so the menu appears or disappears with
        // hasLocations.
        invalidateOptionsMenu();
    }

    /**
     * 绑定行程的基本信息
     */
    private void bindPlanInfo() {
        // An empty title leaves the view's previous text in place.
        if (!StringUtil.isEmpty(plan.title)) {
            titleView.setText(plan.title);
        }
        // Builds the optional reformatted departure date plus " / ", then the duration with "天"
        // and the budget text for the plan id; with no departure date and a duration of 3 the line
        // starts "3天 / ".
        StringBuilder descStr = new StringBuilder();
        if (!StringUtil.isEmpty(plan.departure_date)) {
            descStr.append(
                    new StringBuilder(String.valueOf(DateUtils.reformatDate(plan.departure_date, "yyyy/MM/dd")))
                            .append(" / ").toString()
                    );
        }
        descStr.append(plan.duration + "天" + " / " +
                budgetHelper.getBudgetText(plan.id));
        dateView.setText(descStr.toString());
    }

    /**
     * 修改行程后刷新列表
     */
    private void refreshList() {
        refreshView();
    }

    /**
     * 展示几种封面中的一种
     */
    private void showCover() {
        // Picks one of eight covers by plan id, looked up by drawable name at run time: id 13
        // gives 13 % 8 = 5, so cover6.
        int index = plan.id % 8;
        coverImage.setImageResource(getResources().getIdentifier("cover" + (index + 1), "drawable",
                getPackageName()));
    }

    /**
     * 显示几种不同灵感
     */
    private void showInspiration() {
        // nextInt(4) yields 0 to 3, which map to the drawables inspiration_1 to inspiration_4.
        int nextInt = new Random().nextInt(4);
        tipImage.setImageResource(getResources().getIdentifier("inspiration_" + (nextInt + 1),
                "drawable", getPackageName()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate falls back to when the intent has no plan.
        outState.putSerializable("plan_entity", plan);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each prepare, so it is cleared first to avoid stacking copies;
        // with no locations it stays empty.
        menu.clear();
        if (hasLocations) {
            getMenuInflater().inflate(R.menu.location_list, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.location_list_map_show:
                startActivity(new Intent(this, LocationListMapActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached only after starting the map activity; other items return through the default
        // branch.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK leave the screen untouched.
        if (resultCode == RESULT_OK) {
            // Plan editing (code 3) counts only when the plan extra is present; without it,
            // control falls to the last branch, which only refreshes.
            if (requestCode == 3
                    && data.hasExtra("plan_entity")) { // 编辑行程后返回到详情页
                plan = (Plan) data.getSerializableExtra("plan_entity");
                bindPlanInfo();
                refreshList();
            } else if (requestCode == 2) {
                if (BrinenexApplication.appHelper.getLocationCount() > 0) {
                    hasLocations = true;
                } else {
                    hasLocations = false;
                }
                bindPlanInfo();
                refreshList();
            } else if (requestCode == 1) {
                hasLocations = true;
                refreshList();
                Toast.makeText(this, getString(R.string.common_success_add_location), Toast.LENGTH_SHORT).show();
            } else {
                refreshList();
            }
        }
    }

    /**
     * 加载行程地点:天数
     * item
     */
    private void loadItineraryItems() {
        // Rebuilds items from appHelper.getDayLocations(). For each day key, in the map's order,
        // it adds a DayHeaderItem titled DAY n+1 (keys start at 0), then one LocationRowItem per
        // location. The header's cities and date labels are set after it is already in items,
        // which works because the item holds that same DayHeader object.
        items.clear();
        LinkedHashMap locationMap = BrinenexApplication.appHelper.getDayLocations();
        Iterator iter = locationMap.keySet().iterator();
        int day;
        Map cityMap = new LinkedHashMap();
        while (iter.hasNext()) {
            day = (Integer) iter.next();
            DayHeaderItem headerItem = new DayHeaderItem();
            DayHeader header = new DayHeader();
            header.title = "DAY " + (day + 1);
            headerItem.setHeader(header);
            items.add(headerItem);
            // Cities are collected per day as LinkedHashMap keys, so duplicates collapse and
            // first-seen order is kept: cities A, B, A give the title A-B.
            cityMap.clear();
            for (int i = 0; i < ((List) locationMap.get(day)).size(); i++) {
                LocationRowItem item = new LocationRowItem();
                Location location = (Location) ((List) locationMap.get(day)).get(i);
                item.setLocation(location);
                items.add(item);
                if (!StringUtil.isEmpty(location.city)) {
                    cityMap.put(location.city, location.city);
                }
            }
            Date date = null;
            // The day's date is the departure date plus the day offset; with no departure date the
            // header gets no date labels.
            if (!StringUtil.isEmpty(plan.departure_date)) {
                date = DateUtils.addDays(DateUtils.parseDate(plan.departure_date, "yyyy/MM/dd"), day);
            }
            StringBuilder title = new StringBuilder();
            Iterator cityIte = cityMap.keySet().iterator();
            while (cityIte.hasNext()) {
                title.append(new StringBuilder(String.valueOf((String) cityIte.next())).append("-")
                        .toString());
            }
            // Removes the trailing "-" left by the loop; an empty title stays empty.
            if (title.length() > 0) {
                title.deleteCharAt(title.length() - 1);
            }
            header.cities = (title.toString());
            if (date != null) {
                header.dateLabel = DateUtils.toDateLabel(date);
                header.dayLabel = (DateUtils.toDayLabel(date));
            }
        }
    }

    /**
     * 行程页上方显示操作按钮
     */
    private View.OnClickListener clickListener         = new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               // Each button opens a child activity for a result,
                                                               // and the request code is what onActivityResult
                                                               // branches on.
                                                               switch (v.getId()) {
                                                                   // The header setting icon and the edit button both
                                                                   // open PlanInfoEditActivity with the current plan
                                                                   // under code 3.
                                                                   case R.id.plan_detail_header_setting:
                                                                   case R.id.plan_detail_activity_edit: // 编辑行程
                                                                       Intent intent = new Intent(
                                                                               LocationListActivity.this,
                                                                               PlanInfoEditActivity.class);
                                                                       intent.putExtra(
                                                                               "plan_entity", plan);
                                                                       startActivityForResult(
                                                                               intent,
                                                                               3);
                                                                       overridePendingTransition(
                                                                               R.anim.slide_in_right,
                                                                               android.R.anim.fade_out);
                                                                       break;
                                                                   // Code 1: the recommendation screen, whose OK result
                                                                   // marks the plan as having locations.
                                                                   case R.id.plan_detail_recommend: // 查看推荐
                                                                       Intent intent1 = new Intent(
                                                                               LocationListActivity.this,
                                                                               LocationFilterActivity.class);
                                                                       startActivityForResult(
                                                                               intent1,
                                                                               1);
                                                                       overridePendingTransition(
                                                                               R.anim.slide_in_right,
                                                                               android.R.anim.fade_out);
                                                                       break;
                                                                   // Code 2: the add-location screen, after which the
                                                                   // location count is checked again.
                                                                   case R.id.plan_detail_add_location: // 添加地点
                                                                       Intent intent2 = new Intent(
                                                                               LocationListActivity.this,
                                                                               AddLocationActivity.class);
                                                                       startActivityForResult(
                                                                               intent2,
                                                                               2);
                                                                       overridePendingTransition(
                                                                               R.anim.slide_down_in,
                                                                               android.R.anim.fade_out);
                                                                       break;
                                                               }
                                                           }
                                                       };
    /**
     * Opens the map detail screen for the tapped location. The row's view tag holds the location's
     * index in appHelper, and rows without an Integer tag are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                                                             public void onItemClick(
                                                                     AdapterView<?> parent,
                                                                     View view, int position,
                                                                     long id) {
                                                                 // 点击行程中某个地方的详情
                                                                 Object tag = view.getTag();
                                                                 int index = tag instanceof Integer ? (Integer) tag : -1;
                                                                 if (index > -1) {
                                                                     Intent intent = new Intent(
                                                                             LocationListActivity.this,
                                                                             LocationDetailMapActivity.class);
                                                                     intent.putExtra(
                                                                             "location_entity",
                                                                             BrinenexApplication.appHelper
                                                                                     .getLocationAt(index));
                                                                     startActivity(intent);
                                                                     overridePendingTransition(
                                                                             R.anim.slide_in_bottom,
                                                                             0);
                                                                 }
                                                             }
                                                         };
}
