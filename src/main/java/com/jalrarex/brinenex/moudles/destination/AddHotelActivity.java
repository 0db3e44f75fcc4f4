/*
 * Lets the user add hotels to a travel plan by searching a remote hotel endpoint for the plan's
 * destinations. onCreate reads the plan id, loads the plan's destinations from the local database,
 * and requests the first page of hotels for the first destination. Every HTTP task returns through
 * onSuccess, which routes on the task id. Filter changes clear the list and refetch it, and
 * scrolling appends further pages. Typing in the toolbar SearchView sends a delayed suggestion
 * request and also offers to create a custom lodging point from the typed text.
 */
package com.jalrarex.brinenex.moudles.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.destination.adapter.AddHotelAdapter;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.location.view.LocationAddCustomView;
import com.jalrarex.brinenex.moudles.location.view.LocationFilterView;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHotelActivity extends BaseActivity implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

    /**
     * Intent extra key holding the plan id; when the key is absent, mPlanId falls back to 0.
     */
    public static final String ADD_HOTEL_PLAN = AddHotelActivity.class.getSimpleName() + "_add_hotel_plan";

    private AddHotelAdapter addHotelAdapter;
    private AddHotelAdapter suggestHotelAdapter;

    private int mPlanId;

    /**
     * Task ids passed to HttpTask.optTask and matched in onSuccess to decide how a response is
     * merged into the lists.
     */
    private final int INIT_DATA = 100;
    private final int SEARCH_DATA = 110;
    private final int DATA_PRICE = 120;

    /**
     * Filter codes taken from LocationFilterView, reused by load-more so later pages keep the same
     * filter.
     */
    private int mCategory;
    private int mSort;
    /**
     * Latest non-empty search text; delayed suggestion tasks compare against it to drop stale
     * keystrokes, and createCustomPoi uses it as the new point's name.
     */
    private String currentSearchTip;

    private String mCity;
    private PlanDestination mPlanDestination = null;
    private List<CustomPoi> mCurCustomPoiList = new ArrayList<>();
    private CustomPoiService mCustomPoiService = new CustomPoiService();

    private BaseRecyclerView recyclerView;
    private RecyclerView suggestRecycler;
    private RelativeLayout relaGroup;
    private RelativeLayout relaSuggest;
    private LocationAddCustomView addCustomView;
    private TextView txtNotInfo;
    private LocationFilterView filterView;

    private List<PlanDestination> mPlanDestinationList;

    /**
     * Backing list shared with addHotelAdapter; its size doubles as the paging offset sent in
     * loadData.
     */
    private List<Location> mLocations  = new ArrayList<Location>();
    private List<Location> mSuggestData = new ArrayList<>();

    /**
     * Runs the delayed suggestion tasks off the UI thread; it is shut down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(10);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hotel);
        // Must run first because both database loads below query by mPlanId.
        initExtraData();
        setTitle("添加酒店");

        initView();

        // loadListFromDB runs after this and replaces mPlanDestination whenever its own list is
        // non-empty, so that list's first entry wins.
        loadDataFromDB();

        loadListFromDB();

        // Needs filterView from initView and mPlanDestinationList from loadListFromDB; with no
        // destinations, no request is made.
        initData();
    }

    private void initExtraData() {
        Bundle bundle = getIntent().getExtras();
        mPlanId = bundle.getInt(ADD_HOTEL_PLAN, 0);
    }

    private void initData() {
        filterView.setData(mPlanDestinationList);
        filterView.setFilterCallback(mFitlerCallback);
        if (mPlanDestinationList != null && mPlanDestinationList.size() > 0) {
            showLoadingBar();
            loadData(INIT_DATA, mPlanDestinationList.get(0).name, 0, 0);
        }
    }

    /**
     * Builds a paged hotel query in which category is sent as order and sort as price_range. The
     * offset is the number of hotels already held: after a first page of 20, the next request
     * carries offset=20, and after a filter reset it is 0 again.
     */
    private void loadData(int loadIndex, String city, int category, int sort) {
        mCity = city;
        txtNotInfo.setVisibility(View.GONE);
        String tempCity = URLEncoder.encode(city);

        int offset = mLocations.size();

        String url = "https://api.tripplanner.example/v2/search/hotel?" + "city=" + tempCity + "&order=" + category +
                "&price_range=" + sort + "&offset=" + offset;

        HttpTask httpTask = HttpTask.optTask(loadIndex, "httpGet", String.class, taskListener, url);

        BrinenexApplication.app.addTask(httpTask);
    }

    private void initView() {
        // Both adapters wrap the list objects directly, so later in-place changes to mLocations
        // and mSuggestData show up after a notify call.
        addHotelAdapter = new AddHotelAdapter(this, mLocations);
        suggestHotelAdapter = new AddHotelAdapter(this, mSuggestData);

        filterView = (LocationFilterView) findViewById(R.id.add_hotel_filter);
        relaSuggest = (RelativeLayout) findViewById(R.id.add_hotal_rela_group);
        addCustomView = (LocationAddCustomView) findViewById(R.id.add_hotal_custom);
        addCustomView.setCreateCustomPoiCallback(mCreateCustomPoiCallback);
        addCustomView.setCheckedInVisable();
        txtNotInfo = (TextView) findViewById(R.id.add_hotel_not_info);
        relaGroup = (RelativeLayout) findViewById(R.id.add_hotel_group);

        recyclerView = (BaseRecyclerView) findViewById(R.id.add_hotel_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Stays off until onSuccess sees a full first page.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLoadMoreCallback(mLoadMoreCallback);
        recyclerView.setAdapter(addHotelAdapter);

        suggestRecycler = (RecyclerView) findViewById(R.id.add_hotel_search);
        suggestRecycler.setLayoutManager(new LinearLayoutManager(this));
        suggestRecycler.setAdapter(suggestHotelAdapter);

    }

    private void loadListFromDB() {
        PlanDestinationService service = new PlanDestinationService();
        mPlanDestinationList = service.getPlanDestinationList(mPlanId);
        if (mPlanDestinationList != null && mPlanDestinationList.size() > 0) {
            mPlanDestination = mPlanDestinationList.get(0);
        }
    }

    private LocationAddCustomView.CreateCustomPoiCallback mCreateCustomPoiCallback = new LocationAddCustomView.CreateCustomPoiCallback() {
        @Override
        public void create() {
            createCustomPoi();
        }

        @Override
        public void clickCustomPoi(Location location, boolean getRoute) {
            Intent intent = new Intent(AddHotelActivity.this, LocationDetailActivity.class);
            intent.putExtra("location_entity", location);
            intent.putExtra("location_hotel_check", true);
            startActivity(intent);
        }
    };

    /**
     * Does nothing when no search text has been entered. The point is saved under the current
     * user, with id 0 when nobody is logged in. It is then appended to mCurCustomPoiList so
     * setCustomPoiCreateViewState can find it by name later, and it is marked checked through
     * showOneCheckedCustomPoiLocationResult.
     */
    private void createCustomPoi() {
        if (!StrUtils.isEmpty(currentSearchTip)) {
            CustomPoi customPoi = new CustomPoi();
            customPoi.name = currentSearchTip;
            customPoi.category = "住宿";

            if (mPlanDestination != null && !StrUtils.isEmpty(mPlanDestination.name)) {
                customPoi.destination = mPlanDestination.name;
            }
            User mUser = BrinenexApplication.getUser_2();
            int userId = mUser == null ? 0 : mUser.main_account;

            mCustomPoiService.create(customPoi, userId);
            if (mCurCustomPoiList != null) {
                mCurCustomPoiList.add(customPoi);
            }
            showOneCheckedCustomPoiLocationResult(customPoi);
        }
    }

    private void loadDataFromDB() {
        DBHelper<PlanDestination> planDestinationDBHelper = new DBHelper<>();
        List<PlanDestination> planDestinatons = planDestinationDBHelper.queryForAll(PlanDestination.class, "plan_id", mPlanId);
        if (planDestinatons != null && planDestinatons.size() > 0) {
            mPlanDestination = planDestinatons.get(0);
        }

        // Replaces the list initialised at the field, so createCustomPoi's null check protects
        // against this call returning null.
        mCurCustomPoiList = mCustomPoiService.findUserAdded(BrinenexApplication.getUser_2());
    }

    private void showOneCheckedCustomPoiLocationResult(CustomPoi poi) {
        if(poi != null) {
            Location location = mCustomPoiService.toLocation(poi);
            // Registers the new point with the shared LocationAddManager, passing -1 as the index.
            LocationAddManager.getInstance().addLocation(location, -1);
            addCustomView.createNewCustomLocation(poi);
        }
    }

    /**
     * Matches the query against the user's saved custom points by trimmed name, so " Inn " matches
     * a point named "Inn". A match shows that point with its checked state. A non-empty query with
     * no match shows the create button, and an empty query hides the view.
     */
    private void setCustomPoiCreateViewState(String queryText) {
        CustomPoi targetCustomPoi = null;
        if (queryText != null && !"".equals(queryText) && mCurCustomPoiList != null) {
            for (CustomPoi cp : mCurCustomPoiList) {
                if (cp.name == null) {
                    continue;
                }
                if (cp.name.trim().equals(queryText.trim())) {
                    targetCustomPoi = cp;
                    break;
                }
            }
        }

        if (targetCustomPoi != null) {
            showCustomPoiCreateView();
            setCustomPoiCreateViewCreated(false, targetCustomPoi);
        } else if(!StrUtils.isEmpty(queryText)) {
            showCustomPoiCreateView();
            setCustomPoiCreateViewCreated(true, null);
        } else {
            hideCustomPoiCreatView();
        }
    }

    /**
     * With isNotCreated false and a null point, neither layout is switched.
     */
    private void setCustomPoiCreateViewCreated(boolean isNotCreated, CustomPoi targetCustomPoi) {
        if (isNotCreated) {
            addCustomView.showCreateBtnLayout();
        } else if(targetCustomPoi != null) {
            addCustomView.showCustomLocationLayout();
            addCustomView.setCustomLocationShow(targetCustomPoi, LocationAddManager.getInstance().getCheckedList());
        }
    }

    private void hideCustomPoiCreatView() {
        addCustomView.setVisibility(View.GONE);
    }

    private void showCustomPoiCreateView() {
        addCustomView.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the screen to the suggestion panel and hides the main list, the empty message and the
     * custom-point view; returning true lets the SearchView expand.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        txtNotInfo.setVisibility(View.GONE);
        relaSuggest.setVisibility(View.VISIBLE);
        suggestRecycler.setVisibility(View.VISIBLE);
        addCustomView.setVisibility(View.GONE);
        relaGroup.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        relaSuggest.setVisibility(View.GONE);
        relaGroup.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query != null && query.length() > 0) {
            // Set before showSearchTip so the delayed task's equality check passes for this exact
            // text.
            currentSearchTip = query;
            showSearchTip(query);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text is ignored, so clearing the box keeps the previous currentSearchTip and
        // suggestions.
        if (newText != null && newText.length() > 0) {
            addCustomView.setQueryText(newText);
            currentSearchTip = newText;
            showSearchTip(newText);
            setCustomPoiCreateViewState(newText);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items
        getMenuInflater().inflate(R.menu.add_hotel_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.location_search_menu);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        mSearchView.setQueryHint("搜索酒店");
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(menuItem, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSuccess(BaseTask baseTask, Object result) {
        super.onSuccess(baseTask, result);

        String json = result.toString();
        List<Location> locations;

        // Each case parses the JSON body into hotel Locations before merging them.
        switch (baseTask.id) {
            case INIT_DATA:
                locations = parseJSON(json);
                recyclerView.setLoadingMore(false);
                // A page of 20 or more is treated as possibly not the last, so load-more is
                // enabled; a shorter page disables it.
                if(locations.size() >= 20) {
                    recyclerView.setLoadMoreEnabled(true);
                } else {
                    recyclerView.setLoadMoreEnabled(false);
                }

                // Captured before addAll: with 20 hotels held and 15 arriving, the adapter is told
                // about 15 items inserted at position 20.
                int insertStart = mLocations.size();
                mLocations.addAll(locations);

                hideLoadingBar();

                addHotelAdapter.notifyItemRangeInserted(insertStart, locations.size());
                if (mLocations.size() <= 0) {
                    txtNotInfo.setVisibility(View.VISIBLE);
                }
                break;
            case SEARCH_DATA:
                locations = parseJSON(json);

                // Suggestions replace the previous set completely instead of appending.
                addCustomView.setVisibility(View.VISIBLE);

                mSuggestData.clear();
                mSuggestData.addAll(locations);

                suggestHotelAdapter.notifyDataSetChanged();
                break;
            case DATA_PRICE:
                locations = parseJSON(json);

                recyclerView.setLoadingMore(false);

                mLocations.addAll(locations);

                addHotelAdapter.notifyDataSetChanged();

                hideLoadingBar();
                break;
        }
    }

    @Override
    public void onFail(BaseTask baseTask, Exception e) {
        super.onFail(baseTask, e);
        // Clears the loading-more flag so the user can trigger another load-more attempt.
        recyclerView.setLoadingMore(false);
    }

    /**
     * If the body is not valid JSON, the exception is printed and a null object is passed on; how
     * that is handled rests with JsonUtil.
     */
    private List<Location> parseJSON(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonUtil.parseToHotelLocation(jsonObject);
    }

    // 搜索提示
    public void showSearchTip(String newText) {
        // Every keystroke schedules its own task and none are cancelled. If "a" is typed and then
        // "ab" within 500 ms, the "a" task sees currentSearchTip is "ab" and does nothing, so only
        // "ab" is requested.
        final int delay = 500;
        this.schedule(new SearchTipThread(newText), delay);
    }

    class SearchTipThread implements Runnable {
        String newText;

        public SearchTipThread(String newText) {
            this.newText = newText;
        }

        @Override
        public void run() {
            // Runs on an executor thread and skips the request unless this text is still the
            // latest search text.
            if(newText != null && newText.equals(currentSearchTip)) {
                String args = URLEncoder.encode(newText);
                PlanDestination destination = mPlanDestination;
                // With no plan destination, the destinations parameter is sent empty.
                String efectiveArgs = destination == null ? "" : URLEncoder.encode(destination.destinations);

                String url = "https://api.tripplanner.example/v2/search/hotel?" + "name=" + args + "&destinations=" + efectiveArgs;
                HttpTask httpTask = HttpTask.optTask(SEARCH_DATA, "httpGet", String.class, taskListener, url);
                BrinenexApplication.app.addTask(httpTask);
            }
        }
    }

    public ScheduledFuture<?> schedule(Runnable task, long milliseconds) {
        return this.scheduledExecutor.schedule(task, milliseconds, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending suggestion tasks so none send a request after the activity is gone.
        scheduledExecutor.shutdownNow();
        super.onDestroy();
    }

    private BaseRecyclerView.LoadMoreCallback mLoadMoreCallback = new BaseRecyclerView.LoadMoreCallback() {
        @Override
        public void loadMore() {
            recyclerView.setLoadingMore(true);
            // Uses the current filter codes and destination; the offset comes from how many hotels
            // are already in mLocations.
            loadData(INIT_DATA, mPlanDestination.name, mCategory, mSort);
        }
    };

    private LocationFilterView.FitlerCallback mFitlerCallback = new LocationFilterView.FitlerCallback() {
        @Override
        public void search(PlanDestination planDestination, String category, String sort) {
            // Converts the filter labels into the numeric codes sent as order and price_range.
            mCategory = filterView.getHotelPosition(category);
            mSort = filterView.getHotelOrder(sort);
            mPlanDestination = planDestination;

            filterView.collapse();
            // Must come before clear so the adapter gets the old item count; clearing also resets
            // the next request's offset to 0.
            addHotelAdapter.notifyItemRangeRemoved(0, mLocations.size());
            mLocations.clear();
            showLoadingBar();
            loadData(INIT_DATA, planDestination.name, mCategory, mSort );
        }
    };
}
