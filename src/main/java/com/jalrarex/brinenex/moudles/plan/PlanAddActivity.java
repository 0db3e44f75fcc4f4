/*
 * Lets the user pick trip destinations from two tabbed fragment lists or from a name search, and
 * then either returns the picks to the caller or goes on to create a new plan. The destination
 * catalogue comes from the application cache or from PlanConnectionManager.planAddSearch, and
 * refresh pushes it into both fragments. Picks travel as MainContext events:
 * RESULT_DESTINATION_CHANGED updates mDestinationAddList and is rebroadcast to the foreign and
 * internal channels, and SEARCH_DESTINATION_CHANGED updates the checked positions in the search
 * results. A non-null checked list in the launching intent switches on edit mode, where Finish
 * returns the list; otherwise the next-step row opens PlanSettingActivity, whose result creates
 * the plan through PlanService. Event handlers registered in onCreate are removed in onDestroy.
 */
package com.jalrarex.brinenex.moudles.plan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.view.HorizontalListView;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.PlanConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.DestinationListVO;
import com.jalrarex.brinenex.model.VO.DestinationVO;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.plan.adapter.PlanAddListAdapter;
import com.jalrarex.brinenex.moudles.plan.adapter.PlanDestinationSearchListAdapter;
import com.jalrarex.brinenex.moudles.plan.fragmant.PlanForeignFragment;
import com.jalrarex.brinenex.moudles.plan.fragmant.PlanInternalFragment;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.common.wiget.SlidingTabLayout;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs in one of two modes, chosen once in onCreate from the launching intent or from saved state:
 * edit mode with a Finish button, or new-plan mode with a next-step row.
 */
public class PlanAddActivity extends BaseActivity {
    /**
     * 用户已经插入好的目的地列表
     **/
    public static final String PLAN_ADD_CHECKED_LIST = "plan_add_checked_list";
    /**
     * Saved-state key for the destinations the user has picked so far, so the picks survive
     * recreation.
     */
    private static final String PLAN_ADD_SELECTED_LIST = "plan_add_selected_list";
    public static final int PLAN_ADD_RESULT_CODE = 1;
    /**
     * Extra that is set to true in the result once onActivityResult has stored a new plan.
     */
    public static final String EXTRA_HAS_NEW_PLAN = PlanAddActivity.class.getName() + "_has_new_plan";
    private int mCurrentTab = 0;
    /**
     * Destinations that are already in the plan being edited. A non-null value is what
     * isEditPlanMode tests, so it decides the whole screen layout.
     */
    private ArrayList<PlanDestination> mDestinationCheckedList;
    private TextView mNetErrorTipTv;
    private ProgressBar mProgressBar;
    private TextView mSearchTabOne;
    private TextView mSearchTabTwo;
    private RelativeLayout mTabLayoutOne;
    private RelativeLayout mTabLayoutTwo;
    private View mTabShadeOne;
    private View mTabShadeTwo;
    private TextView mResultEmtpyView;
    private LinearLayout mResultLayout;
    private HorizontalListView mPlanAddResultListView;
    private PlanAddListAdapter mPlanAddListAdapter;
    private View mSearchShadeView;
    private TitleSearchView mTitleSearchView;
    /**
     * Both objects start empty. A successful fetch fills their fields in place and caches these
     * same instances, and initData swaps in the cached instances instead.
     */
    private DestinationListVO mForeignPlanVO = new DestinationListVO();
    private DestinationListVO mInternalPlanVO = new DestinationListVO();
    private ListView mSearchResultListView;

    private TextView mSearchResultFinish;
    private RelativeLayout mSearchResultNextLayout;
    private TextView mPlanAddNextStep;
    private View mSearchResultDivider;

    /**
     * Chooses which custom view the action bar shows and whether the search menu item is inflated.
     */
    private boolean isSearchMode = false;
    /**
     * Filled only by a PlanSettingActivity.PLAN_RESULT_CODE result. Until then the name is null
     * and the day count is 0.
     */
    private String resultPlanName;
    private int resultPlanDay;

    /**
     * Created eagerly and returned directly by mPagerAdapter, so refresh can push data into them
     * before the pager has shown them.
     */
    private PlanInternalFragment mPlanInternalFragment = new PlanInternalFragment();
    private PlanForeignFragment mPlanForeignFragment = new PlanForeignFragment();

    /**
     * Picked destinations in the order they were added. The same list instance is given to
     * PlanAddListAdapter and is saved in onSaveInstanceState.
     */
    private ArrayList<DestinationVO> mDestinationAddList = new ArrayList<DestinationVO>();

    /**
     * Latest search response. It is replaced wholesale on each accepted reply.
     */
    private List<DestinationVO> mSearchResultList = new ArrayList<DestinationVO>();
    /**
     * Keys are positions in mSearchResultList that are already picked, and each value equals its
     * key. The map is shared with the search adapter, and the annotation silences the lint hint to
     * use SparseArray.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> mCurCheckedMap = new HashMap<Integer, Integer>();

    private PlanDestinationSearchListAdapter mSearchDestinationAdapter;

    private SlidingTabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * Handed to PlanAddListAdapter. When it is called it reruns showResultView so the result area
     * matches the now-empty list.
     */
    private OnDestinationsAllClearedListener mOnDestinationsAllClearedListener = new OnDestinationsAllClearedListener() {
        @Override
        public void onAllCleared() {
            showResultView();
        }
    };

    /**
     * Any change in scroll state on the search results hides the soft keyboard.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (null != mTitleSearchView)
                mTitleSearchView.hideInputMethod();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Guards getDataFromServer against overlapping catalogue requests. It is reset on every exit
     * path: offline, success and failure.
     */
    private boolean mIsPullingData = false;
    private RequestHandle mSearchRequestHandle;
    /**
     * Query text of the most recent search. Replies to older queries are discarded in
     * searchDestination.
     */
    private String mLatestSearchValue;
    /**
     * A non-empty query starts a network search and shows the result list in place of the shade.
     * An empty query shows the shade again.
     */
    private TitleSearchView.SearchCallBack mSeachCallBack = new TitleSearchView.SearchCallBack() {

        @Override
        public void searchValueClear() {
            mSearchShadeView.setVisibility(View.VISIBLE);
            mSearchResultListView.setVisibility(View.GONE);
        }

        @Override
        public void searchValueChanged(String value) {
            // Each text change issues its own request, and stale replies are filtered by
            // mLatestSearchValue.
            if (!StrUtils.isEmpty(value)) {
                searchDestination(value);
                mSearchShadeView.setVisibility(View.GONE);
                mSearchResultListView.setVisibility(View.VISIBLE);
            } else {
                mSearchShadeView.setVisibility(View.VISIBLE);
                mSearchResultListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void searchSubmit(String value) {
            if (!StrUtils.isEmpty(value)) {
                searchDestination(value);
                mSearchShadeView.setVisibility(View.GONE);
                mSearchResultListView.setVisibility(View.VISIBLE);
            } else {
                mSearchShadeView.setVisibility(View.VISIBLE);
                mSearchResultListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void searchClose() {
            closeSearchMode();
        }

    };
    /**
     * Position 0 returns the foreign fragment and every other position returns the internal one,
     * across a fixed count of two pages.
     */
    PagerAdapter mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        private final String[] TITLE = {"国外", "国内"};

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mPlanForeignFragment;
            } else {
                return mPlanInternalFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        /** 设置数据刷新 **/
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every page as changed, so a data set change makes ViewPager
            // rebuild its pages.
            return PagerAdapter.POSITION_NONE;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Tapping the dim overlay leaves search mode.
                case R.id.plan_add_search_shade_view:
                    closeSearchMode();
                    break;
                // Edit-mode exit: the current picks are returned under PLAN_ADD_CHECKED_LIST with
                // RESULT_OK.
                case R.id.plan_add_finish:
                    MobclickAgent.onEvent(PlanAddActivity.this, "new_itinerary");
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(PLAN_ADD_CHECKED_LIST, mDestinationAddList);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                // The error tip also acts as a retry button.
                case R.id.plan_add_net_error_tip:
                    getDataFromServer();
                    break;
                // Builds a title from the picks and does nothing when none are picked. For
                // example, [A] gives "A" and [A, B] gives "A,B". For three or more picks the title
                // becomes resultPlanName, which is null until PlanSettingActivity has sent
                // PLAN_RESULT_CODE.
                case R.id.plan_add_result_next_layout:
                    int count = mDestinationAddList.size();
                    if (count > 0) {
                        String planTitle = "";
                        if (count > 0) {
                            planTitle = mDestinationAddList.get(0).name;
                        }
                        if (count > 1) {
                            planTitle += "," + mDestinationAddList.get(1).name;
                        }
                        if (count > 2) {
                            planTitle = resultPlanName;
                        }
                        Intent settingIntent = new Intent(PlanAddActivity.this, PlanSettingActivity.class);
                        settingIntent.putExtra("plan_add_title", planTitle);
                        settingIntent.putExtra("plan_result_day", resultPlanDay);
                        // Request code 1 is the case onActivityResult handles to create the plan.
                        startActivityForResult(settingIntent, 1);
                    }
                    break;
            }
        }
    };

    /**
     * Each event carries a DestinationVO and a Boolean add flag. It is rebroadcast on both tab
     * channels so each tab can mirror the change, then the shared list and the result strip are
     * updated. Removal relies on DestinationVO equality.
     */
    private EventHandler mResultDestinationEventHandler = new EventHandler(MainContext.MainEvent.RESULT_DESTINATION_CHANGED,
            "result_destination_changed") {
        @Override
        public void handle(Object... args) {
            DestinationVO destination = (DestinationVO) args[0];
            boolean isAdd = (Boolean) args[1];
            MainContext.sController.raiseEvent(MainContext.MainEvent.FOREIGN_DESTINATION_CHANGED, destination, isAdd);
            MainContext.sController.raiseEvent(MainContext.MainEvent.INTERNAL_DESTINATION_CHANGED, destination, isAdd);
            if (isAdd) {
                mDestinationAddList.add(destination);
            } else {
                mDestinationAddList.remove(destination);
            }
            showResultView();
        }
    };

    /**
     * Maps the changed destination to its position in the current search results by name. A
     * destination not shown there (-1) is ignored, and otherwise its check mark is set or cleared.
     */
    private EventHandler mSearchDestinationEventHandler = new EventHandler(MainContext.MainEvent.SEARCH_DESTINATION_CHANGED,
            "search_destination_changed") {
        @Override
        public void handle(Object... args) {
            DestinationVO destination = (DestinationVO) args[0];
            boolean isAdd = (Boolean) args[1];
            int index = getIndexFromSearchResult(destination);
            if (index > -1) {
                if (!isAdd) {
                    mCurCheckedMap.remove(index);
                } else {
                    mCurCheckedMap.put(index, index);
                }
                mSearchDestinationAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_activity_add);
        // The presence of this extra decides edit mode. After recreation the value saved in
        // onSaveInstanceState is used instead.
        mDestinationCheckedList = getIntent().getParcelableArrayListExtra(PLAN_ADD_CHECKED_LIST);
        if (null == mDestinationCheckedList && null != savedInstanceState) {
            mDestinationCheckedList = savedInstanceState.getParcelableArrayList(PLAN_ADD_CHECKED_LIST);
        }
        // Restores picks after recreation. fillCheckedList then sees a non-empty list and does not
        // add the plan's destinations again.
        if (null != savedInstanceState && null != savedInstanceState.getParcelableArrayList(PLAN_ADD_SELECTED_LIST)) {
            mDestinationAddList.addAll(savedInstanceState.<DestinationVO>getParcelableArrayList(PLAN_ADD_SELECTED_LIST));
        }
        // Order matters here: initView must run before initData, because initData uses the
        // progress bar, the error tip and the fragments' adapter. The handlers are registered only
        // once the views they update exist.
        setTitle();
        initView();
        initData();
        MainContext.sController.addEventHandler(mResultDestinationEventHandler);
        MainContext.sController.addEventHandler(mSearchDestinationEventHandler);
        showResultView();
    }

    private void initView() {
        // setCustomView to search head
        mTitleSearchView = new TitleSearchView(PlanAddActivity.this);
        mTitleSearchView.setSearchCallBack(mSeachCallBack);

        // netErrorTip
        mNetErrorTipTv = (TextView) findViewById(R.id.plan_add_net_error_tip);
        mNetErrorTipTv.setOnClickListener(mOnClickListener);

        // progress bar
        mProgressBar = (ProgressBar) findViewById(R.id.plan_add_progressbar);

        //搜索结果
        mSearchResultListView = (ListView) findViewById(R.id.plan_add_search_result_listview);
        mSearchShadeView = findViewById(R.id.plan_add_search_shade_view);
        mSearchShadeView.setOnClickListener(mOnClickListener);
        // The adapter receives the same list and map instances that the search code mutates.
        mSearchDestinationAdapter = new PlanDestinationSearchListAdapter(this, mSearchResultList, mCurCheckedMap);
        mSearchResultListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.view_footer, null));
        mSearchResultListView.setAdapter(mSearchDestinationAdapter);
        mSearchResultListView.setVisibility(View.GONE);
        mSearchResultListView.setOnScrollListener(onScrollListener);


        //顶部结果
        mResultLayout = (LinearLayout) findViewById(R.id.plan_add_result_layout);
        mResultEmtpyView = (TextView) findViewById(R.id.plan_add_result_empty);
        mSearchResultDivider = findViewById(R.id.plan_add_result_divider);
        mSearchResultNextLayout = (RelativeLayout) findViewById(R.id.plan_add_result_next_layout);
        mPlanAddNextStep = (TextView) findViewById(R.id.plan_add_next_step);
        mPlanAddResultListView = (HorizontalListView) findViewById(R.id.plan_add_result_show);

        mSearchResultFinish = (TextView) findViewById(R.id.plan_add_finish);
        mSearchResultFinish.setOnClickListener(mOnClickListener);

        // add list adapter
        mPlanAddListAdapter = new PlanAddListAdapter(PlanAddActivity.this, mDestinationAddList, mOnDestinationsAllClearedListener);
        mPlanAddResultListView.setAdapter(mPlanAddListAdapter);
        mPlanForeignFragment.setPlanAddListAdapter(mPlanAddListAdapter);
        mPlanInternalFragment.setPlanAddListAdapter(mPlanAddListAdapter);

        // tab root
        mViewPager = (ViewPager) findViewById(R.id.plan_add_view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        tabLayout = (SlidingTabLayout) getViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator_green, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.common_green));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(mViewPager);
        // This depends on mDestinationCheckedList having been read before initView runs.
        initResultViewShow();
    }

    private void initData() {
        // Both cache keys are needed. If either is missing, the fetch is posted to the main
        // thread's queue so it runs after onCreate returns.
        if (!BrinenexApplication.app.caches.containsKey("mForeignPlanVO")
                || !BrinenexApplication.app.caches.containsKey("mInternalPlanVO")) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    getDataFromServer();
                }
            });
            return;
        }
        // Cache hit: the shared instances are reused and no request is made.
        mForeignPlanVO = (DestinationListVO) BrinenexApplication.app.caches.get("mForeignPlanVO");
        mInternalPlanVO = (DestinationListVO) BrinenexApplication.app.caches.get("mInternalPlanVO");
        mProgressBar.setVisibility(View.GONE);
        mNetErrorTipTv.setVisibility(View.GONE);

        refresh();
    }


    /**
     * Normal mode right-aligns mTitleView at its natural width. Search mode gives the search view
     * the full action bar width.
     */
    private void setActionBar() {
        if (!isSearchMode) {
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(mTitleView, lp);
        } else {
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(mTitleSearchView.getView(), lp);
        }
    }

    private void setTitle() {
        if (isEditPlanMode()) {
            setTitle(R.string.plan_add_destination_page_edit);
        } else {
            setTitle(R.string.plan_add_destination_page_new);
        }
    }

    /**
     * Edit mode shows only Finish. New mode shows the divider and the next-step row, and attaches
     * the row's click listener only in that mode.
     */
    private void initResultViewShow() {
        if (isEditPlanMode()) {
            mSearchResultDivider.setVisibility(View.GONE);
            mSearchResultNextLayout.setVisibility(View.GONE);
            mSearchResultFinish.setVisibility(View.VISIBLE);
        } else {
            mSearchResultDivider.setVisibility(View.VISIBLE);
            mSearchResultNextLayout.setVisibility(View.VISIBLE);
            mSearchResultFinish.setVisibility(View.GONE);
            mPlanAddNextStep.setVisibility(View.VISIBLE);
            mSearchResultNextLayout.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both lists are saved so that edit mode and the current picks are restored together.
        outState.putParcelableArrayList(PLAN_ADD_CHECKED_LIST, mDestinationCheckedList);
        outState.putParcelableArrayList(PLAN_ADD_SELECTED_LIST, mDestinationAddList);
        super.onSaveInstanceState(outState);
    }

    private boolean isEditPlanMode() {
        return null != mDestinationCheckedList;
    }

    /**
     * 从服务器取数据
     */
    private void getDataFromServer() {
        // A request already in flight makes further calls do nothing, for example repeated taps on
        // the retry tip.
        if (mIsPullingData) {
            return;
        }
        mIsPullingData = true;
        mProgressBar.setVisibility(View.VISIBLE);
        mNetErrorTipTv.setVisibility(View.GONE);
        boolean isConnect = NetWork.isAvailable();
        // Offline, the catalogue is skipped but fillCheckedList still runs, so an edited plan's
        // destinations still appear in the result strip.
        if (!isConnect) {
            mIsPullingData = false;
            fillCheckedList();
            mProgressBar.setVisibility(View.GONE);
            mNetErrorTipTv.setVisibility(View.VISIBLE);
        } else {
            final long start = System.currentTimeMillis();
            PlanConnectionManager.planAddSearch(PlanAddActivity.this, new HttpResponseHandler<List<DestinationListVO>>() {

                @Override
                public void onSuccess(int statusCode, List<DestinationListVO> responseBody) {
                    long end = System.currentTimeMillis();
                    Log.i("耗时：>", (end - start) + " ms");
                    mIsPullingData = false;
                    // The response is read as at least two entries: index 0 fills the foreign data
                    // and index 1 the internal data. Fields are copied into the existing objects,
                    // which are then cached under the keys that initData checks.
                    mForeignPlanVO.name = responseBody.get(0).name;
                    mForeignPlanVO.level = responseBody.get(0).level;
                    mForeignPlanVO.items = responseBody.get(0).items;
                    mForeignPlanVO.hotList = responseBody.get(0).hotList;
                    mInternalPlanVO.name = responseBody.get(1).name;
                    mInternalPlanVO.level = responseBody.get(1).level;
                    mInternalPlanVO.items = responseBody.get(1).items;
                    mInternalPlanVO.hotList = responseBody.get(1).hotList;
                    mProgressBar.setVisibility(View.GONE);
                    mNetErrorTipTv.setVisibility(View.GONE);
                    BrinenexApplication.app.caches.put("mForeignPlanVO", mForeignPlanVO);
                    BrinenexApplication.app.caches.put("mInternalPlanVO", mInternalPlanVO);
                    refresh();
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mIsPullingData = false;
                    // Failure leaves the catalogue unchanged and shows the retry tip.
                    mProgressBar.setVisibility(View.GONE);
                    mNetErrorTipTv.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // 结果信息展示
    public void showResultView() {
        // The empty hint and the result layout are toggled only in new-plan mode. In edit mode
        // their visibility is left as the layout defines it.
        if (!isEditPlanMode()) {
            if (mDestinationAddList.size() == 0) {
                mResultEmtpyView.setVisibility(View.VISIBLE);
                mResultLayout.setVisibility(View.GONE);
            } else {
                mResultEmtpyView.setVisibility(View.GONE);
                mResultLayout.setVisibility(View.VISIBLE);
            }
        }
        mPlanAddListAdapter.notifyDataSetChanged();
        // Integer.MAX_VALUE is the largest offset that can be passed to scrollTo.
        mPlanAddResultListView.scrollTo(Integer.MAX_VALUE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare. invalidateOptionsMenu in openSearchMode and
        // closeSearchMode triggers this, so the search item shows only outside search mode.
        menu.clear();
        if (!isSearchMode) {
            getMenuInflater().inflate(R.menu.search_menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            openSearchMode();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the keyboard and the query, restores the normal action bar and menu, and hides both
     * the results and the shade.
     */
    private void closeSearchMode() {
        mTitleSearchView.hideInputMethod();
        mTitleSearchView.clearText();
        isSearchMode = false;
        setActionBar();
        invalidateOptionsMenu();
        mSearchResultListView.setVisibility(View.GONE);
        mSearchShadeView.setVisibility(View.GONE);
    }

    /**
     * The shade covers the tabs until a query produces results. Focus is then moved to the search
     * field.
     */
    private void openSearchMode() {
        isSearchMode = true;
        setActionBar();
        invalidateOptionsMenu();
        mSearchShadeView.setVisibility(View.VISIBLE);
        mTitleSearchView.getFocus();
    }

    @Override
    public void onBackPressed() {
        // Back leaves search mode first. Only a second press leaves the activity.
        if (isSearchMode) {
            closeSearchMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pushes the catalogue to both fragments, then merges the edited plan's destinations into the
     * picks.
     */
    private void refresh() {
        if (null == mForeignPlanVO || null == mInternalPlanVO) {
            return;
        }
        if (null != mSearchTabOne && null != mSearchTabTwo) {
            mSearchTabOne.setText(mForeignPlanVO.name);
            mSearchTabTwo.setText(mInternalPlanVO.name);
        }

        if (null != mPlanInternalFragment && null != mPlanForeignFragment) {
            mPlanInternalFragment.notifyDataChanged(mInternalPlanVO);
            mPlanForeignFragment.notifyDataChanged(mForeignPlanVO);
        }

        fillCheckedList();

    }

    private void fillCheckedList() {
        // Runs only in edit mode and only while nothing is picked, so later calls after a fetch or
        // a recreation add nothing twice. For example, checked [X, Y] yields picks [X, Y], and the
        // next call sees size 2 and skips. Only the tab and search channels are raised, not
        // RESULT_DESTINATION_CHANGED, so the result handler does not append each item a second
        // time.
        if (null != mDestinationCheckedList && mDestinationAddList.size() == 0) {
            for (int i = 0; i < mDestinationCheckedList.size(); i++) {
                PlanDestination planDestination = mDestinationCheckedList.get(i);
                DestinationVO destinationVO = new DestinationVO();
                destinationVO.destinations = planDestination.destinations;
                destinationVO.name = planDestination.name;
                mDestinationAddList.add(destinationVO);
                MainContext.sController.raiseEvent(MainContext.MainEvent.FOREIGN_DESTINATION_CHANGED, destinationVO, true);
                MainContext.sController.raiseEvent(MainContext.MainEvent.INTERNAL_DESTINATION_CHANGED, destinationVO, true);
                MainContext.sController.raiseEvent(MainContext.MainEvent.SEARCH_DESTINATION_CHANGED, destinationVO, true);
            }
        }

        showResultView();
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window goes away.
        if (null != mTitleSearchView) {
            mTitleSearchView.hideInputMethod();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the handlers added in onCreate and asks ConnectionManager to cancel requests
        // made with this activity.
        MainContext.sController.removeEventHandler(mResultDestinationEventHandler);
        MainContext.sController.removeEventHandler(mSearchDestinationEventHandler);
        ConnectionManager.cancel(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DestinationListVO mInternalPlanVO = (DestinationListVO) BrinenexApplication.app.caches.get("mInternalPlanVO");
        // A null result intent is ignored whatever the codes are.
        if (data != null) {
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {
                        case 1:
                            String planName = data.getStringExtra("plan_name");
                            String planDayNum = data.getStringExtra("plan_day_num");
                            String planDayDate = data.getStringExtra("plan_day_date");
                            List<PlanDestination> planDestinations = new ArrayList<PlanDestination>();
                            // Converts the picks back to PlanDestination objects, keeping their
                            // order and copying only the name and the destinations.
                            for (DestinationVO destinationVO : mDestinationAddList) {
                                PlanDestination planDestination = new PlanDestination();
                                planDestination.name = destinationVO.name;
                                planDestination.destinations = destinationVO.destinations;
                                planDestinations.add(planDestination);
                            }
                            Plan plan = new Plan();
                            plan.title = planName;
                            plan.is_public = 1;
                            plan.uid = 0;
                            plan.changed = 1;
                            plan.server_id = 0;
                            // An empty or missing date is stored as an empty string.
                            if (StrUtils.isEmpty(planDayDate)) {
                                plan.departure_date = "";
                            } else {
                                plan.departure_date = planDayDate;
                            }
                            // Integer.valueOf throws NumberFormatException if the day-count extra
                            // is missing or not numeric.
                            plan.duration = Integer.valueOf(planDayNum);
                            PlanService planService = new PlanService();
                            planService.create(plan, planDestinations);

                            // The caller learns through EXTRA_HAS_NEW_PLAN that a plan was stored.
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_HAS_NEW_PLAN, true);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                    }
                    break;
                // PLAN_RESULT_CODE is handled whatever the request code. It supplies the name and day
                // count that the next-step button uses for three or more destinations.
                case PlanSettingActivity.PLAN_RESULT_CODE:
                    Bundle bundle = data.getExtras();
                    resultPlanName = bundle.getString("plan_result_name");
                    resultPlanDay = bundle.getInt("plan_result_day");
                    break;
            }
        }
    }

    /**
     * Linear scan by name that returns the first matching position, or -1. For example, in results
     * [A, B, C] a search for B returns 1.
     */
    private int getIndexFromSearchResult(DestinationVO dest) {
        int i = -1;
        for (DestinationVO destinationVO : mSearchResultList) {
            i++;
            if (destinationVO.name.equals(dest.name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Records the query before requesting, so that a reply is accepted only if no newer query has
     * been typed since. For example, after "Ky" then "Kyo", a late "Ky" reply is dropped. Offline
     * or failed searches leave the old results in place.
     */
    private void searchDestination(final String valueName) {
        mLatestSearchValue = valueName;
        boolean connect = NetWork.isAvailable();
        if (connect) {
            PlanConnectionManager.destinationSearch(PlanAddActivity.this, valueName, new HttpResponseHandler<List<DestinationVO>>() {

                @Override
                public void onSuccess(int statusCode, List<DestinationVO> responseBody) {
                    if (null == mSearchDestinationAdapter || !valueName.equals(mLatestSearchValue)) {
                        return;
                    }
                    // The check map is rebuilt after the list is replaced, because its keys are
                    // positions in that list.
                    mSearchResultList.clear();
                    mSearchResultList.addAll(responseBody);
                    setCurCheckedMap();
                    mSearchDestinationAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {

                }
            });
        }
    }

    /**
     * Marks every result position whose name matches a current pick.
     */
    private void setCurCheckedMap() {
        mCurCheckedMap.clear();
        for (int i = 0; i < mSearchResultList.size(); i++) {
            if (checkCurCheckedmapContainsDestination(mSearchResultList.get(i))) {
                mCurCheckedMap.put(i, i);
            }
        }
    }

    /**
     * Matches by name only. On a match it also sets isChoosed on the item in mDestinationAddList,
     * not on the search result passed in.
     */
    public boolean checkCurCheckedmapContainsDestination(DestinationVO dest) {
        for (DestinationVO destinationVO : mDestinationAddList) {
            if (destinationVO.name.equals(dest.name)) {
                destinationVO.isChoosed = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Callback that this activity passes to PlanAddListAdapter in initView.
     */
    public interface OnDestinationsAllClearedListener {
        public void onAllCleared();
    }
}
