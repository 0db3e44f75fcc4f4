/*
 * Lets the user pick plan destinations from two tabbed lists (foreign on page 0, internal on page
 * 1) or from a keyword search, and shows the picks in a horizontal bar. onCreate must run
 * initActionBar before updateTabSelection, loadData and refreshList, because those use the views
 * and fragments it creates. Destination groups come from PlanConnection.getDestinations and reach
 * the fragments through updateTabs. Selection changes flow back through resultCallback and the
 * event observers, which redraw the bar, the search check marks and both fragments. With a checked
 * list the screen is in edit mode and returns the selection to its caller; otherwise the next step
 * opens PlanSettingActivity, and its result is saved as a new Plan through PlanDao.
 */
package com.jalrarex.brinenex.activity.plan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.destination.SearchResultAdapter;
import com.jalrarex.brinenex.adapter.destination.SelectedDestinationAdapter;
import com.jalrarex.brinenex.connection.PlanConnection;
import com.jalrarex.brinenex.dao.PlanDao;
import com.jalrarex.brinenex.event.AppInitializer.EventCenter;
import com.jalrarex.brinenex.event.EventObserver;
import com.jalrarex.brinenex.fragment.PlanForeignFragment;
import com.jalrarex.brinenex.fragment.PlanInternalFragment;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.destination.DestinationGroup;
import com.jalrarex.brinenex.model.destination.DestinationItem;
import com.jalrarex.brinenex.util.NetworkUtil;
import com.jalrarex.brinenex.util.StringUtil;
import com.jalrarex.brinenex.view.HorizontalListView;
import com.jalrarex.brinenex.view.TitleSearchView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanAddActivity extends BaseActivity {
	private ViewPager viewPager;

	private TitleSearchView titleSearchView;
	private RelativeLayout tabOneLayout;
	private RelativeLayout tabTwoLayout;
	private View tabShadeOne;
	private View tabShadeTwo;
	private TextView tabTextOne;
	private TextView tabTextTwo;
	private HorizontalListView resultListView;
	
	PlanInternalFragment internalFragment;
	PlanForeignFragment foreignFragment;

	private SelectedDestinationAdapter destinationAdapter;
	private LinearLayout resultLayout;
	private TextView resultEmptyText;
	private View resultDivider;
	private RelativeLayout nextLayout;
	private TextView nextStepText;
	private TextView finishText;
	
	/** 国内/外目的地. */
	DestinationGroup foreignDestinations = new DestinationGroup();
	/**
	 * Both groups are replaced wholesale when the download succeeds. The fragments were built with
	 * the first, empty objects, so they only see the new ones when updateTabs passes them on.
	 */
	DestinationGroup internalDestinations = new DestinationGroup();
	/**
	 * True while the search view sits in the action bar. It decides the menu contents, the back
	 * key, the action bar view and whether search check marks are recomputed.
	 */
	private boolean isSearching = false;
	
	/** 选中的目的地列表. */
	List selectedDestinations = new ArrayList();
	/** 搜索的目的地结果. */
	List searchResults = new ArrayList();
	/** 标记搜索列表中已选中的位置. */
	@SuppressLint("UseSparseArrays")
	Map checkedPositions = new HashMap();
	
	/** 选中列表变化的回调. */
	public static interface ResultCallback {
		public void onResult();
	}
	
	/**
	 * Passed to SelectedDestinationAdapter. A selection change redraws the bar, re-marks the
	 * search rows when a search is open, and reloads both tab fragments so their check state
	 * matches the list.
	 */
	private ResultCallback resultCallback = new ResultCallback() {
		@Override
		public void onResult() {
			refreshList();
			
			if (isSearching) {
				// 更新搜索列表
				updateCheckedPositions();
			}
			// 更新子页面
			internalFragment.refreshList();
			foreignFragment.refreshList();
		}
	};
	
	/**
	 * Guards loadData so a tap on the error tip during a pending download does not start a second
	 * request. It is cleared on success, on failure and on the offline path.
	 */
	boolean isLoading = false;
	/**
	 * Kept so onDestroy can cancel a pending download and searchDestinations can cancel a
	 * superseded search.
	 */
	RequestHandle requestHandle;
	RequestHandle searchRequestHandle;
	TextView netErrorTip;
	ProgressBar progressBar;
	ListView searchResultListView;
	View searchShadeView;
	SearchResultAdapter searchResultAdapter;
	
	/** 搜索监听. */
	private TitleSearchView.SearchCallback searchCallback = new TitleSearchView.SearchCallback() {
		@Override
		public void onSearch(String keyword) {
			searchDestinations(keyword);
		}
	};
	
	/** 选中的标签. 0:国外，1:国内. */
	int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyDarkStyle();

        setContentView(R.layout.plan_activity_add);

        // 获得选择的地点
        checkedList = (List) getIntent().getSerializableExtra("plan_add_checked_list");
        // The intent extra wins. The checked list saved by onSaveInstanceState is used only when
        // the caller passed none, so a recreated edit-mode screen stays in edit mode.
        if (checkedList == null) {			
			if (savedInstanceState != null) {
				checkedList = (List) savedInstanceState.getSerializable("plan_add_checked_list");
			}
		}
        // Restores picks made before recreation. Because the list is then non-empty,
        // fillSelectedDestinations skips reseeding from the checked list and no duplicates appear.
        if (savedInstanceState != null) {
        	List savedSelections = (List) savedInstanceState.getSerializable("plan_add_selected_list");
        	if (savedSelections != null) {
        		selectedDestinations.addAll(savedSelections);
        	}
        }
        
        updateTitle();
        // initActionBar must come before updateTabSelection, loadData and refreshList, which all
        // use the views and fragments it creates.
        initActionBar();
        updateTabSelection();
        
        // 获得国内／国外地点
        loadData();
        
        // Both observers are unregistered in onDestroy.
        EventCenter.register(resultDestinationListener);
        EventCenter.register(searchDestinationListener);
        
        refreshList();

	}
	
	/** 初始化视图. */
	private void initActionBar() {
		// Created once and swapped into the action bar by addActionBarBackground when search mode
		// starts.
		titleSearchView = new TitleSearchView(PlanAddActivity.this);
		titleSearchView.setSearchCallBack(searchCallback);
		
		netErrorTip = (TextView) findViewById(R.id.plan_add_net_error_tip);
		netErrorTip.setOnClickListener(clickListener);
		progressBar = (ProgressBar) findViewById(R.id.plan_add_progressbar);
		
		// 搜索结果列表
		searchResultListView = (ListView) findViewById(R.id.plan_add_search_result_listview);
		searchShadeView = findViewById(R.id.plan_add_search_shade_view);
		searchShadeView.setOnClickListener(clickListener);
		// The adapter receives searchResults and checkedPositions. Since searchDestinations
		// reassigns searchResults, it later hands the adapter the new list through
		// setDestinations.
		searchResultAdapter = new SearchResultAdapter(PlanAddActivity.this, searchResults, checkedPositions);
		// 添加footerView
		searchResultListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.view_footer, null));
		searchResultListView.setAdapter(searchResultAdapter);
		searchResultListView.setVisibility(View.GONE);

		// fragments
		internalFragment = new PlanInternalFragment(internalDestinations);
		foreignFragment = new PlanForeignFragment(foreignDestinations);

		tabOneLayout = (RelativeLayout) findViewById(R.id.plan_add_tab_one_layout);
		tabTwoLayout = (RelativeLayout) findViewById(R.id.plan_add_tab_two_layout);
		tabOneLayout.setOnClickListener(clickListener);
		tabTwoLayout.setOnClickListener(clickListener);

		tabShadeOne = findViewById(R.id.plan_add_tab_shade_one);
		tabShadeTwo = findViewById(R.id.plan_add_tab_shade_two);

		tabTextOne = (TextView) findViewById(R.id.plan_add_tab_text_one);
		tabTextTwo = (TextView) findViewById(R.id.plan_add_tab_text_two);
		
		resultLayout = ((LinearLayout) findViewById(R.id.plan_add_result_layout));
		resultEmptyText = ((TextView) findViewById(R.id.plan_add_result_empty));
		resultDivider = findViewById(R.id.plan_add_result_divider);
		nextLayout = (RelativeLayout) findViewById(R.id.plan_add_result_next_layout);
		nextStepText = (TextView) findViewById(R.id.plan_add_next_step);
		
		resultListView = (HorizontalListView) findViewById(R.id.plan_add_result_show);
		finishText = (TextView) findViewById(R.id.plan_add_finish);

		finishText.setOnClickListener(clickListener);
		
		destinationAdapter = new SelectedDestinationAdapter(PlanAddActivity.this, selectedDestinations, resultCallback);
		resultListView.setAdapter(destinationAdapter);
		
		viewPager = (ViewPager) findViewById(R.id.plan_add_view_pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
				
		// checkedList is already set by onCreate at this point, so the edit/new button choice made
		// here is correct.
		updateButtons();

	}
	
	private void addActionBarBackground() {
		// In search mode the search view spans the full width; otherwise the title layout is shown
		// at its own width.
		if (!isSearching) {
			getSupportActionBar().setCustomView(titleLayout, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.MATCH_PARENT));
		} else {
			getSupportActionBar().setCustomView(titleSearchView.getView(), new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
		}
	}

	private void updateTitle(){
		if (isEditMode()) {
			setTitle(R.string.plan_add_destination_page_edit);
		} else {	
			setTitle(R.string.plan_add_destination_page_new);
		}
	}
	
	/** 根据不同状态，选择显示不同的按钮. */
	private void updateButtons() {
		// Edit mode shows only the finish action, which returns the selection. New mode shows the
		// next-step row, which leads to PlanSettingActivity.
		if (isEditMode()) {
			resultDivider.setVisibility(View.GONE);
			nextLayout.setVisibility(View.GONE);
			finishText.setVisibility(View.VISIBLE);
		} else {
			resultDivider.setVisibility(View.VISIBLE);
			nextLayout.setVisibility(View.VISIBLE);
			finishText.setVisibility(View.GONE);
			nextStepText.setVisibility(View.VISIBLE);
			nextLayout.setOnClickListener(clickListener);
		}
	}
	
	/** 保存选中列表结果. */
	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		// A null checkedList is saved as null, which keeps the recreated screen in new mode.
		outState.putSerializable("plan_add_checked_list", (Serializable) checkedList);
		outState.putSerializable("plan_add_selected_list", (Serializable) selectedDestinations);
		super.onSaveInstanceState(outState);	
		
	};
	
	/** 判断当前是否为编辑模式. */
	private boolean isEditMode() {
		// A non-null checked list, passed by the editing screen or restored from saved state,
		// marks edit mode.
		return checkedList != null;
	}

	/** 加载数据，如果有 ，显示checkedlist 的记录. */
	final void loadData() {
		// Offline, no download is made, but the checked list is still turned into selections and
		// the error tip is shown. Tapping the tip calls loadData again.
		if (!isLoading) {
			isLoading = true;

			progressBar.setVisibility(View.VISIBLE);			
			netErrorTip.setVisibility(View.GONE);
			
			if (NetworkUtil.isConnected()) {				
				requestHandle = PlanConnection.getDestinations(new JsonHttpResponseHandler() {
					public void onSuccess(org.json.JSONObject response) {
						isLoading = false;
						progressBar.setVisibility(View.GONE);						
						netErrorTip.setVisibility(View.GONE);
						
						// New group objects replace the old ones. updateTabs passes them to the
						// fragments and then seeds the selection.
						PlanDestinationResponse destinationResponse = new PlanDestinationResponse(response);
						internalDestinations = destinationResponse.internalDestinations;
						foreignDestinations = destinationResponse.foreignDestinations;	
						
						updateTabs();
					};
					
					public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
						isLoading = false;
						progressBar.setVisibility(View.GONE);						
						netErrorTip.setVisibility(View.VISIBLE);											
					};
				});
			} else {
				isLoading = false;
				fillSelectedDestinations();
				progressBar.setVisibility(View.GONE);						
				netErrorTip.setVisibility(View.VISIBLE);					
			}
		}
	}
	
	/** 更新子页面的地点列表. */
	final void updateTabs() {
		// Tab one is foreign and tab two is internal, matching pager pages 0 and 1.
		tabTextOne.setText(foreignDestinations.title);
		tabTextTwo.setText(internalDestinations.title);
		
		internalFragment.updatePlan(internalDestinations);
		foreignFragment.updatePlan(foreignDestinations);
		
		fillSelectedDestinations();
	}
	
	private void fillSelectedDestinations() {
		// Seeding happens once, only in edit mode with nothing selected yet. Each checked
		// PlanDestination becomes a DestinationItem with the same name and destinations. Three
		// change events per item let the foreign, internal and search lists mark it as selected;
		// for example, two checked places give two items and six posts.
		if (checkedList != null && selectedDestinations.size() == 0) {
			for (int i=0; i< checkedList.size(); i++) {
				PlanDestination planDestination = (PlanDestination) checkedList.get(i);
				DestinationItem destination = new DestinationItem();
				destination.destinations = planDestination.destinations;
				destination.name = planDestination.name;				
				selectedDestinations.add(destination);		
				EventCenter.post(EventCenter.FOREIGN_DESTINATION_CHANGED, destination, true);
				EventCenter.post(EventCenter.INTERNAL_DESTINATION_CHANGED, destination, true);
				EventCenter.post(EventCenter.SEARCH_DESTINATION_CHANGED, destination, true);
			}
		}
		
		// Runs even when nothing was seeded, so the empty hint and the bar match the current list.
		refreshList();
	}

	/** 根据当前标签，更新标签焦点. */
	final void updateTabSelection() {
		// A currentTab other than 0 or 1 changes nothing.
		if (currentTab == 0) {
			tabShadeOne.setVisibility(View.VISIBLE);
			tabShadeTwo.setVisibility(View.GONE);
			tabTextOne.setTextColor(getResources().getColor(R.color.common_green));
			tabTextTwo.setTextColor(getResources().getColor(R.color.common_black));
			viewPager.setCurrentItem(currentTab);
		} else if (currentTab == 1) {
			tabShadeOne.setVisibility(View.GONE);
			tabShadeTwo.setVisibility(View.VISIBLE);
			tabTextOne.setTextColor(getResources().getColor(R.color.common_black));
			tabTextTwo.setTextColor(getResources().getColor(R.color.common_green));
			viewPager.setCurrentItem(currentTab);
		}
	}
	
	/** 更新选中列表. */
	final void refreshList() {
		// In edit mode the empty hint and bar visibility keep their layout state; only the adapter
		// is refreshed.
		if (!isEditMode()) {			
			// 如果没有选择地点，显示空提示
			if (selectedDestinations.size() == 0) {
				resultEmptyText.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
			} else {
				resultEmptyText.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
			}
		}

		destinationAdapter.notifyDataSetChanged();
		// Scrolling to the largest offset keeps the newest pick, at the end of the bar, in view.
		resultListView.scrollToOffset(Integer.MAX_VALUE);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on each invalidateOptionsMenu. While searching the menu stays empty, so the
		// search item disappears.
		menu.clear();
		if (!isSearching) {
			getMenuInflater().inflate(R.menu.plan_add, menu);			
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.destination_search_menu:
			enterSearch();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plan_add_tab_one_layout:
				currentTab = 0;
				updateTabSelection();
				break;
			case R.id.plan_add_tab_two_layout:
				currentTab = 1;
				updateTabSelection();
				break;
			case R.id.plan_add_finish:
				// 回传选中的地点
				Intent result = new Intent();
				// Returns DestinationItem objects under the same key the caller used for
				// PlanDestination objects; PlanEdittingActivity reads them back as
				// DestinationItem.
				result.putExtra("plan_add_checked_list", (Serializable) selectedDestinations);
				setResult(RESULT_OK, result);
				finish();
				break;
			case R.id.plan_add_result_next_layout:
				// Search is closed first, so the screen is in its normal state if the user comes
				// back.
				exitSearch();
				// 已选地点拼接为默认标题
				StringBuilder title = new StringBuilder();
				for (int index = 0; index < selectedDestinations.size(); index++) {
					DestinationItem destination = (DestinationItem) selectedDestinations.get(index);
					title.append(destination.name);
					if (index != selectedDestinations.size() - 1) {
						title.append("\u3001");
					}
				}
				Intent i = new Intent(PlanAddActivity.this, PlanSettingActivity.class);
				i.putExtra("plan_add_title", title.toString());
				i.putExtra("plan_operate_mode", 1);
				// Request code 1 is matched in onActivityResult, which builds and saves the plan.
				startActivityForResult(i, 1);
				break;
			case R.id.plan_add_net_error_tip:
				loadData();
				break;
			case R.id.plan_add_search_shade_view:
				exitSearch();
				break;
			}
		}
	};

	/** 退出地点搜索. */
	final void exitSearch() {
		titleSearchView.hideKeyboard();
		// The text is cleared so reopening search starts empty.
		titleSearchView.clearText();
		isSearching = false;
		addActionBarBackground();
		// Makes onPrepareOptionsMenu run again so the menu reflects the new isSearching value.
		invalidateOptionsMenu();
		
		searchResultListView.setVisibility(View.GONE);
		searchShadeView.setVisibility(View.GONE);
	}

	private List checkedList;

	/** 进入地点搜索. */
	private void enterSearch() {
		isSearching = true;
		addActionBarBackground();
		invalidateOptionsMenu();
		// The shade covers the page until results arrive. searchDestinations then hides it and
		// shows the list; tapping the shade exits search.
		searchShadeView.setVisibility(View.VISIBLE);
		titleSearchView.getFocus();		
	}

	@Override
	public void onBackPressed() {
		// Back first leaves search mode instead of closing the screen.
		if (isSearching) {
			exitSearch();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The observers and any pending requests are dropped so no callback reaches this destroyed
		// activity's views.
		EventCenter.unregister(resultDestinationListener);
		EventCenter.unregister(searchDestinationListener);		
		
		if (requestHandle != null) {
			requestHandle.cancel(true);
			requestHandle = null;
		}
		
		if (searchRequestHandle != null) {
			searchRequestHandle.cancel(true);
			searchRequestHandle = null;
		}
		
		super.onDestroy();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings result for request 1 is handled. The picks are converted to
		// PlanDestination and saved with a new Plan, and then this screen closes as well.
		if (resultCode == RESULT_OK && requestCode == 1) {			
			String title = data.getStringExtra("plan_name");
			String dayNum = data.getStringExtra("plan_day_num");
			String date = data.getStringExtra("plan_day_date");

			List<PlanDestination> destinations = new ArrayList<PlanDestination>();
			
			for (DestinationItem destination : (List<DestinationItem>) selectedDestinations) {
				PlanDestination planDestination = new PlanDestination();
				planDestination.name = destination.name;
				planDestination.destinations = destination.destinations;
				destinations.add(planDestination);
			}

			Plan plan = new Plan();
			plan.title = title;
			// Every plan created here gets these fixed flag and id values.
			plan.is_public = 1;
			plan.uid = 0;
			plan.changed = 1;
			plan.server_id = 0;
			// A date that StringUtil.isEmpty accepts is stored as an empty string.
			if (StringUtil.isEmpty(date)) {
				plan.departure_date = "";
			} else {
				plan.departure_date = date;
			}
			// dayNum is the day text sent back by PlanSettingActivity. Integer.valueOf throws
			// NumberFormatException unless it is a whole number.
			plan.duration = Integer.valueOf(dayNum);

			PlanDao planService = new PlanDao();
			planService.addPlan(plan, destinations);
			
			finish();
		}
		
	};

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			// Swiping keeps currentTab and the tab highlight in step with the visible page.
			currentTab = index;
			updateTabSelection();
		}
		
		@Override
		public void onPageScrolled(int index, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int index) {		
		}
	};

	PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public int getCount() {
			// Page 0 is the foreign fragment and page 1 the internal one, matching currentTab.
			return 2;
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == 0) {
				fragment = foreignFragment; 
			} else {
				fragment = internalFragment; 
			}
			
			return fragment;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter can return a fragment restored by the FragmentManager instead
			// of calling getItem. The fields are therefore pointed at the instance actually shown,
			// so later refresh and update calls reach it.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				foreignFragment = (PlanForeignFragment) item;
			} else {
				internalFragment = (PlanInternalFragment) item;
			}
			return item;
		}
	};

	/** 监听列表位置按钮的变化. */
	private EventObserver resultDestinationListener = new EventObserver(EventCenter.RESULT_DESTINATION_CHANGED, "result_destination_changed") {

		@Override
		public void onNext(Object arg) {
			// When a search is open and the changed destination appears in the results by name,
			// the result rows are redrawn. The selection bar is always redrawn.
			DestinationItem destination = (DestinationItem) arg;
			
			if (isSearching) {
				int index = indexOfDestination(destination);			
				if (index != -1) {
					searchResultAdapter.notifyDataSetChanged();					
				}
			}					
			
			destinationAdapter.notifyDataSetChanged();
		}		
	};

	private int indexOfDestination(DestinationItem destination) {
		// The index starts at -1 and is incremented before the compare, so a match on the first
		// element returns 0.
		int index = -1;
		for (DestinationItem d : (List<DestinationItem>)searchResults) {
			index++;
			if (d.name.equals(destination.name)) {
				return index;
			} 			
		}
		
		return -1;
	}
	
	/** 监听搜索位置按钮的变化. */
	private EventObserver searchDestinationListener = new EventObserver(EventCenter.SEARCH_DESTINATION_CHANGED, "search_destination_changed") {

		@Override
		public void onNext(Object arg) {
			// Only the bar is redrawn here; search rows are updated through updateCheckedPositions
			// and the result observer.
			destinationAdapter.notifyDataSetChanged();			
		}		
	};
	
	/** 按关键字搜索地点. */
	private void searchDestinations(final String keyword) {
		// Offline, no request is made and the current results stay as they are. A pending search
		// is cancelled first, so an older response cannot replace newer results.
		if (NetworkUtil.isConnected()) {
			if (searchRequestHandle != null) {
				searchRequestHandle.cancel(true);
			}
			
			searchRequestHandle = PlanConnection.searchDestinations(keyword, new JsonHttpResponseHandler() {
				public void onSuccess(org.json.JSONObject response) {									
					SearchDestinationResponse searchResponse = new SearchDestinationResponse(response);			
					// The field is reassigned, so the adapter is given the new list explicitly
					// before it is notified.
					searchResults = searchResponse.destinations;
					searchResultAdapter.setDestinations(searchResults);				
					searchResultAdapter.notifyDataSetChanged();		
					// 更新勾选的位置
					updateCheckedPositions();				
					searchResultListView.setVisibility(View.VISIBLE);		
					// 搜索后，显示ListView，隐藏阴影	
					searchShadeView.setVisibility(View.GONE);				
				};
				
				public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
				}
			});				
		};
	}
	
	/** 搜索后，更新列表的标勾记录. */
	final void updateCheckedPositions() {
		// Maps each result position to itself when a selected destination has the same name; for
		// example, results X, Y, Z with Y selected give {1=1}. The map is cleared first so marks
		// from an earlier search do not linger.
		checkedPositions.clear();
		for (int i=0; i< searchResults.size(); i++) {
			DestinationItem destination = (DestinationItem) searchResults.get(i);
			if (containsDestination(destination)) {
				checkedPositions.put(i, i);
			}
		}
	}

	/** 判断搜索出的地点是否已经选中. */
	private boolean containsDestination(DestinationItem destination) {
		// Matching is by name only, so two destinations with equal names count as the same one.
		for (DestinationItem d : (List<DestinationItem>) selectedDestinations) {
			if (d.name.equals(destination.name)) {
				return true;
			} 
		}
		return false;
	}
}
