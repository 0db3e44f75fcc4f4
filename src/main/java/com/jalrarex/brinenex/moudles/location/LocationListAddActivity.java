/*
 * Hosts the screen for picking places to add to a plan: three tabbed fragments (places,
 * recommended, favourites) in a ViewPager, plus a search mode that swaps the action bar for a
 * search field and asks the server for places using the plan's first destination and the current
 * position. Typed text drives searchLocationFromServer, whose replies refill mList for
 * LocationSearchListAdapter, while the user's own custom places are matched locally and either
 * merged into the results or shown in a separate create/check view. Checked places live in the
 * LocationAddManager singleton, whose add mode is opened in onCreate and closed in onDestroy;
 * MainContext events keep the list and custom view in step with it. When a result with request
 * code 0 carries a day, the checked places are written into that day of the plan and the screen
 * finishes with that day.
 */
package com.jalrarex.brinenex.moudles.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.LocationConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.LocationListVO;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.CollectBaseActivity;
import com.jalrarex.brinenex.moudles.common.favourite.FavouriteListFragment;
import com.jalrarex.brinenex.moudles.location.adapter.LocationSearchListAdapter;
import com.jalrarex.brinenex.moudles.location.fragment.LocationListAddFragment;
import com.jalrarex.brinenex.moudles.location.fragment.LocationListRecommendFragment;
import com.jalrarex.brinenex.moudles.location.view.LocationAddCustomView;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.wiget.SlidingTabLayout;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点搜索添加
 */
public class LocationListAddActivity extends CollectBaseActivity {

    /**
     * Intent extra key: read from the incoming result in onActivityResult as the day index, and
     * put back into this screen's own result so the caller learns which day got the places.
     */
    public static final String ADD_LOCATION_TO_DAY = "add_location_to_day";
    private final String tag = LocationListAddActivity.class.getSimpleName();
    private static final String IS_FIRST_GUIDE_FAVOURITE = "is_first_guide_favourite";
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private View mItemLayout;
    private LocationListAddFragment mLocationListAddFragment;
    private LocationListRecommendFragment mLocationListRecommendFragment;
    private FavouriteListFragment mFavouriteListFragment;
    private View mSearchLayout;
    private TitleSearchView mTitleSearchView;
    /**
     * True while the search field replaces the title; read by setActionBar, onPrepareOptionsMenu,
     * onBackPressed and finish. searchLocationFromServer also sets it, so any search counts as
     * search mode.
     */
    private boolean isSearchMode = false;
    private ListView mListView;
    private View mListFooterView;
    /**
     * Cleared and refilled in place, never reassigned, so the list handed to the adapter in
     * initData stays the one that gets filled.
     */
    private List<LocationVO> mList = new ArrayList<>();

    private LocationSearchListAdapter mAdapter;
    private TextView mNetErrorTipTv;
    private ProgressBar mProgressBar;
    private LinearLayout mContentLayout;
    private LocationAddCustomView mCreateCustomPoiView;//自定义地点视图
    /**
     * Loaded in loadDataFromDB and extended by createCustomPoi; every search key is matched
     * against it locally.
     */
    private List<CustomPoi> mCurCustomPoiList = new ArrayList<>();//当前自定义地点列表缓存

    private List<PlanDestination> mPlanDestinationList;
    /**
     * First destination of the plan; searches need it, and without one searchLocationFromServer
     * only shows a toast.
     */
    private PlanDestination mPlanDestination = null;
    /**
     * Sent with each search; stays null when no position has ever been known.
     */
    private PositionVO mCurPosition = null;
    private CustomPoiService mCustomPoiService = new CustomPoiService();
    /**
     * Key of the latest search: used to drop stale replies, to retry from the error tip and as the
     * name of a new custom place.
     */
    private String mCurSearchKey = "";
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scrolling the results hides the soft keyboard so it does not cover the list.
            if (mTitleSearchView != null) {
                mTitleSearchView.hideInputMethod();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };
    private FragmentPagerAdapter mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            // The fragments are created in initData before this adapter is attached, so getItem
            // returns real fragments as long as that order holds.
            if (position == 0) {
                return mLocationListAddFragment;
            } else if (position == 1) {
                return mLocationListRecommendFragment;
            } else {
                return mFavouriteListFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return LocationListAddActivity.this.getString(R.string.common_location);
                case 1:
                    return LocationListAddActivity.this.getString(R.string.common_recommend);
                default:
                    break;
            }

            // Position 2, and any other value, falls through to the favourites title.
            return LocationListAddActivity.this.getString(R.string.common_collect);
        }

        @Override
        public int getCount() {
            // Matches the three branches of getItem.
            return 3;
        }
    };

    private ViewPager.OnPageChangeListener mOnTabSelectedListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private TitleSearchView.SearchCallBack mSeachCallBack = new TitleSearchView.SearchCallBack() {
        @Override
        public void searchValueClear() {
            clearSearchData();
        }

        @Override
        public void searchValueChanged(String value) {
            Log.w("value >", value + " ");
            // Non-empty text runs a server search and updates the custom place view; empty text
            // hides the results just as a clear would.
            if (!StrUtils.isEmpty(value)) {
                mCreateCustomPoiView.setQueryText(value);
                searchLocationFromServer(value);
                setCustomPoiCreateViewState(value);
                mContentLayout.setVisibility(View.VISIBLE);
            } else {
                clearSearchData();
            }
        }

        @Override
        public void searchSubmit(String value) {

        }

        @Override
        public void searchClose() {
            // Leaves search mode fully: the key is dropped so a late reply for the old key no
            // longer matches it, and the results are hidden.
            isSearchMode = false;
            mCurSearchKey = "";
            closeSearchMode();
            clearSearchData();
        }
    };

    //自定义地点回调
    private LocationAddCustomView.CreateCustomPoiCallback mCreateCustomPoiCallback = new LocationAddCustomView.CreateCustomPoiCallback() {
        @Override
        public void create() {
            createCustomPoi();
        }

        @Override
        public void clickCustomPoi(Location customPoi, boolean isChecked) {
            Intent intent = new Intent(LocationListAddActivity.this, LocationDetailActivity.class);
            // Custom places are not rows of mList, so position -1 is passed. MODE_CHECK is the same
            // as for list rows.
            intent.putExtra("location_position", -1);
            intent.putExtra("location_entity", customPoi);
            intent.putExtra("location_mode_type", LocationDetailActivity.MODE_CHECK);
            intent.putExtra("location_check_mode_extra", isChecked);
            LocationListAddActivity.this.startActivity(intent);

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the network error tip is handled: tapping it repeats the search with the stored
            // key.
            switch (view.getId()) {
                case R.id.location_list_net_error_tip:
                    searchLocationFromServer(mCurSearchKey);
                    break;
            }

        }
    };
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Ignores taps on header rows and on the footer added in initView. With no headers and
            // five results, positions 0 to 4 open a place and position 5, the footer, is ignored.
            if (position < mListView.getHeaderViewsCount() || position >= mList.size() + mListView.getHeaderViewsCount()) {
                return;
            }
            Intent intent = new Intent(LocationListAddActivity.this, LocationDetailActivity.class);
            // The index into mList travels as location_position along with the place, and the
            // detail screen opens in check mode.
            intent.putExtra("location_position", (position - mListView.getHeaderViewsCount()));
            intent.putExtra("location_entity", mList.get(position - mListView.getHeaderViewsCount()).location);
            intent.putExtra("location_mode_type", LocationDetailActivity.MODE_CHECK);
            LocationListAddActivity.this.startActivity(intent);
        }
    };
    private MapLocationManager.LocationChangeCallBack mLocationReference = new MapLocationManager.LocationChangeCallBack() {
        @Override
        public void onLocationChange(PositionVO position) {
            // A null position is ignored; otherwise the existing PositionVO is reused and only its
            // coordinates are copied.
            if (position != null) {
                if (mCurPosition == null) {
                    mCurPosition = new PositionVO();
                }
                mCurPosition.latitude = position.latitude;
                mCurPosition.longitude = position.longitude;
            }
        }

        @Override
        public void onLocateFail() {

        }
    };
    private RequestHandle mSearchRequestHandle;

    /**
     * Follows check changes in add mode. args[1] is a day and args[2] whether the place is now
     * checked; day -1 toggles the mark in the custom place view, while any day from 0 upwards only
     * redraws the search list so its check marks follow.
     */
    private EventHandler mLocationAddEventHandler = new EventHandler(MainContext.MainEvent.LOCATION_ADD_CHANGED,
            "add_location_changed") {
        @Override
        public void handle(Object... args) {
            int day = (int) args[1];
            if ((boolean) args[2]) {
                if (day == -1) {
                    mCreateCustomPoiView.setCustomLocationChecked();
                }
            } else {
                if (day == -1) {
                    mCreateCustomPoiView.setCustomLocationUnchecked();
                }
            }
            if (day > -1) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Add mode lasts as long as this screen (closed in onDestroy). It is opened before the
        // base class is created, so that the base follows it and its bar shows the checked places.
        LocationAddManager.getInstance().openAddMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_list_add_activity);
        // Order matters: views first, then the plan's destinations and custom places from the
        // database, then initData, which builds the fragments and adapter on top of both.
        initView();
        loadDataFromDB();
        initData();
        setTitle(R.string.location_list_add_location);
        // Registered here and removed in onDestroy, so events reach this screen only while it
        // exists.
        MainContext.sController.addEventHandler(mLocationAddEventHandler);
        // Asks for one fresh position; until it arrives, searches use the last known one copied in
        // initData, or none.
        BrinenexApplication.getMapLocationManager().requestLocationOnce(mLocationReference);//获取当前位置
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // With three pages, a limit of two keeps every fragment alive while switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setCustomTabView(R.layout.tab_indicator_green, android.R.id.text1);
        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.common_green));
        mTabLayout.setDistributeEvenly(true);
        mItemLayout = findViewById(R.id.item_layout);
        mSearchLayout = findViewById(R.id.search_layout);
        mTitleSearchView = new TitleSearchView(this);
        mTitleSearchView.setHintColor(getResources().getColor(R.color.common_gray));
        mTitleSearchView.setSearchCallBack(mSeachCallBack);
        mTitleSearchView.setHintText("搜索地点");
        mContentLayout = (LinearLayout) findViewById(R.id.location_add_content_layout);
        mListView = (ListView) findViewById(R.id.location_search_list_view);
        // The footer is added before the adapter is set in initData and takes the position after
        // the last result, which the item click check skips.
        mListFooterView = LayoutInflater.from(this)
                .inflate(R.layout.view_footer, null);
        mCreateCustomPoiView = (LocationAddCustomView) findViewById(R.id.location_search_add_custom_view);
        mCreateCustomPoiView.setCreateCustomPoiCallback(mCreateCustomPoiCallback);
        Log.i("height:", mCreateCustomPoiView.getHeight() + "  " + mCreateCustomPoiView.getMeasuredHeight());
        mListView.addFooterView(mListFooterView);
        // Starts hidden with no list padding; it only appears once a search key is typed.
        hideCustomPoiCreatView();//初始化自定义view
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(onScrollListener);
        mNetErrorTipTv = (TextView) findViewById(R.id.location_list_net_error_tip);
        mNetErrorTipTv.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.location_list_progressbar);
    }

    private void setActionBar() {
        // Outside search mode the base class's title view sits on the right at its own width; in
        // search mode the search field fills the bar.
        if (!isSearchMode) {
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(mTitleView, lp);
        } else {//搜索模式
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(mTitleSearchView.getView(), lp);
        }
    }

    private void loadDataFromDB() {
        // mPlanID comes from the base class; every destination of the plan is read but only the
        // first is kept for searches.
        mPlanDestinationList = new DBHelper<PlanDestination>().queryForAll(PlanDestination.class, "plan_id", mPlanID);
        if (mPlanDestinationList != null && mPlanDestinationList.size() > 0) {
            mPlanDestination = mPlanDestinationList.get(0);
        }
        // Custom places of the current user, the pool that getCustomPoiLocationList and
        // setCustomPoiCreateViewState match against.
        mCurCustomPoiList = mCustomPoiService.findUserAdded(BrinenexApplication.getUser_2());
    }


    private void clearSearchData() {
        //无搜索内容隐藏已选地点
        mCurSearchKey = "";
        // Hides the container of results and custom view; the list contents stay until the next
        // reply replaces them.
        mContentLayout.setVisibility(View.GONE);
    }

    private void searchLocationFromServer(String query) {
        Logger.e(tag, "searchLocationFromServer: " + query);
        // An empty key changes nothing, not even the stored key.
        if (StrUtils.isEmpty(query)) {
            return;
        }
        mCurSearchKey = query;
        isSearchMode = true;

        // Offline, the error tip shows at once and no request is made; tapping the tip retries
        // through mOnClickListener.
        if (NetWork.isAvailable()) {
            if (mPlanDestination != null) {
                mSearchRequestHandle = LocationConnectionManager.search(this, mPlanDestination, mCurPosition, mCurSearchKey, new HttpResponseHandler<LocationListVO>() {
                    @Override
                    public void onSuccess(int statusCode, LocationListVO responseContent) {
                        // A reply is applied only if its searchKey still equals the current key,
                        // so after typing "pa" then "par" a slow "pa" reply cannot overwrite the
                        // "par" results.
                        if (responseContent != null && mCurSearchKey.equals(responseContent.searchKey)) {
                            mNetErrorTipTv.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            showAjustedLocationResult(mCurSearchKey, responseContent.locationVOList);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        // On failure the list is hidden and the tappable error tip shown in its
                        // place.
                        mNetErrorTipTv.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                    }
                });
            } else {
                Toast.makeText(this, getString(R.string.error_no_destination), Toast.LENGTH_SHORT).show();
            }
        } else {
            mNetErrorTipTv.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    /*
    * 搜索结果动态注入内容
    * */
    @SuppressLint("UseSparseArrays")
    private void showAjustedLocationResult(String searchedKey, List<LocationVO> locationVOList) {
        // The user's own places that contain the key but are not an exact match are appended after
        // the server results.
        List<LocationVO> addResultList = getCustomPoiLocationList(searchedKey);
        if (addResultList.size() > 0) {//检测置顶自定义项
            locationVOList.addAll(addResultList);
        }
        // Emptied and refilled in place, so the adapter keeps working on mList.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        mList.addAll(locationVOList);
        mAdapter.notifyDataSetChanged();

    }

    /*
    * 搜索结果动态注入内容
    * */
    @SuppressLint("UseSparseArrays")
    private void showOneCheckedCustomPoiLocationResult(CustomPoi customPoi) {
        if (customPoi != null) {
            // The new place is converted and checked at once with day -1, the value the event
            // handler and clickCustomPoi use for custom places, then shown in the custom view.
            Location location = mCustomPoiService.toLocation(customPoi);
            LocationAddManager.getInstance().addLocation(location, -1);
            mCreateCustomPoiView.createNewCustomLocation(customPoi);
        }
    }

    /**
     * 获取自定义地点数据
     */
    private List<LocationVO> getCustomPoiLocationList(String curSearchKey) {
        List<LocationVO> locationVOList = new ArrayList<>();
        //校验自定义而地点
        for (CustomPoi customPoi : mCurCustomPoiList) {
            if (!StrUtils.isEmpty(customPoi.name)) {
                // Both sides are trimmed and the match is case-sensitive. With key "park", a
                // custom place "Central park" is returned with distance 0, while one named exactly
                // "park" is left out, since setCustomPoiCreateViewState shows exact matches in the
                // custom view instead.
                if (customPoi.name.trim().contains(curSearchKey.trim()) && !customPoi.name.trim().equals(curSearchKey.trim())) {
                    //判定是否添加自定义的
                    LocationVO customPoiLocation = new LocationVO();
                    customPoiLocation.distance = 0;
                    customPoiLocation.location = mCustomPoiService.toLocation(customPoi);
                    locationVOList.add(customPoiLocation);
                }
            }
        }
        return locationVOList;
    }

    private void addCustomPoiToCurCache(CustomPoi customPoi) {
        // Kept in memory so the next search matches the new place without another database read.
        mCurCustomPoiList.add(customPoi);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each invalidateOptionsMenu; the search item exists only outside
        // search mode.
        menu.clear();
        if (!isSearchMode) {
            getMenuInflater().inflate(R.menu.search_menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            // Search cannot be opened while the add fragment blocks events.
            if (!mLocationListAddFragment.isEventBlock()) {
                openSearchMode();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeSearchMode() {
        // Clears the text and keyboard, restores the title bar and menu, then hides the custom
        // view and the search area.
        mTitleSearchView.clearText();
        mTitleSearchView.hideInputMethod();
        isSearchMode = false;
        setActionBar();
        hideCustomPoiCreatView();
        invalidateOptionsMenu();
        mSearchLayout.setVisibility(View.GONE);
    }

    private void openSearchMode() {
        isSearchMode = true;
        setActionBar();
        invalidateOptionsMenu();
        mTitleSearchView.getFocus();
        mSearchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back in search mode only leaves search; a second back leaves the screen.
        if (isSearchMode) {
            isSearchMode = false;
            mCurSearchKey = "";
            closeSearchMode();
            return;
        }
        super.onBackPressed();
    }


    /**
     * 编辑和搜索的模式都要结束掉
     */
    @Override
    public void finish() {
        // The keyboard is hidden first, even when a check below returns early.
        if (mTitleSearchView != null) {
            mTitleSearchView.hideInputMethod();
        }
        // While the add fragment blocks events, finishing is refused; in search mode, finishing
        // only leaves search. Calls from onActivityResult go through these same checks.
        if (mLocationListAddFragment.isEventBlock()) {
            return;
        }
        if (isSearchMode) {
            isSearchMode = false;
            mCurSearchKey = "";
            closeSearchMode();
            return;
        }
        super.finish();

    }

    @SuppressLint("UseSparseArrays")
    private void initData() {
        addLocationAddedResultView();
        showAddLocationView();
        mLocationListAddFragment = LocationListAddFragment.newInstance(mPlanID);
        mLocationListRecommendFragment = LocationListRecommendFragment.newInstance(mPlanID);
        mFavouriteListFragment = FavouriteListFragment.newInstance(mPlanID);
        // The adapter is set only after the three fragments exist, since getItem returns these
        // fields.
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setOnPageChangeListener(mOnTabSelectedListener);
        // Seeds the position from the last known fix, so searches made before requestLocationOnce
        // answers can still send one.
        if (BrinenexApplication.getMapLocationManager() != null) {
            PositionVO location = BrinenexApplication.getMapLocationManager().getLocation();
            if (location != null) {
                mCurPosition = new PositionVO();
                mCurPosition.latitude = location.latitude;
                mCurPosition.longitude = location.longitude;
            }
        }
        // Search replies call notifyDataSetChanged on this adapter, so a search needs initData to
        // have run first.
        mAdapter = new LocationSearchListAdapter(this, mList);
        mListView.setAdapter(mAdapter);

    }


    /**
     * 设置自定义地点创建能View状态
     */
    private void setCustomPoiCreateViewState(String searchKey) {
        //是否输入的关键字是自定义地点搜索结果
        CustomPoi customPoi = null;
        // An exact match, after trimming, with one of the user's custom places selects that place.
        if (searchKey != null && !"".equals(searchKey)) {
            if (mCurCustomPoiList != null) {
                for (CustomPoi tempCustomPoi : mCurCustomPoiList) {
                    if (tempCustomPoi.name.trim().equals(searchKey.trim())) {
                        customPoi = tempCustomPoi;
                        break;
                    }
                }
            }
        }

        // Three outcomes: an exact match shows the stored place with its checked state, any other
        // key shows the create button, and an empty key hides the view. With a stored place
        // "Lake", key "Lake " matches it while "Lakes" shows the create button.
        if (customPoi != null) {//搜索到用户自己的地点
            showCustomPoiCreateView();
            setCustomPoiCreateViewCreated(false, customPoi);
        } else {
            if (!StrUtils.isEmpty(searchKey)) {//有关键字
                showCustomPoiCreateView();
                setCustomPoiCreateViewCreated(true, null);
            } else {
                hideCustomPoiCreatView();
            }
        }
    }

    /**
     * 自定义poi创建视图隐藏
     */
    private void hideCustomPoiCreatView() {
        mCreateCustomPoiView.setVisibility(View.GONE);
        mListView.setPadding(0, 0, 0, 0);
    }

    private void showCustomPoiCreateView() {
        mCreateCustomPoiView.setVisibility(View.VISIBLE);
        // Visibility and top padding of the list change together in this method and in
        // hideCustomPoiCreatView.
        mListView.setPadding(0, ViewUtils.getPixels(72), 0, 0);
    }

    private void setCustomPoiCreateViewCreated(boolean isCreated, CustomPoi customPoi) {
        if (isCreated) {
            mCreateCustomPoiView.showCreateBtnLayout();
        } else {
            if (customPoi != null) {
                mCreateCustomPoiView.showCustomLocationLayout();
                // The checked list of LocationAddManager decides whether the shown place appears
                // checked.
                mCreateCustomPoiView.setCustomLocationShow(customPoi, LocationAddManager.getInstance().getCheckedList());
            }
        }
    }

    private void createCustomPoi() {
        // A key of only spaces creates nothing; otherwise the untrimmed key becomes the name.
        if (mCurSearchKey != null &&
                !"".equals(mCurSearchKey.trim())) {
            CustomPoi customPoi = new CustomPoi();
            customPoi.name = mCurSearchKey;
            if (mPlanDestination != null && !StrUtils.isEmpty(mPlanDestination.name)) {
                customPoi.destination = mPlanDestination.name;
            }
            User user = BrinenexApplication.getUser_2();
            // With no signed-in user, the place is created with user id 0.
            int user_id = user == null ? 0 : user.main_account;
            mCustomPoiService.create(customPoi, user_id);
            // Stored first, then cached for later searches, then checked and shown.
            addCustomPoiToCurCache(customPoi);
            showOneCheckedCustomPoiLocationResult(customPoi);
            MobclickAgent.onEvent(this, "add_custom_location");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 carries the chosen day; request code 1 only passes RESULT_OK back to the
        // caller.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // A missing extra gives -1, which skips the write.
                int whichDay = data.getIntExtra(ADD_LOCATION_TO_DAY, -1);
                if (whichDay > -1) {
                    // New ids continue from the table's highest id and positions continue after
                    // the day's existing places. With max id 40, three places already on the day
                    // and two checked places, they get ids 41 and 42 and seqofday 3 and 4.
                    int id = new DBHelper<Location>().queryMaxID(Location.class) + 1;
                    int seqofday = BrinenexApplication.mPlanCache.getLocationMap().get(whichDay).size();
                    Plan plan = new DBHelper<Plan>().query(Plan.class, mPlanID);
                    List<Location> locationList = LocationAddManager.getInstance().getCheckedList();
                    for (int i = 0; i < locationList.size(); i++) {
                        locationList.get(i).seqofday = seqofday + i;
                        locationList.get(i).whichday = whichDay;
                        locationList.get(i).plan_id = mPlanID;
                        locationList.get(i).useradd = 0;
                        locationList.get(i).id = id + i;//生产location id
                        new PlanService().addLocation(plan, locationList.get(i));
                    }
                    // The same objects are appended to the cached day so the plan cache matches
                    // what was stored.
                    BrinenexApplication.mPlanCache.getLocationMap().get(whichDay).addAll(locationList);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ADD_LOCATION_TO_DAY, whichDay);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            } else if (requestCode == 1) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean isEventBlock() {
        // Delegates to the add fragment, the same check used by finish and the search menu item.
        return mLocationListAddFragment.isEventBlock();
    }

    @Override
    protected void onDestroy() {

        // Cancels requests made with this activity as context before its views go away.
        ConnectionManager.cancel(this);
        if (mSearchRequestHandle != null) {
            ConnectionManager.cancel(this);
        }
        MainContext.sController.removeEventHandler(mLocationAddEventHandler);
        LocationAddManager.getInstance().closeAddMode();
        super.onDestroy();
    }
}
