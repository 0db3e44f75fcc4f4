/*
 * Shows a list of places for one plan and lets the user pick several of them to add to a day of
 * that plan. onCreate reads the plan id, loads the plan's destinations and the user's custom POIs,
 * and binds an adapter over displayItems and selectedPositions; refreshData then asks LocationApi
 * for places near the current destination, using the category filter, the sort choice and the
 * device position. Three tabs open dropdown popups for destination, category and sort, and picking
 * a new value in any of them fetches again. Search mode swaps the action bar view and sends
 * keyword searches; mergeSearchResults appends matching custom POIs to a result list, and a footer
 * offers to create a custom POI when no exact name match exists. Tapping a row toggles the place
 * in selectedLocations, keyed by Location, and in selectedPositions, keyed by row index. The
 * bottom text opens a day picker, and its result gives each chosen place an id and a day slot,
 * writes it, and finishes with that day index.
 */
package com.jalrarex.brinenex.activity.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.location.LocationSearchAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.application.listener.PlanChangeListener;
import com.jalrarex.brinenex.connection.LocationApi;
import com.jalrarex.brinenex.db.DbHelper;
import com.jalrarex.brinenex.event.EventObserver;
import com.jalrarex.brinenex.event.center.EventCenter;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.vo.LatLng;
import com.jalrarex.brinenex.model.vo.LocationItem;
import com.jalrarex.brinenex.service.LocationWriter;
import com.jalrarex.brinenex.service.PoiConverter;
import com.jalrarex.brinenex.util.DisplayUtil;
import com.jalrarex.brinenex.util.LogUtil;
import com.jalrarex.brinenex.util.NetworkUtil;
import com.jalrarex.brinenex.util.StringUtil;
import com.jalrarex.brinenex.view.TitleSearchView;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationListAddActivity extends BaseActivity {

    private final String logTag = LocationListAddActivity.class.getSimpleName();

    /**
     * True while the search title bar is active. It picks the action bar view and the options
     * menu, decides what a shade click or the back key does, and gates onSearch.
     */
    boolean isSearching = false;

    ListView searchList;

    TextView emptyView;

    /**
     * List footer offering to create a custom POI named after the search keyword. It is visible
     * only after a search whose keyword matches no custom POI name exactly.
     */
    private View createPoiFooter;

    private TextView createPoiText;

    private View loadingFooter;

    TextView netErrorTip;

    ProgressBar progressBar;

    /**
     * Built in setupAdapter from displayItems and selectedPositions. After that, both collections
     * are only changed in place (clear, addAll, put, remove) and then notifyDataSetChanged is
     * called.
     */
    LocationSearchAdapter adapter;

    /**
     * Elements are LocationItem. A row's index here is the key used in selectedPositions.
     */
    List displayItems = new ArrayList();  // 地点搜索列表中，展示的地点列表

    /**
     * Elements are Location, in the order the user picked them. That order decides the ids and
     * seqofday values assigned in onActivityResult, and the list can hold places not currently
     * shown.
     */
    List selectedLocations = new ArrayList();     // 选择了的地点列表

    /**
     * CustomPoi objects of the current user. They are loaded in loadPlanDestinations and appended
     * by createCustomPoi, so a new POI is found by later searches.
     */
    private List customPois = new ArrayList();

    /**
     * Set from a copy of the user helper's position in setupAdapter and replaced in
     * onAddressChanged. It stays null if no position was ever known, and it is passed as-is to
     * both API calls.
     */
    LatLng currentLocation = null;  // 当前地点的经纬度，用于定位

    /**
     * Sent with every destination fetch and shown on the second tab. Picking a category replaces
     * it with one of the common_* string resources.
     */
    String categoryFilter = "景点"; // 搜索地点的类型过滤。

    /**
     * Only shown on the third tab. The sort reaches the server as the isOrderByDistance flag,
     * which is true only when the distance option is picked.
     */
    String sortMode = "热门排序";   // 搜索地点的排序方式。

    /**
     * PlanDestination rows whose plan_id equals planId. They are laid out three per row in the
     * first tab's popup.
     */
    List planDestinations;

    /**
     * Comes from the "plan_id" extra (0 if missing), or from saved state after recreation.
     */
    Integer planId;

    /**
     * The first entry of planDestinations at start, or null when the plan has none; in that case
     * the first tab shows an empty label.
     */
    PlanDestination currentDestination = null;

    private TextView addShowView;

    LocationWriter planLocationHelper = new LocationWriter();

    private PoiConverter poiConverter = new PoiConverter();

    /**
     * At most one of the three tab flags is true: each expandTab method sets its own flag and
     * clears the other two. A tab click opens the popup when its flag is false and closes it when
     * true.
     */
    private boolean tabOneExpanded;

    private boolean tabTwoExpanded;

    private boolean tabThreeExpanded;

    /**
     * The one dropdown currently on screen. Any previous popup is dismissed before a new one
     * replaces it, and resetTabState dismisses it too.
     */
    private PopupWindow dropdownPopup;

    /**
     * Last non-empty keyword given to searchOnline. createCustomPoi uses it as the new POI's name,
     * and cancel or back resets it to "".
     */
    String searchKeyword = "";

    /**
     * Maps row index to the same index for each displayed row whose Location is in
     * selectedLocations; only the keys are tested. For example, if rows 0 and 3 are picked the map
     * is {0=0, 3=3}. It is rebuilt whenever displayItems is replaced, because indexes from the old
     * list are meaningless for the new one.
     */
    @SuppressLint("UseSparseArrays")
    Map selectedPositions = new HashMap();

    LocationPicker searchResultCallback;

    private TitleSearchView titleSearchView;

    /**
     * Handle of the outstanding destination fetch. It is cancelled before a new fetch and in
     * onDestroy, so at most one such request is live.
     */
    RequestHandle destinationRequest;

    /**
     * Handle of the outstanding keyword search, managed the same way as destinationRequest.
     */
    RequestHandle searchRequest;

    private LinearLayout contentLayout;

    /**
     * Overlay behind popups and search. A click on it leaves search mode or closes the open tab.
     */
    private View shadeBg;

    /**
     * Its height is how far contentLayout moves when search mode starts or ends.
     */
    private LinearLayout titleLayout2;

    private RelativeLayout tabOneLayout;
    private RelativeLayout tabTwoLayout;
    private RelativeLayout tabThreeLayout;

    private TextView tabOneText;
    private TextView tabTwoText;
    private TextView tabThreeText;

    private ImageView tabOneIcon;
    private ImageView tabTwoIcon;
    private ImageView tabThreeIcon;

    private View dividerOne;
    private View dividerTwo;

    private View tabOneBottom;
    private View tabTwoBottom;
    private View tabThreeBottom;

    /**
     * Every dropdown popup is shown below this view.
     */
    private LinearLayout anchorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_list_add_activity);

        Intent intent = getIntent();

        // The default of 0 is used when the caller passed no plan id.
        planId = intent.getIntExtra("plan_id", 0);

        // After recreation the saved id wins over the intent extra and is pushed back into
        // appHelper.
        if (savedInstanceState != null) {
            planId = savedInstanceState
                    .getInt("plan_id");
            BrinenexApplication.appHelper
                    .setCurrentPlanId(planId);
        }

        // Order matters here. initActionBar finds the views; loadPlanDestinations sets
        // currentDestination; setupAdapter then needs both, because it ends with the first
        // refreshData.
        initActionBar();

        loadPlanDestinations();

        setupAdapter();

        setTitle(R.string.location_list_add_location);

        // When LOCATION_ADD_CHANGED arrives, locationAddListener finishes this screen with the day
        // index it carries. applicationListener keeps currentLocation up to date.
        EventCenter.register(locationAddListener);
        BrinenexApplication.userHelper.addPlanChangeListener(applicationListener);
        BrinenexApplication.userHelper.addUserChangeListener(this);
    }

    private void initActionBar() {
        titleSearchView = new TitleSearchView(this);
        titleSearchView.setTextColor(getResources().getColor(R.color.common_black));
        titleSearchView.setSearchCallBack(searchCallback);

        contentLayout = (LinearLayout) findViewById(R.id.location_add_content_layout);

        shadeBg = findViewById(R.id.location_add_shade_bg);
        shadeBg.setOnClickListener(clickListener);

        titleLayout2 = (LinearLayout) findViewById(R.id.search_title_layout);

        tabOneLayout = (RelativeLayout) findViewById(R.id.search_tab_one_layout);
        tabTwoLayout = (RelativeLayout) findViewById(R.id.search_tab_two_layout);
        tabThreeLayout = (RelativeLayout) findViewById(R.id.search_tab_three_layout);

        tabOneBottom = findViewById(R.id.search_tab_one_bottom);
        tabTwoBottom = findViewById(R.id.search_tab_two_bottom);
        tabThreeBottom = findViewById(R.id.search_tab_three_bottom);

        dividerOne = findViewById(R.id.search_tab_divider_one);
        dividerTwo = findViewById(R.id.search_tab_divider_two);

        tabOneIcon = (ImageView) findViewById(R.id.search_tab_one_expand_icon);
        tabTwoIcon = (ImageView) findViewById(R.id.search_tab_two_expand_icon);
        tabThreeIcon = (ImageView) findViewById(R.id.search_tab_three_expand_icon);

        tabOneText = (TextView) findViewById(R.id.search_tab_one);
        tabTwoText = (TextView) findViewById(R.id.search_tab_two);
        tabThreeText = (TextView) findViewById(R.id.search_tab_three);

        anchorView = (LinearLayout) findViewById(R.id.location_add_anchor_view);

        searchList = (ListView) findViewById(R.id.location_search_list_view);

        loadingFooter = View.inflate(this, R.layout.view_footer, null);

        createPoiFooter = View.inflate(this, R.layout.location_list_add_activity_footer, null);

        createPoiText = (TextView) createPoiFooter.findViewById(R.id.location_list_add_create_poi_tv);

        createPoiText.setOnClickListener(clickListener);

        // Both footers are added here, before setupAdapter sets the adapter. The create-POI footer
        // starts hidden and is shown only by search results.
        searchList.addFooterView(createPoiFooter);

        searchList.addFooterView(loadingFooter);

        hideCreatePoiFooter();

        emptyView = (TextView) findViewById(R.id.location_search_list_emptyview);

        addShowView = (TextView) findViewById(R.id.search_result_add_show);

        tabOneLayout.setOnClickListener(clickListener);
        tabTwoLayout.setOnClickListener(clickListener);
        tabThreeLayout.setOnClickListener(clickListener);
        addShowView.setOnClickListener(clickListener);

        searchList.setOnItemClickListener(listItemClickListener);

        netErrorTip = (TextView) findViewById(R.id.location_list_net_error_tip);
        netErrorTip.setOnClickListener(clickListener);

        progressBar = (ProgressBar) findViewById(R.id.location_list_progressbar);
    }

    /**
     * Handles the search title bar. Cancel leaves search mode and reloads the destination list;
     * onSearch sends a query only while isSearching is true.
     */
    private TitleSearchView.SearchCallback searchCallback = new TitleSearchView.SearchCallback() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_search_icon:
                    break;
                case R.id.title_search_text:
                    break;
                // Clearing the text only makes the list visible again and keeps the current
                // results.
                case R.id.title_search_clear:
                    searchList.setVisibility(View.VISIBLE);
                    break;
                case R.id.title_search_cancel:
                    // Cancel has the same effect as pressing back during a search.
                    isSearching = false;
                    searchKeyword = "";
                    exitSearchMode();
                    refreshData(false);
                    break;
            }
        }

        @Override
        public void onSearch(String word, String searchTitle) {
            if (isSearching) {
                searchOnline(word);
                // The progress bar is shown under the same conditions in which searchOnline sends
                // a request: a non-empty word and a network.
                if (!StringUtil.isEmpty(word) && NetworkUtil.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onEnterSearch() {

        }

        @Override
        public void onExitSearch() {

        }

        @Override
        public void onKeyBoardDismiss() {

        }
    };

    /**
     * Chooses the action bar custom view from isSearching. Outside search it is the title layout
     * at wrap-content width; during search it is the search view at full width. Callers set the
     * flag before calling this.
     */
    private void addActionBarBackground() {
        if (!isSearching) {
            getActionBarCompat().setCustomView(titleLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
        } else {
            getActionBarCompat().setCustomView(titleSearchView.getView(), new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    private void loadPlanDestinations() {
        // The list is used below without a null check, so queryList is expected to return a list,
        // possibly empty.
        planDestinations = new DbHelper().queryList(PlanDestination.class, "plan_id", planId);
        if (planDestinations.size() > 0) {
            currentDestination = (PlanDestination) planDestinations.get(0);
        }

        // Loaded for the current user so that search results can include that user's own POIs.
        customPois = poiConverter.loadCustomPois(BrinenexApplication.currentUser);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so that planId survives recreation.
        outState.putInt("plan_id", planId);
    }

    /**
     * Stores the keyword and sends a server search, cancelling any earlier one first. Without a
     * network nothing is sent and no error tip appears. An empty keyword sends nothing, keeps the
     * old keyword and only shows the shade.
     */
    private void searchOnline(String searchKeyword) {
        LogUtil.debug(logTag, "searchLocationFromServer: " + searchKeyword);

        if (!StringUtil.isEmpty(searchKeyword)) {
            this.searchKeyword = searchKeyword;

            isSearching = true;

            if (searchRequest != null) {
                searchRequest.cancel(true);
                searchRequest = null;
            }

            if (NetworkUtil.isNetworkAvailable()) {
                searchRequest = LocationApi.searchLocations
                        (currentDestination,
                                currentLocation,
                                this.searchKeyword,
                                new SearchResponseHandler(this));
            }

        } else {
            showShade();
        }
    }

    @SuppressLint("UseSparseArrays")
    private void mergeSearchResults(String query, List onLineLocations) {
        List localCustomPoiLocations = filterLocalPois(query);

        if (localCustomPoiLocations.size() > 0) {
            onLineLocations.addAll(localCustomPoiLocations);
        }

        displayItems.clear();
        displayItems.addAll(onLineLocations);

        selectedPositions.clear();
        Map map = buildPositionMap(displayItems);
        selectedPositions.putAll(map);
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("UseSparseArrays")
    private void addPoiToSelection(CustomPoi customPoi) {
        List list = new ArrayList();

        if (customPoi != null) {
            Location customPoiLocation = poiConverter.toLocation(customPoi);

            LocationItem locationItem = new LocationItem();
            locationItem.location = customPoiLocation;

            list.add(locationItem);

            displayItems.clear();
            displayItems.addAll(list);

            // Guards against adding the same place twice when the POI is created again under a
            // name already picked.
            if (!selectedLocations.contains(customPoiLocation)) {
                selectedLocations.add(customPoiLocation);
                updateSelectedText();
            }

            // 刷新地点列表选择状态
            selectedPositions.clear();
            Map map = new HashMap();
            map.put(0, 0);
            selectedPositions.putAll(map);

            hideCreatePoiFooter();

            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("UseSparseArrays")
    private Map buildPositionMap(List list) {
        Map map = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            LocationItem location = (LocationItem) list.get(i);
            if (selectedLocations.contains(location.location)) {
                map.put(i, i);
            }
        }

        return map;
    }

    /**
     * Returns a LocationItem, with distance 0, for each custom POI whose trimmed name contains the
     * trimmed keyword. It also toggles the create footer: hidden if some name equals the keyword
     * exactly, shown otherwise. For example, the keyword "lake" and a POI named "West lake" gives
     * one item and a visible footer; a POI named "lake" would hide the footer.
     */
    private List filterLocalPois(String searchKeyword) {

        List list = new ArrayList();

        boolean match = false;

        for (Object obj : customPois) {
            CustomPoi customPoi = (CustomPoi) obj;

            if (!StringUtil.isEmpty(customPoi.name)) {
                if (customPoi.name.trim().contains(searchKeyword.trim())) {
                    if (customPoi.name.trim().equals(searchKeyword.trim())) {
                        match = true;
                    }

                    LocationItem locationItem = new LocationItem();
                    locationItem.distance = 0;
                    locationItem.location = poiConverter.toLocation(customPoi);

                    list.add(locationItem);
                }
            }
        }

        if (match) {
            hideCreatePoiFooter();
        } else {
            showCreatePoiFooter();
        }

        return list;
    }

    private void addCustomPoi(CustomPoi customPoi) {
        customPois.add(customPoi);
    }

    LocationPicker.LocationClickListener locationListener = new LocationPicker.LocationClickListener() {
        @Override
        public void onClicked(Location location) {
            hideShade();
        }
    };

    /**
     * Zero margins let the shade cover the whole frame, search bar area included. The tab popups
     * only change its visibility, so they reuse whatever params were set last.
     */
    private void showShade() {
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        shadeBg.setLayoutParams(params);

        shadeBg.setVisibility(View.VISIBLE);
    }

    final void hideShade() {

        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Leaves a top strip of 48dp plus 1 px uncovered, so a shade shown later by a tab popup
        // starts below that strip.
        params.setMargins(0, DisplayUtil.dipToPx(48) + 1, 0, 0);
        shadeBg.setLayoutParams(params);
        shadeBg.setVisibility(View.GONE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every invalidateOptionsMenu call and is inflated only outside
        // search mode, which is how the search menu item disappears during search.
        menu.clear();
        if (!isSearching) {
            getMenuInflater().inflate(R.menu.location_list_add_menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.location_add_search_menu: {
                enterSearchMode();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the normal title. The flag is cleared before addActionBarBackground so that the
     * title layout is chosen, and invalidateOptionsMenu brings the menu back. It does not fetch
     * again: a shade click keeps the search results on screen, while cancel and back call
     * refreshData afterwards.
     */
    final void exitSearchMode() {
        titleSearchView.clearText();

        // 隐藏软键盘
        titleSearchView.hideKeyboard();

        isSearching = false;
        slideSearchTitleIn();
        addActionBarBackground();
        hideShade();
        hideCreatePoiFooter();
        invalidateOptionsMenu();
    }

    /**
     * Closes any popup and tab, slides the tab bar away, and swaps in the search view. showShade
     * must come after resetTabState, because resetTabState sets the shade to GONE.
     */
    private void enterSearchMode() {
        if (dropdownPopup != null) {
            dropdownPopup.dismiss();
        }

        isSearching = true;
        resetTabState();
        slideSearchTitleOut();
        addActionBarBackground();
        invalidateOptionsMenu();
        showShade();
        titleSearchView.getFocus();
    }

    @Override
    public void onBackPressed() {
        // During search, back leaves search mode and reloads the normal list instead of closing
        // the screen.
        if (isSearching) {
            isSearching = false;
            searchKeyword = "";
            exitSearchMode();
            refreshData(false);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("UseSparseArrays")
    private void setupAdapter() {

        // lat and lng are copied into a new LatLng rather than keeping the helper's object. If no
        // position is known yet, currentLocation stays null.
        if (BrinenexApplication.userHelper != null) {
            LatLng latLng = BrinenexApplication.userHelper.getCurrentLatLng();
            if (latLng != null) {
                currentLocation = new LatLng();
                currentLocation.lat = latLng.lat;
                currentLocation.lng = latLng.lng;
            }
        }

        adapter = new LocationSearchAdapter(this, displayItems, selectedPositions);
        adapter.setItemClickListener(adapterClickCallback);
        searchList.setAdapter(adapter);

        // First fetch for the initial destination, category and sort.
        refreshData(false);
    }

    @SuppressLint("UseSparseArrays")
    private void refreshData(boolean isOrderByDistance) {
        LogUtil.info(logTag, "notifyDataChanged: isOrderByDistance = " + isOrderByDistance);

        resetTabState();

        tabOneText.setText(currentDestination != null ? currentDestination.name : "");
        tabTwoText.setText(categoryFilter);
        tabThreeText.setText(sortMode);

        netErrorTip.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);

        if (NetworkUtil.isNetworkAvailable()) {
            if (destinationRequest != null) {
                destinationRequest.cancel(true);
                destinationRequest = null;
            }

            destinationRequest = LocationApi.fetchDestinationLocations
                    (categoryFilter, currentDestination, currentLocation, isOrderByDistance, new DestinationResponseHandler(LocationListAddActivity.this));
        } else {
            netErrorTip.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            searchList.setVisibility(View.GONE);
        }
    }

    final void updateCreatePoiVisibility(String searchKeyword) {
        boolean exist = false;

        if (!(searchKeyword == null || "".equals(searchKeyword))) {
            if (customPois != null) {
                for (Object obj : customPois) {
                    CustomPoi customPoi = (CustomPoi) obj;
                    if (customPoi.name.trim().equals(searchKeyword.trim())) {
                        exist = true;
                        break;
                    }
                }
            } else {
                exist = true;
            }
        } else {
            exist = true;
        }

        if (exist) {
            createPoiFooter.setVisibility(View.GONE);
        } else {
            createPoiFooter.setVisibility(View.VISIBLE);
        }

    }

    private void hideCreatePoiFooter() {
        createPoiFooter.setVisibility(View.GONE);
    }

    private void showCreatePoiFooter() {
        createPoiFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing for a null or blank keyword. Otherwise it saves a POI named after the keyword
     * for the current user, adds it to customPois so later searches find it, and shows it alone as
     * picked.
     */
    final void createCustomPoi() {
        if (!(searchKeyword == null || "".equals(searchKeyword.trim()))) {

            CustomPoi customPoi = new CustomPoi();
            customPoi.name = searchKeyword;

            poiConverter.saveCustomPoi(customPoi, BrinenexApplication.currentUser);

            addCustomPoi(customPoi);

            addPoiToSelection(customPoi);
        }
    }

    /**
     * Builds the bottom text from all picked names joined with "、"; the loop leaves one trailing
     * separator, which deleteCharAt removes. For example, picking "Museum" and "Park" gives "添加
     * Museum、Park". With no picks the text is "" and the view is cleared.
     */
    final void updateSelectedText() {
        StringBuilder sb = new StringBuilder();
        for (Object obj : selectedLocations) {
            Location location = (Location) obj;
            sb.append(location.getName() + "、");
        }

        String content = "";

        if (selectedLocations.size() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            content = "添加 " + sb.toString();
        }

        // The text is measured at an 18dp size against the screen width minus 18dp on each side.
        // If it is wider, the count suffix is appended to the full text; with 5 picks that suffix
        // is "等5个地点".
        float realTextWidth = DisplayUtil.measureText(content, DisplayUtil.dipToPx(18));

        if (realTextWidth > DisplayUtil.getScreenWidth() - 2 * DisplayUtil.dipToPx(18)) {
            content = content + "等" + selectedLocations.size() + "个地点";
        }

        addShowView.setText(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // -1 means the picker returned no day; in that case nothing is written and the
                    // screen stays open.
                    int whichday = intent.getIntExtra("add_location_to_day", -1);
                    if (whichday > -1) {
                        // Each selected location gets a new id and a slot at the end of the chosen
                        // day. For example, with 12 the largest stored id, 4 already on the day and
                        // 2 selected, the ids are 13 and 14 and seqofday is 4 and 5. The day index
                        // must be valid for getDayItems().
                        int indexBase = new DbHelper().getMaxId(Location.class) + 1;

                        int seqOfDay = ((List) BrinenexApplication.appHelper.getDayItems().get(whichday)).size();

                        // If no plan row exists for planId, the locations are not written. They
                        // are still numbered and added to the day items.
                        Plan plan = (Plan) new DbHelper().queryById(Plan.class, planId);

                        for (int i = 0; i < selectedLocations.size(); i++) {
                            Location location = (Location) selectedLocations.get(i);
                            location.seqofday = seqOfDay + i;
                            location.whichday = whichday;
                            location.plan_id = planId;
                            location.useradd = 0;
                            location.id = indexBase + i;

                            if (plan != null) {
                                planLocationHelper.writeLocation(location, plan);
                            }
                        }

                        ((List) BrinenexApplication.appHelper.getDayItems().get(whichday)).addAll(selectedLocations);


                        // Passes the chosen day index back to the caller with RESULT_OK.
                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("add_location_to_day", whichday);

                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
                case 1:
                    // requestCode 1 with RESULT_OK closes this screen, also with RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();

                default:
                    break;
            }
        }
    }

    /**
     * Toggles the destination dropdown. Its height is one 48dp row per three destinations, rounded
     * up: 7 destinations give 7/3 = 2 with remainder 1, so 3 rows and 144dp. The shade is made
     * visible with its current params.
     */
    final void showDayPopup() {

        if (!tabOneExpanded) {
            if (dropdownPopup != null) {
                dropdownPopup.dismiss();
            }
            int rowCount = planDestinations.size() / 3;

            int remCount = planDestinations.size() % 3;

            if (remCount > 0) {
                rowCount = rowCount + 1;
            }

            dropdownPopup = new PopupWindow(buildDayPopupView(), getResources().getDisplayMetrics().widthPixels, rowCount * DisplayUtil.dipToPx(48));
            dropdownPopup.setBackgroundDrawable(null);
            dropdownPopup.showAsDropDown(anchorView, 0, 0);

            expandTabOne();

            shadeBg.setVisibility(View.VISIBLE);
        } else {
            closeTabOne();
        }
    }

    /**
     * Toggles the category dropdown, which is one 48dp row plus 1 px high. It opens only when this
     * tab is not already expanded.
     */
    final void showCategoryPopup() {

        if (!tabTwoExpanded) {
            if (dropdownPopup != null) {
                dropdownPopup.dismiss();
            }

            dropdownPopup = new PopupWindow(buildCategoryView(), getResources().getDisplayMetrics().widthPixels, DisplayUtil.dipToPx(48) + 1);
            dropdownPopup.setBackgroundDrawable(null);
            dropdownPopup.showAsDropDown(anchorView, 0, 0);

            expandTabTwo();

            shadeBg.setVisibility(View.VISIBLE);
        } else {
            closeTabTwo();
        }
    }

    /**
     * Toggles the sort dropdown, built and sized the same way as the category dropdown.
     */
    final void showSortPopup() {

        if (!tabThreeExpanded) {
            if (dropdownPopup != null) {
                dropdownPopup.dismiss();
            }

            dropdownPopup = new PopupWindow(buildSortView(), getResources().getDisplayMetrics().widthPixels, DisplayUtil.dipToPx(48) + 1);
            dropdownPopup.setBackgroundDrawable(null);
            dropdownPopup.showAsDropDown(anchorView, 0, 0);

            expandTabThree();

            shadeBg.setVisibility(View.VISIBLE);
        } else {
            closeTabThree();
        }
    }

    /**
     * Marks tab one as open: its bottom line is hidden, and dividerOne is made full height and
     * green while dividerTwo stays short and grey. The flags are set last, because
     * animateTabOneIcon reads their old values.
     */
    private void expandTabOne() {
        animateTabOneIcon();

        tabOneBottom.setVisibility(View.INVISIBLE);
        tabTwoBottom.setVisibility(View.VISIBLE);
        tabThreeBottom.setVisibility(View.VISIBLE);

        dividerOne.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        dividerOne.setBackgroundColor(getResources().getColor(R.color.common_green));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, DisplayUtil.dipToPx(36));
        params.gravity = Gravity.CENTER_VERTICAL;
        dividerTwo.setLayoutParams(params);
        dividerTwo.setBackgroundColor(getResources().getColor(R.color.common_divider));

        tabOneExpanded = true;
        tabTwoExpanded = false;
        tabThreeExpanded = false;
    }

    /**
     * Before turning this tab's icon, the icon of whichever other tab was expanded is reset, using
     * the flags as they were before expandTabOne overwrites them.
     */
    private void animateTabOneIcon() {
        if (tabTwoExpanded) {
            resetTabTwoIcon();
        }
        if (tabThreeExpanded) {
            resetTabThreeIcon();
        }

        com.c.a.k.a(tabOneIcon, "rotation", new float[]{0f, 180f}).b(300L).a();
    }

    /**
     * The icon is reset first, which clears the flag. The reset inside resetTabState then sees
     * false and does not turn the icon a second time.
     */
    private void closeTabOne() {
        resetTabOneIcon();

        resetTabState();
    }

    /**
     * Guarded by the flag so that the icon is turned back only once per opening; the flag is
     * cleared as well.
     */
    private void resetTabOneIcon() {
        if (tabOneExpanded) {
            com.c.a.k.a(tabOneIcon, "rotation", new float[]{180f, 360f}).b(300L).a();
            tabOneExpanded = false;
        }
    }

    /**
     * Same as expandTabOne for the middle tab. Both dividers are full height and green, because
     * both border the open tab.
     */
    private void expandTabTwo() {
        animateTabTwoIcon();

        tabOneBottom.setVisibility(View.VISIBLE);
        tabTwoBottom.setVisibility(View.INVISIBLE);
        tabThreeBottom.setVisibility(View.VISIBLE);

        dividerOne.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        dividerOne.setBackgroundColor(getResources().getColor(R.color.common_green));
        dividerTwo.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        dividerTwo.setBackgroundColor(getResources().getColor(R.color.common_green));

        tabOneExpanded = false;
        tabTwoExpanded = true;
        tabThreeExpanded = false;
    }

    private void animateTabTwoIcon() {
        if (tabOneExpanded) {
            resetTabOneIcon();
        }
        if (tabThreeExpanded) {
            resetTabThreeIcon();
        }

        com.c.a.k.a(tabTwoIcon, "rotation", new float[]{0f, 180f}).b(300L).a();
    }

    private void closeTabTwo() {
        resetTabTwoIcon();
        resetTabState();
    }

    private void resetTabTwoIcon() {
        if (tabTwoExpanded) {
            com.c.a.k.a(tabTwoIcon, "rotation", new float[]{180f, 360f}).b(300L).a();
            tabTwoExpanded = false;
        }
    }

    /**
     * Same as expandTabOne for the last tab: dividerTwo borders it and is full height and green,
     * while dividerOne goes back to short and grey.
     */
    private void expandTabThree() {
        animateTabThreeIcon();

        tabOneBottom.setVisibility(View.VISIBLE);
        tabTwoBottom.setVisibility(View.VISIBLE);
        tabThreeBottom.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, DisplayUtil.dipToPx(36));
        params.gravity = Gravity.CENTER_VERTICAL;
        dividerOne.setLayoutParams(params);
        dividerOne.setBackgroundColor(getResources().getColor(R.color.common_divider));
        dividerTwo.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        dividerTwo.setBackgroundColor(getResources().getColor(R.color.common_green));

        tabOneExpanded = false;
        tabTwoExpanded = false;
        tabThreeExpanded = true;
    }

    private void animateTabThreeIcon() {
        if (tabTwoExpanded) {
            resetTabTwoIcon();
        }
        if (tabOneExpanded) {
            resetTabOneIcon();
        }

        com.c.a.k.a(tabThreeIcon, "rotation", new float[]{0f, 180f}).b(300L).a();
    }

    private void closeTabThree() {
        resetTabThreeIcon();
        resetTabState();
    }

    private void resetTabThreeIcon() {
        if (tabThreeExpanded) {
            com.c.a.k.a(tabThreeIcon, "rotation", new float[]{180f, 360f}).b(300L).a();
            tabThreeExpanded = false;
        }
    }

    /**
     * Returns the tab bar to the closed state: all bottom lines shown, any turned icon reset, both
     * dividers short and grey. It also dismisses the popup and hides the shade. refreshData calls
     * it, so choosing any option closes the dropdown. Both dividers share one params object.
     */
    final void resetTabState() {
        tabOneBottom.setVisibility(View.VISIBLE);
        tabTwoBottom.setVisibility(View.VISIBLE);
        tabThreeBottom.setVisibility(View.VISIBLE);

        resetTabOneIcon();
        resetTabTwoIcon();
        resetTabThreeIcon();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, DisplayUtil.dipToPx(36));
        params.gravity = Gravity.CENTER_VERTICAL;
        dividerOne.setLayoutParams(params);
        dividerOne.setBackgroundColor(getResources().getColor(R.color.common_divider));
        dividerTwo.setLayoutParams(params);
        dividerTwo.setBackgroundColor(getResources().getColor(R.color.common_divider));

        if (dropdownPopup != null) {
            dropdownPopup.dismiss();
        }
        shadeBg.setVisibility(View.GONE);
    }

    /**
     * Lays destinations out three per row, each row 48dp high, followed by a 1 px green line. Each
     * cell is tagged with its index in planDestinations and coloured green when its name equals
     * the current destination's name. For example, 5 destinations give rows [0, 1, 2] and [3, 4];
     * the second row has two cells of weight 1, so they split the width.
     */
    private View buildDayPopupView() {
        LinearLayout container = new LinearLayout(this);

        container.setBackgroundColor(getResources().getColor(R.color.common_white));

        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        container.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < planDestinations.size(); i += 3) {
            LinearLayout rowContainer = new LinearLayout(this);
            rowContainer.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dipToPx(48)
                    )
            );
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);

            TextView dayOne = new TextView(this);
            dayOne.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f));
            dayOne.setGravity(Gravity.CENTER);
            // currentDestination is set whenever planDestinations is non-empty, and this loop body
            // only runs in that case.
            if (currentDestination.name.equals(
                    ((PlanDestination) planDestinations.get(i)).name)) {
                dayOne.setTextColor(getResources().getColor(R.color.common_green));
            }
            dayOne.setText(((PlanDestination) planDestinations.get(i)).name);
            dayOne.setTag(i);
            dayOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectDestination(view);
                }
            });
            rowContainer.addView(dayOne);

            if (i + 1 < planDestinations.size()) {
                TextView dayTwo = new TextView(this);
                dayTwo.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f));
                dayTwo.setGravity(Gravity.CENTER);
                dayTwo.setText(((PlanDestination) planDestinations.get(i + 1)).name);
                if (currentDestination.name.equals(
                        ((PlanDestination) planDestinations.get(i + 1)).name)) {
                    dayTwo.setTextColor(getResources().getColor(R.color.common_green));
                }
                dayTwo.setTag(i + 1);
                dayTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectDestination(view);
                    }
                });
                rowContainer.addView(dayTwo);
            }

            if (i + 2 < planDestinations.size()) {
                TextView dayThree = new TextView(this);
                dayThree.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f));
                dayThree.setGravity(Gravity.CENTER);
                if (currentDestination.name.equals(
                        ((PlanDestination) planDestinations.get(i + 2)).name)) {
                    dayThree.setTextColor(getResources().getColor(R.color.common_green));
                }
                dayThree.setText(((PlanDestination) planDestinations.get(i + 2)).name);
                dayThree.setTag(i + 2);
                dayThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectDestination(view);
                    }
                });
                rowContainer.addView(dayThree);
            }

            container.addView(rowContainer);
        }

        View bottomLine = new View(this);

        bottomLine.setBackgroundColor(getResources().getColor(R.color.common_green));

        LinearLayout.LayoutParams bottomLineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );

        bottomLine.setLayoutParams(bottomLineParams);

        container.addView(bottomLine);

        return container;
    }

    // 切换当前目的地；点中已选目的地时只收起下拉框
    private void selectDestination(View view) {
        // Destinations are compared by name, so two destinations sharing a name count as the same
        // one. The tag holds the cell's index, set in buildDayPopupView.
        if (!currentDestination.name.equals(((PlanDestination) planDestinations.get((int) view.getTag()))
                .name)) {
            currentDestination = ((PlanDestination) planDestinations.get((int) view.getTag()));
            refreshData(false);
        } else {
            resetTabState();
        }
    }

    /**
     * Inflates the four category options and highlights the active one with green text and a
     * selected icon. Choosing a different category stores it and fetches again, which also closes
     * the popup; choosing the active one only closes the popup.
     */
    private View buildCategoryView() {
        View categoryView = LayoutInflater.from(this).inflate(R.layout.search_tab_two_view, null);

        LinearLayout sightLayout = (LinearLayout) categoryView.findViewById(R.id.search_tab_two_layout_sight);
        TextView sightText = (TextView) categoryView.findViewById(R.id.search_tab_two_sight);
        if (categoryFilter.equals(getString(R.string.common_sight))) {
            sightText.setTextColor(getResources().getColor(R.color.common_green));
            Drawable iconDrawable = getResources().getDrawable(R.drawable.location_sort_sight_selected);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its intrinsic minimum size.
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            sightText.setCompoundDrawables(iconDrawable, null, null, null);
        }
        sightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!categoryFilter.equals(getString(R.string.common_sight))) {
                    categoryFilter = getString(R.string.common_sight);
                    refreshData(false);
                } else {
                    resetTabState();
                }
            }
        });


        LinearLayout foodLayout = (LinearLayout) categoryView.findViewById(R.id.search_tab_two_layout_food);
        TextView foodText = (TextView) categoryView.findViewById(R.id.search_tab_two_food);
        if (categoryFilter.equals(getString(R.string.common_food))) {
            foodText.setTextColor(getResources().getColor(R.color.common_green));
            Drawable iconDrawable = getResources().getDrawable(R.drawable.location_sort_food_selected);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            foodText.setCompoundDrawables(iconDrawable, null, null, null);
        }
        foodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!categoryFilter.equals(getString(R.string.common_food))) {
                    categoryFilter = getString(R.string.common_food);
                    refreshData(false);
                } else {
                    resetTabState();
                }
            }
        });

        LinearLayout hotelLayout = (LinearLayout) categoryView.findViewById(R.id.search_tab_two_layout_hotel);
        TextView hotelText = (TextView) categoryView.findViewById(R.id.search_tab_two_live);
        if (categoryFilter.equals(getString(R.string.common_hotel))) {
            hotelText.setTextColor(getResources().getColor(R.color.common_green));
            Drawable iconDrawable = getResources().getDrawable(R.drawable.location_sort_hotel_selected);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            hotelText.setCompoundDrawables(iconDrawable, null, null, null);
        }
        hotelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!categoryFilter.equals(getString(R.string.common_hotel))) {
                    categoryFilter = getString(R.string.common_hotel);
                    refreshData(false);
                } else {
                    resetTabState();
                }
            }
        });

        LinearLayout otherLayout = (LinearLayout) categoryView.findViewById(R.id.search_tab_two_layout_more);
        TextView otherText = (TextView) categoryView.findViewById(R.id.search_tab_two_other);
        if (categoryFilter.equals(getString(R.string.common_more))) {
            otherText.setTextColor(getResources().getColor(R.color.common_green));
            Drawable iconDrawable = getResources().getDrawable(R.drawable.location_sort_more_selected);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            otherText.setCompoundDrawables(iconDrawable, null, null, null);
        }
        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!categoryFilter.equals(getString(R.string.common_more))) {
                    categoryFilter = getString(R.string.common_more);
                    refreshData(false);
                } else {
                    resetTabState();
                }
            }
        });

        return categoryView;
    }

    /**
     * Same pattern as buildCategoryView for the two sort options. Only the distance option fetches
     * with isOrderByDistance true.
     */
    private View buildSortView() {
        View sortView = LayoutInflater.from(this).inflate(R.layout.search_tab_three_view, null);

        LinearLayout hotLayout = (LinearLayout) sortView.findViewById(R.id.search_tab_three_layout_hot);
        TextView hotText = (TextView) sortView.findViewById(R.id.search_tab_three_hot);
        if (sortMode.equals(getString(R.string.common_sort_hot))) {
            hotText.setTextColor(getResources().getColor(R.color.common_green));
            Drawable iconDrawable = getResources().getDrawable(R.drawable.location_sort_hot_selected);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            hotText.setCompoundDrawables(iconDrawable, null, null, null);
        }
        hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sortMode.equals(getString(R.string.common_sort_hot))) {
                    sortMode = getString(R.string.common_sort_hot);
                    refreshData(false);
                } else {
                    resetTabState();
                }
            }
        });

        LinearLayout distanceLayout = (LinearLayout) sortView.findViewById(R.id.search_tab_three_layout_distance);
        TextView distanceText = (TextView) sortView.findViewById(R.id.search_tab_three_distance);
        if (sortMode.equals(getString(R.string.common_sort_distance))) {
            distanceText.setTextColor(getResources().getColor(R.color.common_green));
            Drawable iconDrawable = getResources().getDrawable(R.drawable.location_sort_near_selected);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            distanceText.setCompoundDrawables(iconDrawable, null, null, null);
        }
        distanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sortMode.equals(getString(R.string.common_sort_distance))) {
                    sortMode = getString(R.string.common_sort_distance);
                    refreshData(true);
                } else {
                    resetTabState();
                }
            }
        });

        return sortView;
    }

    /**
     * Passes contentLayout, "translationY" and the range 0 to minus titleLayout2's current height;
     * slideSearchTitleIn passes the reverse range. The height is read at call time.
     */
    private void slideSearchTitleOut() {
        com.c.a.k.a(contentLayout, "translationY", new float[]{0f, -titleLayout2.getHeight()}).b(500L).a();
    }

    private void slideSearchTitleIn() {
        com.c.a.k.a(contentLayout, "translationY", new float[]{-titleLayout2.getHeight(), 0f}).b(500L).a();
    }

    @Override
    protected void onDestroy() {
        if (destinationRequest != null) {
            destinationRequest.cancel(true);
            destinationRequest = null;
        }

        if (searchRequest != null) {
            searchRequest.cancel(true);
            searchRequest = null;
        }

        BrinenexApplication.userHelper.removePlanChangeListener(applicationListener);

        super.onDestroy();
    }

    /**
     * One listener dispatches by view id for the shade, the create footer, the error tip, the
     * three tabs and the bottom add text.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.location_add_shade_bg: {
                    // During search the shade leaves search mode without fetching again; otherwise
                    // it closes the open tab.
                    if (isSearching) {
                        exitSearchMode();
                    } else {
                        resetTabState();
                    }
                }
                break;
                case R.id.location_list_add_create_poi_tv: {
                    createCustomPoi();
                }
                break;
                case R.id.location_list_net_error_tip: {
                    netErrorTip.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    refreshData(false);
                }
                break;
                case R.id.location_search_list_emptyview: {
                    searchList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                break;
                case R.id.search_tab_one_layout: {
                    showDayPopup();
                }
                break;
                case R.id.search_tab_two_layout: {
                    showCategoryPopup();
                }
                break;
                case R.id.search_tab_three_layout: {
                    showSortPopup();
                }
                break;
                case R.id.search_result_add_show: {
                    // Request code 0 is handled in onActivityResult, which writes the picked
                    // places to the returned day.
                    Intent intent = new Intent(LocationListAddActivity.this, LocationAddPickDayActivity.class);

                    startActivityForResult(intent, 0);
                }
                break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * A double click opens the detail screen with the row's Location and the plan loaded by
     * planId. A single click toggles the row: it is removed from or added to both
     * selectedPositions and selectedLocations, the list is redrawn, and the bottom text is
     * rebuilt.
     */
    LocationSearchAdapter.ItemClickListener adapterClickCallback = new LocationSearchAdapter.ItemClickListener() {
        @Override
        public void onClick(int position, boolean isDoubleClick) {
            LocationItem item = (LocationItem) displayItems.get(position);
            if (isDoubleClick) {
                Intent intent = new Intent(LocationListAddActivity.this, LocationDetailActivity.class);
                intent.putExtra("location", item.location);
                intent.putExtra("plan", (Plan) new DbHelper().queryById(Plan.class, planId));

                startActivity(intent);
            } else {
                if (selectedPositions.containsKey(position)) {
                    String name = item.location.getName();
                    // Names longer than 10 characters are cut to 9 plus "...". For example, a
                    // 12-character name shows its first 9 characters followed by "...".
                    if (name.length() > 10) {
                        name = name.substring(0, 9) + "...";
                    }
                    Toast.makeText(LocationListAddActivity.this, "已将\"" + name + "\"从行程中移除", Toast.LENGTH_SHORT).show();
                    selectedPositions.remove(position);

                    // Removal compares with equals, so the picked entry goes even when this row's
                    // Location is a different object equal to it.
                    selectedLocations.remove(item.location);
                } else {
                    String name = item.location.getName();
                    if (name.length() > 10) {
                        name = name.substring(0, 9) + "...";
                    }
                    Toast.makeText(LocationListAddActivity.this, "已将\"" + name + "\"加入到行程中", Toast.LENGTH_SHORT).show();
                    selectedPositions.put(position, position);

                    // The contains check keeps a place from being listed twice when the same
                    // Location appears in another result list.
                    if (!selectedLocations.contains(item.location)) {
                        selectedLocations.add(item.location);
                    }
                }

                adapter.notifyDataSetChanged();

                updateSelectedText();
            }
        }
    };

    private EventObserver locationAddListener = new EventObserver(EventCenter.LOCATION_ADD_CHANGED, "add_location_changed") {
        @Override
        public void refreshEvent(Bundle data) {
            // A missing day key gives -1, and that value is returned to the caller unchanged.
            int whichday = data.getInt("add_location_to_day", -1);
            Intent intent = new Intent();
            intent.putExtra("add_location_to_day", whichday);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private PlanChangeListener applicationListener = new PlanChangeListener() {

        @Override
        public void onAddressChanged(LatLng latLng, String address) {
            if (latLng != null) {
                currentLocation = new LatLng();
                currentLocation.lat = latLng.lat;
                currentLocation.lng = latLng.lng;
            }
        }

        @Override
        public void onPlanAdded(Plan plan) {

        }

        @Override
        public void onPlanUpdated(Plan newPlan) {

        }

        @Override
        public void onPlanDeleted(Plan plan) {

        }
    };
}
