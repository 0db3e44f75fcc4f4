package com.jalrarex.brinenex.activity.location;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.view.ScrollUtil;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.edit.DayHeaderAdapter;
import com.jalrarex.brinenex.adapter.edit.LocationAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.cache.TripCache;
import com.jalrarex.brinenex.dao.LocationWriter;
import com.jalrarex.brinenex.dao.PlanDao;
import com.jalrarex.brinenex.db.DbHelper;
import com.jalrarex.brinenex.listener.ScrollListener;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.day.DayInfo;
import com.jalrarex.brinenex.util.CostUtil;
import com.jalrarex.brinenex.util.DisplayUtil;
import com.jalrarex.brinenex.util.LogUtil;
import com.jalrarex.brinenex.view.CustomEditSwipeListView;
import com.jalrarex.brinenex.view.LocationListEditHeaderView;
import com.jalrarex.brinenex.view.ObservableScrollView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 编辑模式整体界面
public class LocationListEditActivity extends BaseActivity {

	FrameLayout rootLayout;

	DayHeaderAdapter dayHeaderAdapter;
	LocationAdapter locationAdapter;

	LinearLayout bottomLayout;
	private TextView addLocationButton;

	private TextView recommendButton;
	
	private LinearLayout dayContainer;
	private LinearLayout daySettingLayout;
	private ImageView daySettingIcon;

	private FrameLayout listLayout;

	private View contentLayer;

	CustomEditSwipeListView swipeListView;
	private LocationListEditHeaderView headerView;
	private View footerView;
	
	DragSortListView dayListView;
	private View dayFooterView;
	
	ImageView overviewImage;

	FrameLayout guideOverlay;

	ImageView guideImage;

	private DayInfo currentDay;

	private boolean editGuideShown = false;
	private boolean moveGuideShown = false;

	public Drawable placeholderDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootLayout =  (FrameLayout) LayoutInflater.from(this).inflate(R.layout.location_list_edit_activity, null);
		setContentView(rootLayout);
		
		planId = getIntent().getIntExtra("plan_id", -1);
		// After a restore the saved plan id replaces the intent value, and the plan is loaded
		// again into the app helper.
		if (savedInstanceState != null) {
			planId = savedInstanceState.getInt("plan_id",
					-1);
			if (planId>-1) {
				BrinenexApplication.appHelper.loadPlan(planId);
			}
		}


		initViews();

		loadDayData();

		showEditGuide();

		
		setTitle(getString(R.string.plan_editting_page_title));
	}

	private void initViews() {
		contentLayer = findViewById(R.id.location_edit_content_layer);
		
		swipeListView = (CustomEditSwipeListView) findViewById(R.id.location_edit_content_listview);

		headerView = new LocationListEditHeaderView(this);
		footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
		
		dayListView = (DragSortListView) findViewById(R.id.location_edit_day_listview);
		containerScrollView = (ObservableScrollView) findViewById(R.id.location_edit_container_layout);
		containerScrollView.setScrollViewListener(scrollViewListener);
		containerScrollView.setOnDragListener(containerDragListener);
		containerScrollView.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);

		dayHeaderAdapter = new DayHeaderAdapter(this, currentDayLocations);
		dayHeaderAdapter.setListener(dayHeaderListener);

		swipeListView.setOnDismissCallback(swipeDismissCallback);
		swipeListView.setOnItemClickListener(swipeItemClickListener);
		swipeListView.addHeaderView(headerView.getView());
		swipeListView.addFooterView(footerView);
		swipeListView.setAdapter(dayHeaderAdapter);
		
		overviewImage = (ImageView) findViewById(R.id.location_edit_overview_image);
		overviewImage.setOnClickListener(overviewClickListener);

		locationAdapter = new LocationAdapter(this, dayList);
		locationAdapter.setListener(locationItemListener);

		dayFooterView = LayoutInflater.from(this).inflate(R.layout.location_list_edit_day_footer, null);
		dayFooterView.setOnClickListener(dayFooterClickListener);
		dayListView.addFooterView(dayFooterView);
		dayFooterView.setVisibility(View.INVISIBLE);

		dayListView.setOnItemClickListener(dayItemClickListener);
		dayListView.setAdapter(locationAdapter);
		dayListView.setDropListener(dayDropListener);
		
		bottomLayout = (LinearLayout) findViewById(R.id.location_list_edit_bottom_layout);

		addLocationButton = (TextView) findViewById(R.id.location_list_edit_add_location);
		recommendButton = (TextView) findViewById(R.id.location_list_edit_recommend);

		addLocationButton.setOnClickListener(addLocationClickListener);
		recommendButton.setOnClickListener(recommendClickListener);
		
		daySettingLayout = (LinearLayout) findViewById(R.id.location_edit_day_setting_layout);
		dayContainer = (LinearLayout) findViewById(R.id.location_edit_day_container);
		daySettingIcon = (ImageView) findViewById(R.id.location_edit_day_setting_view);
		daySettingLayout.setOnClickListener(daySettingClickListener);

		listLayout = (FrameLayout) findViewById(R.id.location_edit_list_layout);
		// The list is fixed to one screen width, so the day column can scroll in beside it rather
		// than squeeze it.
		listLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth(), LinearLayout.LayoutParams.MATCH_PARENT));

	}

	private void loadDayData() {
		// With no day locations nothing is loaded, and day 0 is never selected here.
		if (BrinenexApplication.appHelper.getDayLocations()!=null && BrinenexApplication.appHelper.getDayLocations().size()>0) {
			copyDayLocations();
			currentDayLocations.clear();
			currentDayLocations.addAll((Collection) this.dayLocationsMap.get(Integer.valueOf(0)));

			rebuildDayList();
			
			currentDay = (DayInfo) BrinenexApplication.appHelper.getDays().get(0);
			headerView.setDay(0, currentDay.cost);

			locationAdapter.notifyDataSetChanged();
			dayHeaderAdapter.notifyDataSetChanged();

		}

	}

	public void refreshCurrentDay() {
		currentDayLocations.clear();
		currentDayLocations.addAll((Collection) this.dayLocationsMap.get(Integer.valueOf(this.selectedDay)));

		// The dragged row was made INVISIBLE during the drag; it has to be shown again before
		// itemViews is cleared, or it stays hidden.
		if (draggedPosition > -1) {
			((View) dayHeaderAdapter.itemViews.get(draggedPosition)).setVisibility(View.VISIBLE);
		}
		dayHeaderAdapter.itemViews.clear();
		dayHeaderAdapter.positionMap.clear();

		// Resets drag tracking, because positionMap and itemViews were just emptied.
		draggedPosition = -1;
		currentDay = (DayInfo) dayList.get(selectedDay);
		headerView.setDay(selectedDay, currentDay.cost);
		this.swipeListView.resetState();
		
		dayHeaderAdapter.notifyDataSetChanged();

	}

	private void showEditGuide() {
		boolean guideUserFirstEdit = BrinenexApplication.getBooleanPreference("guide_user_first_edit", true);
		if (guideUserFirstEdit && ! editGuideShown) {
			editGuideShown = true;
			
			// The overlay starts fully transparent and is clickable, so it takes touches instead
			// of the list. It is added to the decor view to cover the whole window, and the
			// runnable shows it after 700 ms.
			guideOverlay = new FrameLayout(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			guideOverlay.setLayoutParams(params);
			guideOverlay.setBackgroundColor(getResources().getColor(R.color.common_white));
			guideOverlay.setAlpha(0.0f);

			guideImage = new ImageView(this);
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			guideImage.setLayoutParams(params);
			guideImage.setImageResource(R.drawable.route_edit_guide_sort);

			guideOverlay.addView(guideImage);
			guideOverlay.setClickable(true);

			View contentView = getWindow().getDecorView();
			FrameLayout root = (FrameLayout) contentView;
			root.addView(guideOverlay);

			final Handler guideHandler = new Handler();
			guideHandler.postDelayed(new ShowEditGuideRunnable(this), 700);

		}
	}
	
	private void showMoveGuide() {
		boolean guideUserFirstMove = BrinenexApplication.getBooleanPreference("guide_user_first_move", true);
		if (guideUserFirstMove && ! moveGuideShown) {
			moveGuideShown = true;
			
			// Same overlay as the edit guide, with the move image and a 400 ms delay.
			guideOverlay = new FrameLayout(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			guideOverlay.setLayoutParams(params);
			guideOverlay.setBackgroundColor(getResources().getColor(R.color.common_white));
			guideOverlay.setAlpha(0.0f);

			guideImage = new ImageView(this);
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			guideImage.setLayoutParams(params);
			guideImage.setImageResource(R.drawable.route_edit_guide_move);

			guideOverlay.addView(guideImage);
			guideOverlay.setClickable(true);

			View contentView = getWindow().getDecorView();
			FrameLayout root = (FrameLayout) contentView;
			root.addView(guideOverlay);

			final Handler guideHandler = new Handler();
			guideHandler.postDelayed(new ShowMoveGuideRunnable(this), 400);

		}
	}

	private Handler handler = new Handler();

	/**
	 * 地点列表
	 */
	private List currentDayLocations = new ArrayList();
	ObservableScrollView containerScrollView;

	List dayList = new ArrayList();
	int dayListWidth;
	public int selectedDay = 0;

	/**
	 * 数据存取
	 */
	private DbHelper locationStore = new DbHelper();

	public boolean overviewExpanded = true;

	public float scrollOffset=0;

	int hoverDayPosition = -1;

	int highlightPosition = -1;
	
	int planId = -1;

	boolean dataChanged = false;

	private int draggedPosition = -1;
	

	/**
	 * 概览点击
	 */
	private View.OnClickListener overviewClickListener = new OverviewClickListener(this);

	/**
	 * 日期设置点击
	 */
	private View.OnClickListener daySettingClickListener = new DaySettingClickListener(this);

	/**
	 * 地点点击
	 */
	private AdapterView.OnItemClickListener swipeItemClickListener = new SwipeItemClickListener(this);

	/**
	 * 日期列表底部点击
	 */
	private View.OnClickListener dayFooterClickListener = new DayFooterClickListener(this);

	/**
	 * 日期列表操作监听器
	 */
	private LocationAdapter.Listener locationItemListener = new LocationItemListener(this);
	
	TripCache tripCache;

	TripCache.Callback tripCacheCallback = new TripCacheCallback(this);
	

	/**
	 * 地点列表操作监听器
	 */
	private DayHeaderAdapter.Listener dayHeaderListener = new DayHeaderListener(this);

	/**
	 * 添加地点点击
	 */
	private View.OnClickListener addLocationClickListener = new AddLocationClickListener(this);

	/**
	 * 地点推荐点击
	 */
	private View.OnClickListener recommendClickListener = new RecommendClickListener(this);

	/**
	 * 日期移动监听
	 */
	private DragSortListView.DropListener dayDropListener = new DayDropListener(this);

	public View dragView;

	/**
	 * 地点列表滑动回调
	 */
	private CustomEditSwipeListView.OnDismissCallback swipeDismissCallback = new SwipeDismissCallback(this);

	/**
	 * 容器滚动监听
	 */
	private ScrollListener scrollViewListener = new ContainerScrollListener(this);

	/*
	 * 容器布局监听
	 */
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new DayListLayoutListener(this);
	

	/**
	 * 日期点击
	 */
	private AdapterView.OnItemClickListener dayItemClickListener = new DayItemClickListener(this);

	/**
	 * 容器拖拽监听
	 */
	private View.OnDragListener containerDragListener = new ContainerDragListener(this);

	public LinkedHashMap dayLocationsMap = new LinkedHashMap();
	public List removedLocations = new ArrayList();
	public int dragStartPosition = -1;

	/**
	 * Posted to the handler rather than run inline, so the scroll starts only after the current
	 * event has finished being handled.
	 */
	final void scrollOverviewUp() {
		this.handler.post(new OverviewUpRunnable(this));
	}

	/**
	 * 展开概览
	 */
	final void expandOverview() {
		showMoveGuide();
		
		ScrollUtil.scrollTo(containerScrollView, 0);
		
		overviewImage.setImageResource(R.drawable.route_edit_overview_expand);
		overviewExpanded = false;
	}

	/**
	 * Posted for the same reason as scrollOverviewUp.
	 */
	final void scrollOverviewDown() {
		this.handler.post(new OverviewDownRunnable(this));
	}

	/**
	 * 收回概览
	 */
	final void collapseOverview() {
		ScrollUtil.scrollTo(containerScrollView, dayListWidth);
		
		overviewImage.setImageResource(R.drawable.route_edit_overview_collapse);
		overviewExpanded = true;
	}

	/**
	 * 进入编辑模式
	 */
	final void enterEditMode() {
		locationAdapter.editMode = true;
		// In edit mode the day column widens to 180dp, and exitEditMode restores 140dp.
		int settingWidth = DisplayUtil.dpToPx(180.0f);
		dayContainer.setLayoutParams(new LinearLayout.LayoutParams(settingWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		dayFooterView.setVisibility(View.VISIBLE);
		
		contentLayer.setVisibility(View.VISIBLE);
		daySettingIcon.setImageResource(R.drawable.route_edit_edit_ok);

	}

	/**
	 * 退出编辑模式
	 */
	final void exitEditMode() {
		int settingWidth = DisplayUtil.dpToPx(140.0f);
		dayContainer.setLayoutParams(new LinearLayout.LayoutParams(settingWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		locationAdapter.editMode = false;
		
		contentLayer.setVisibility(View.GONE);
		dayFooterView.setVisibility(View.INVISIBLE);
		daySettingIcon.setImageResource(R.drawable.route_edit_site);

	}

	/**
	 * 日期删除
	 * 
	 * @param position
	 */
	final void deleteDay(int position) {
		
		dataChanged = true;
		
		// The day entry must go before its locations are trashed and the map shifted, so that
		// refreshCurrentDay below reads lists that already match the shrunken dayList.
		removeDayEntry(position);			// 日期信息删除更新
		moveDayLocationsToTrash(position);	// 地点加入回收站

		// 删除操作后再移动
		if (position <= selectedDay && position >= 0) {
			if (selectedDay > 0) {
				selectedDay -= 1;
			}

			refreshCurrentDay();
		}
		locationAdapter.selectedPosition = selectedDay;
		locationAdapter.notifyDataSetChanged();
	}

	/**
	 * 接收添加地点的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 10) { // Add location
				copyDayLocations();
				
				if (data != null) {
					// Switches the selection to the day the new location was added to; without
					// data the current day stays selected.
					selectedDay = data.getIntExtra("add_location_to_day", 0);

					refreshDayCost(selectedDay);
					locationAdapter.selectedPosition = selectedDay;
					locationAdapter.notifyDataSetChanged(); // 重绘日期列
				}

				// The fresh copy now matches the app data, so the in-memory change flag is
				// cleared.
				refreshCurrentDay();
				dataChanged = false;

				Toast.makeText(this, getString(R.string.common_success_add_location), Toast.LENGTH_LONG).show();
				
			} else if (requestCode == 1) {
				copyDayLocations();
				// Day info is reloaded from the app before dayList is rebuilt from it.
				BrinenexApplication.appHelper.reloadDays(true);
				rebuildDayList();
				// A negative day extra keeps the currently selected day.
				if (data.getIntExtra("add_location_to_day", 0) > -1)
					selectedDay = data.getIntExtra("add_location_to_day", 0);
				refreshDayCost(selectedDay);
				locationAdapter.selectedPosition = selectedDay;

				locationAdapter.notifyDataSetChanged();
				refreshCurrentDay();
				dataChanged = false;

				Toast.makeText(this, getString(R.string.common_success_add_location), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 退出时保存编辑
	 */
	@Override
	public void finish() {
		// Unsaved edits are written before closing; the caller gets RESULT_OK either way.
		if (hasUnsavedChanges()) {
			saveChanges();
			setResult(RESULT_OK);
			super.finish();
		} else {
			setResult(RESULT_OK);
			super.finish();
		}
	}

	/**
	 * 判断是否有未保存的编辑
	 */
	final boolean hasUnsavedChanges() {
		// Even with no flagged edit, trashed locations or a day count that differs from the app's
		// count mean there is something to save.
		if (!dataChanged) {
			if (removedLocations.size() > 0) {
				dataChanged = true;
			} else if (dayLocationsMap.size() != BrinenexApplication.appHelper.getDayLocations().size()) {
				dataChanged = true;
			}
		}
		return dataChanged;
	}


	private void rebuildDayList() {
		dayList.clear();

		// Falls back to reloadDays when no day info is cached. Each copy gets index set to its
		// list position.
		List dayInfoList = BrinenexApplication.appHelper.getDays().size()>0 ? BrinenexApplication.appHelper.getDays():BrinenexApplication.appHelper.reloadDays(true);
		
		for (int i = 0; i < dayInfoList.size(); i++) {

			DayInfo day = new DayInfo();
			day.name = ((DayInfo) dayInfoList.get(i)).name;
			day.index = i;
			day.cost = ((DayInfo) dayInfoList.get(i)).cost;

			dayList.add(day);
		}
	}

	/**
	 * 日期删除更新
	 * @param position
	 */
	private void removeDayEntry(int position) {
		if (position < dayList.size()) {
			dayList.remove(position);
			dataChanged = true;
		}
	}

	final void moveDayEntry(int from, int to) {
		dataChanged = true;

		DayInfo day = (DayInfo) dayList.remove(from);
		dayList.add(to, day);
	}

	/**
	 * A day's cost is always recomputed from its current list in the map, never adjusted in place.
	 */
	final void refreshDayCost(int day) {
		((DayInfo) this.dayList.get(day)).cost = CostUtil.sumCost((List) this.dayLocationsMap.get(Integer.valueOf(day)));
	}
	
	/**
	 * 测量日期列宽度
	 */
	final void measureDayListWidth() {
		// One pixel is added to the measured width; collapseOverview and scrollToEnd scroll by
		// this value.
		dayListWidth = dayListView.getWidth() + 1;
	}

	public void scrollToStart() {
		containerScrollView.smoothScrollTo(0, 0);
	}

	public void scrollToEnd() {
		containerScrollView.smoothScrollTo(dayListWidth, 0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(
				"plan_id", planId);
		super.onSaveInstanceState(outState);
	}
	
	public void moveLocationToDay(int fromLocation, int toDay) {
		// Dropping onto the day that is already shown does nothing.
		if (selectedDay != toDay) {
			BrinenexApplication.putBooleanPreference("guide_user_first_move", false);
			
			// The moved location is inserted at the head of the target day. Both days' costs are
			// then recomputed from their lists.
			moveLocationBetweenDays(selectedDay, fromLocation, toDay, 0);  // 更新移到目的日期的地点

			refreshDayCost(selectedDay);    // 刷新移动前日期的总花费
			refreshDayCost(toDay);          // 刷新移到目的日期的总花费

			refreshCurrentDay();
			locationAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 拖拽点是否位于日期列区域
	 */
	public static boolean isDraggingNearEdge = false;
	
	/**
	 * 地点拖拽
	 * @param from
	 * @param to
	 */
	public void reorderLocation(int from, int to) {
		// Positions past the visible item views are ignored.
		if (from != to && to < dayHeaderAdapter.itemViews.size()) {
			
			BrinenexApplication.putBooleanPreference("guide_user_first_edit", false);
			
			((View) dayHeaderAdapter.itemViews.get(from)).invalidate();

			moveWithinDay(selectedDay, from, to);       // 移动数据
			refreshCurrentDay();
		}
	}
	
	/**
	 * 拖拽时日期列表高亮
	 * @param position
	 */
	final void highlightDay(int position) {
		// The selected day is never highlighted as a drop target.
		if (position > -1 && position!=selectedDay) {
			locationAdapter.highlight(position);
		}
		if (highlightPosition > -1) {
			((View) dayHeaderAdapter.itemViews.get(highlightPosition)).setBackgroundColor(0);
		}
	}

	/**
	 * Lets the separate listener classes call the private hit test.
	 */
	static int access$5100(LocationListEditActivity activity, float rawX, float rawY) {
		return activity.pointToDayPosition(rawX, rawY);
	}
	
	private int pointToDayPosition(float rawX, float rawY) {
		LogUtil.debug("getX", rawX + "...." + (dayListWidth + scrollOffset));
		if (!overviewExpanded) {
			// Only while overviewExpanded is false does a drag count as over the day column: the
			// pointer must be more than a quarter of the column width left of its right edge.
			// Example: width 400, scrollOffset 0, rawX 250 gives 400 - 250 = 150 > 100, so it
			// counts.
			if ((dayListWidth + scrollOffset) - rawX > dayListWidth/4) {
				isDraggingNearEdge = true;
			} else {
				isDraggingNearEdge = false;
			}
		} else {
			isDraggingNearEdge = false;
		}
		// Hit-tests at the column's horizontal centre, so only rawY decides which day row is hit;
		// -1 means no day.
		return isDraggingNearEdge?dayListView.pointToPosition(dayListWidth/2, (int) rawY):-1;
	}

	/**
	 * Lets the separate listener classes call the private row lookup.
	 */
	static int access$5200(LocationListEditActivity activity, float yPos) {
		return activity.findDayIndexAtY(yPos);
	}
	
	private int findDayIndexAtY(float yPos) {
		// Returns the index in itemViews of the view whose top and bottom strictly enclose yPos,
		// or -1.
		for (int visisbleIndex = 0; visisbleIndex < dayHeaderAdapter.itemViews.size(); visisbleIndex++) {
			View child = (View) dayHeaderAdapter.itemViews.get(visisbleIndex);
			if (child != null && child.getTop() < yPos
					&& child.getBottom() > yPos) {
				return visisbleIndex;
			}
		}
		return -1;
	}
	
	final void swapDayHeader(int position) {
		// The first swap of a drag starts from dragStartPosition; after that draggedPosition
		// tracks where the hidden placeholder row now sits.
		if (draggedPosition==-1) {
			draggedPosition = dragStartPosition;
		}
		
		int dayIndex = draggedPosition;

		if (dayIndex != position) {

			// Swaps the two display slots in positionMap, then shows the old slot and hides the
			// new one, so the hidden row follows the finger.
			int firstDraggedElement = (Integer) dayHeaderAdapter.positionMap.get(dayIndex);
			int toMoveElement = (Integer) dayHeaderAdapter.positionMap.get(position);

			dayHeaderAdapter.positionMap.remove(Integer.valueOf(dayIndex));
			dayHeaderAdapter.positionMap.put(dayIndex, toMoveElement);
			dayHeaderAdapter.positionMap.remove(Integer.valueOf(position));
			dayHeaderAdapter.positionMap.put(position, firstDraggedElement);
			dayHeaderAdapter.notifyDataSetChanged();
			
			((View) dayHeaderAdapter.itemViews.get(dayIndex)).setVisibility(View.VISIBLE);
			((View) dayHeaderAdapter.itemViews.get(position)).setVisibility(View.INVISIBLE);
			draggedPosition = position;
		}

	}
	
	// ==================地点操作========================//

	/**
	 * 复制每日地点信息
	 */
	public void copyDayLocations() {
		// Copies each day's list, so edits here do not change the app-level lists until
		// commitToApp. Assumes the day keys run 0..size-1 with no gaps.
		dayLocationsMap.clear();
		LinkedHashMap map =  BrinenexApplication.appHelper.getDayLocations();
		for (int i = 0; i < map.size(); i++) {
			List temp = new ArrayList();
			temp.addAll((Collection) map.get(Integer.valueOf(i)));

			dayLocationsMap.put(i, temp);
		}
	}

	/**
	 * 同一天内地点拖动移动，只更新内存
	 * 
	 * @param day
	 * @param from
	 * @param to
	 */
	public void moveWithinDay(int day, int from, int to) {
		dataChanged = true;

		List locations = (List) dayLocationsMap.get(day);

		// Remove-then-insert: 'to' is an index in the list after removal. Example: A,B,C,D moving
		// 0 to 2 gives B,C,A,D.
		Location removedLocation = (Location) locations.remove(from);
		locations.add(to, removedLocation);
	}

	

	/**
	 * 不同天之间地点移动
	 */
	public void moveLocationBetweenDays(int sourceDay, int sourceLocationIndex, int destinationDay, int destinationLocationIndex) {
		dataChanged = true;

		List src = (List) dayLocationsMap.get(sourceDay);
		List dest = (List) dayLocationsMap.get(destinationDay);

		Location location = (Location) src.remove(sourceLocationIndex);
		dest.add(destinationLocationIndex, location);
	}

	/**
	 * 地点删除
	 * 
	 * @param day
	 * @param index
	 */
	public void moveLocationToTrash(int day, int index) {
		dataChanged = true;

		List locations = (List) dayLocationsMap.get(day);
		Location location = (Location) locations.remove(index);
		removedLocations.add(location);
	}

	/**
	 * 日期移动到目的日期，中间日期内容前移
	 * 
	 * @param originalDay
	 * @param targetDay
	 */
	public void moveDayColumn(int originalDay, int targetDay) {
		dataChanged = true;

		List originalDayList = (List) dayLocationsMap.get(originalDay);

		// Shifts the days in between by one and puts the moved day's list at the target. Example:
		// moving day 1 to day 3 gives 1<-2, 2<-3, 3<-old 1. Only the map changes; dayList is
		// reordered separately by moveDayEntry.
		if (originalDay < targetDay) { // 向后移动日期
			for (int i = originalDay; i < targetDay; i++) {
				dayLocationsMap.put(i, (List) dayLocationsMap.get(i + 1));
			}

			dayLocationsMap.put(targetDay, originalDayList);
		} else if (originalDay > targetDay) { // 向前移动日期
			for (int i = originalDay; i > targetDay; i--) {
				dayLocationsMap.put(i, (List) dayLocationsMap.get(i - 1));
			}

			dayLocationsMap.put(targetDay, originalDayList);
		}
	}

	/**
	 * 日期删除
	 * 
	 * @param day
	 */
	public void moveDayLocationsToTrash(int day) {
		BrinenexApplication.appHelper.dayCountChanged = true;
		int dayCount = this.dayLocationsMap.size();
		List locationsToTrash = (List) this.dayLocationsMap.get(day);
		removedLocations.addAll(locationsToTrash);

		// Shifts later days down by one, then drops the last key so the keys stay 0..n-2. Example:
		// 4 days, deleting day 1 gives 1<-2, 2<-3, then key 3 is removed.
		for (int i = day; i < dayCount - 1; i++) {
			this.dayLocationsMap.put(i, (List) this.dayLocationsMap.get(i + 1));
		}

		// The right most day goes trash
		this.dayLocationsMap.remove(Integer.valueOf(dayCount - 1));
		dataChanged = true;
	}

	/**
	 * 增加日期，新建天
	 */
	public void addDay() {
		BrinenexApplication.appHelper.dayCountChanged = true;
		dataChanged = true;

		int dayCount = dayLocationsMap.size();
		// The new key equals the current size, which keeps the keys contiguous.
		dayLocationsMap.put(dayCount, new ArrayList<Location>());
	}

	

	/**
	 * 保存最新编辑内容
	 */
	public void saveChanges() {
		// Update data
		LocationWriter locationWriter = new LocationWriter();
		// Deletions run first. Every remaining location then has whichday and seqofday rewritten
		// from its map key and list index, so the stored order always matches the screen.
		for (int i = 0; i < removedLocations.size(); i++) {
			locationWriter.delete((Location) removedLocations.get(i));
		}

		for (int i = 0; i < dayLocationsMap.size(); i++) {
			List locations = (List) dayLocationsMap.get(i);
			for (int j = 0; j < locations.size(); j++) {
				Location l = (Location) locations.get(j);
				l.whichday = i;
				l.seqofday = j;
				Map m = new HashMap();
				m.put("whichday", i);
				m.put("seqofday", j);
				locationStore.update(Location.class, m, "id", l.id); // 更新数据库
			}
		}
		
		Plan plan = BrinenexApplication.appHelper.getPlan();
		// The plan's duration becomes the number of day columns left after editing.
		plan.duration = dayLocationsMap.size();
		PlanDao planDao = new PlanDao();
		planDao.save(plan, null, false);
		planDao.saveDayLocations(planId, dayLocationsMap);
		
		commitToApp();
	}

	/**
	 * 将编辑后的每日地点同步到全局数据
	 */
	public void commitToApp() {
		BrinenexApplication.appHelper.setDayLocations(dayLocationsMap);
	}
}
