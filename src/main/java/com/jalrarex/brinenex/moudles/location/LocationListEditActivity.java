/*
 * Keeps a working copy of the cached plan in dayLocationsMap, one list per day, and derives two
 * views from it: dayList for the day column and currentDayLocations for the selected day. Each
 * edit changes the map first, then rebuildDayList and refreshCurrentDay redraw from it, while
 * removed items wait in removedLocations. Drags are told apart by two fields: mFocusFromPosition
 * is set for a place drag and dragStartPosition for a day drag, and endDrag clears both.
 * saveChanges writes deletions, order and day count to storage and then pushes fresh copies back
 * into the app cache.
 */
package com.jalrarex.brinenex.moudles.location;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.VO.DayVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.location.adapter.LocationListDayAdapter;
import com.jalrarex.brinenex.moudles.location.adapter.LocationListEditAdapter;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 编辑模式整体界面
/**
 * Edits a plan's places day by day: the day column (select, add, delete, drag a day to another
 * place) and the selected day's items (drag to reorder, drag onto a day to move, delete). Edits
 * stay in memory and are written when the page closes or another screen adds places.
 */
public class LocationListEditActivity extends BaseActivity {

	/**
	 * Day column adapter; it keeps a reference to dayList, so that list is only cleared and
	 * refilled, never replaced.
	 */
	LocationListDayAdapter dayHeaderAdapter;
	/**
	 * Place list adapter bound to currentDayLocations; refreshCurrentDay refills that same list
	 * object.
	 */
	LocationListEditAdapter locationAdapter;

	LinearLayout bottomLayout;
	private TextView addLocationButton;

	private TextView recommendButton;

	private LinearLayout daySettingLayout;
	private ImageView daySettingIcon;

	ListView swipeListView;
	private View footerView;

	ListView dayListView;
	private View dayFooterView;

	/** 拖拽开始时的地点位置（当天列表中的位置），由列表适配器在长按时写入 */
	public int mFocusFromPosition = -1;
	/** 拖拽中地点的影像，由列表适配器生成 */
	public Drawable mMoveShadeDrawable;
	/** 按下地点时的横坐标，拖拽影像以此对齐手指 */
	public float touchPointX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_list_edit_activity);

		// -1 means no plan id was passed, in which case loadPlan takes the id the cache already
		// holds; selectedDay defaults to the first day.
		planId = getIntent().getIntExtra("plan_id", -1);
		selectedDay = getIntent().getIntExtra("add_location_to_day", 0);
		// After a restore the saved plan id replaces the intent value.
		if (savedInstanceState != null) {
			planId = savedInstanceState.getInt("plan_id", planId);
			selectedDay = savedInstanceState.getInt("selected_day", selectedDay);
		}
		loadPlan();

		initViews();

		loadDayData();

		setTitle(getString(R.string.plan_editting_page_title));
	}

	/**
	 * The app's plan cache holds the plan being edited; it is loaded again when it holds another
	 * plan.
	 */
	private void loadPlan() {
		// The cache is reloaded when a positive id differs from the cached one or no plan is
		// cached; a matching id reuses the cached plan as is.
		if (planId > 0 && (BrinenexApplication.mPlanCache.getPlanId() != planId || BrinenexApplication.mPlanCache.getPlan() == null)) {
			BrinenexApplication.mPlanCache.init(planId);
		} else if (planId <= 0) {
			// Without a positive id the page edits whatever plan the cache holds.
			planId = BrinenexApplication.mPlanCache.getPlanId();
		}
		mPlanID = planId;
	}

	private void initViews() {
		swipeListView = (ListView) findViewById(R.id.location_edit_content_listview);
		// The footer is added as non-selectable, so taps on it are not item clicks, and its
		// position equals the item count.
		footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);

		dayListView = (ListView) findViewById(R.id.location_edit_day_listview);

		dayHeaderAdapter = new LocationListDayAdapter(this, dayList);
		dayHeaderAdapter.setDelSpecificDayListener(dayDeleteListener);

		locationAdapter = new LocationListEditAdapter(this, currentDayLocations);
		locationAdapter.setDelLocationOfDayListener(locationDeleteListener);
		locationAdapter.setLocatioinMapFocusListener(locationFocusListener);
		locationAdapter.setDragCallback(dragCallback);

		swipeListView.addFooterView(footerView, null, false);
		swipeListView.setAdapter(locationAdapter);
		swipeListView.setOnDragListener(locationDragListener);

		dayFooterView = LayoutInflater.from(this).inflate(R.layout.location_list_edit_day_footer, null);
		dayFooterView.setOnClickListener(dayFooterClickListener);
		dayListView.addFooterView(dayFooterView, null, false);
		// INVISIBLE keeps the footer's space in the list; enterEditMode shows it and a tap on it
		// adds a day.
		dayFooterView.setVisibility(View.INVISIBLE);

		dayListView.setOnItemClickListener(dayItemClickListener);
		dayListView.setOnItemLongClickListener(dayLongClickListener);
		dayListView.setAdapter(dayHeaderAdapter);
		dayListView.setOnDragListener(dayDragListener);

		bottomLayout = (LinearLayout) findViewById(R.id.location_list_edit_bottom_layout);

		addLocationButton = (TextView) findViewById(R.id.location_list_edit_add_location);
		recommendButton = (TextView) findViewById(R.id.location_list_edit_recommend);

		addLocationButton.setOnClickListener(addLocationClickListener);
		recommendButton.setOnClickListener(recommendClickListener);

		daySettingLayout = (LinearLayout) findViewById(R.id.location_edit_day_setting_layout);
		daySettingIcon = (ImageView) findViewById(R.id.location_edit_day_setting_view);
		daySettingLayout.setOnClickListener(daySettingClickListener);
	}

	private void loadDayData() {
		copyDayLocations();
		rebuildDayList();
		// The passed or restored day may no longer exist, e.g. selectedDay 5 for a 3-day plan
		// falls back to day 0.
		if (selectedDay < 0 || selectedDay >= dayLocationsMap.size()) {
			selectedDay = 0;
		}
		refreshCurrentDay();
	}

	public void refreshCurrentDay() {
		// Clear and addAll keep the list object the adapter holds; mInvisiblePosition and
		// mMapIndex are reset because they describe the previous contents.
		currentDayLocations.clear();
		List<IPlanDetailItem> day = dayLocationsMap.get(selectedDay);
		// A missing key leaves the shown list empty.
		if (day != null) {
			currentDayLocations.addAll(day);
		}
		locationAdapter.mInvisiblePosition = -1;
		locationAdapter.mMapIndex.clear();
		locationAdapter.notifyLocationIndexChanged();
		locationAdapter.notifyDataSetChanged();

		dayHeaderAdapter.mDayIndex = selectedDay;
		dayHeaderAdapter.notifyDataSetChanged();
	}

	/**
	 * 进入编辑模式
	 */
	final void enterEditMode() {
		// The day adapter reads isEditMode on redraw, and the long-press day drag only starts
		// while it is set.
		dayHeaderAdapter.isEditMode = true;
		dayFooterView.setVisibility(View.VISIBLE);
		daySettingIcon.setImageResource(R.drawable.route_edit_edit_ok);
		dayHeaderAdapter.notifyDataSetChanged();
	}

	/**
	 * 退出编辑模式
	 */
	final void exitEditMode() {
		dayHeaderAdapter.isEditMode = false;
		dayFooterView.setVisibility(View.INVISIBLE);
		daySettingIcon.setImageResource(R.drawable.route_edit_site);
		dayHeaderAdapter.notifyDataSetChanged();
	}

	/**
	 * 日期删除
	 *
	 * @param position
	 */
	final void deleteDay(int position) {
		// A plan keeps at least one day.
		if (dayLocationsMap.size() <= 1 || position < 0 || position >= dayLocationsMap.size()) {
			return;
		}
		moveDayLocationsToTrash(position);	// 地点加入回收站
		rebuildDayList();

		// 删除操作后再移动
		if (position <= selectedDay && selectedDay > 0) {
			selectedDay -= 1;
		}
		refreshCurrentDay();
	}

	/**
	 * 接收添加地点的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10 comes from the add-place button and 1 from the recommend button; a missing extra
		// passes -1, which keeps the current day.
		if (resultCode == RESULT_OK && (requestCode == 10 || requestCode == 1)) { // Add location
			onLocationsAdded(data != null ? data.getIntExtra("add_location_to_day", -1) : -1);
		}
	}

	/**
	 * Places were added to a day while another screen was on top (JournalDetailActivity brings
	 * this page back with CLEAR_TOP).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Only an intent carrying the day extra triggers a reload.
		if (intent.hasExtra("add_location_to_day")) {
			onLocationsAdded(intent.getIntExtra("add_location_to_day", -1));
		}
	}

	private void onLocationsAdded(int day) {
		// The stored plan is the truth now: the cache is reloaded and copied again.
		BrinenexApplication.mPlanCache.init(planId);
		copyDayLocations();
		rebuildDayList();
		if (day > -1 && day < dayLocationsMap.size()) {
			selectedDay = day;
		}
		refreshCurrentDay();
		// The working copy now matches the reloaded cache and copyDayLocations emptied
		// removedLocations, so nothing is pending.
		dataChanged = false;
		Toast.show(getString(R.string.common_success_add_location));
	}

	/**
	 * 退出时保存编辑
	 */
	@Override
	public void finish() {
		// Pending edits are stored before the activity closes; the result is RESULT_OK whether or
		// not anything changed.
		if (hasUnsavedChanges()) {
			saveChanges();
		}
		setResult(RESULT_OK);
		super.finish();
	}

	/**
	 * 判断是否有未保存的编辑
	 */
	final boolean hasUnsavedChanges() {
		// Once set, dataChanged stays true until saveChanges or onLocationsAdded clears it;
		// otherwise pending deletions or a day count differing from the cache also count as
		// changes, e.g. 4 days here against 3 cached.
		if (!dataChanged) {
			if (removedLocations.size() > 0) {
				dataChanged = true;
			} else if (BrinenexApplication.mPlanCache.getLocationMap() != null
					&& dayLocationsMap.size() != BrinenexApplication.mPlanCache.getLocationMap().size()) {
				dataChanged = true;
			}
		}
		return dataChanged;
	}

	/**
	 * One entry per day: "DAY n" and the distinct cities of that day's places, e.g. "A-B".
	 */
	private void rebuildDayList() {
		// Rebuilt from scratch because day indices shift on move or delete; the adapter's view
		// cache is cleared so no row keeps stale contents.
		dayList.clear();
		for (int i = 0; i < dayLocationsMap.size(); i++) {
			DayVO day = new DayVO();
			day.day = i + 1;
			day.dayName = "DAY " + day.day;
			day.locationName = cityNames(dayLocationsMap.get(i));
			dayList.add(day);
		}
		dayHeaderAdapter.mViewCache.clear();
	}

	/**
	 * Non-Location items and empty cities are skipped; the LinkedHashMap drops repeats while
	 * keeping first-seen order, so cities X, Y, X give "X-Y" and a day without cities gives an
	 * empty string.
	 */
	static String cityNames(List<IPlanDetailItem> items) {
		Map<String, String> cities = new LinkedHashMap<String, String>();
		if (items != null) {
			for (IPlanDetailItem item : items) {
				if (item instanceof Location && !StrUtils.isEmpty(((Location) item).city)) {
					cities.put(((Location) item).city, ((Location) item).city);
				}
			}
		}
		StringBuilder builder = new StringBuilder();
		for (String city : cities.keySet()) {
			if (builder.length() > 0) {
				builder.append("-");
			}
			builder.append(city);
		}
		return builder.toString();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Edits are stored before state is saved, so a recreated activity copies them back from
		// the cache; plan id and day are kept for onCreate.
		if (hasUnsavedChanges()) {
			saveChanges();
		}
		outState.putInt("plan_id", planId);
		outState.putInt("selected_day", selectedDay);
	}

	public void moveLocationToDay(int fromLocation, int toDay) {
		// A drop onto the selected day itself or outside the day range does nothing.
		if (selectedDay != toDay && toDay >= 0 && toDay < dayLocationsMap.size()) {
			// The moved location is inserted at the head of the target day.
			moveLocationBetweenDays(selectedDay, fromLocation, toDay, 0);  // 更新移到目的日期的地点
			// Both days' city lines may change, and the place has left the shown list, so both
			// views are redrawn.
			rebuildDayList();
			refreshCurrentDay();
		}
	}

	/**
	 * 地点拖拽
	 * @param from
	 * @param to
	 */
	public void reorderLocation(int from, int to) {
		// Positions past the day's items are ignored.
		if (from != to && from >= 0 && to >= 0 && to < currentDayLocations.size()) {
			moveWithinDay(selectedDay, from, to);       // 移动数据
			refreshCurrentDay();
		}
	}

	/** 日期列表 */
	List<DayVO> dayList = new ArrayList<DayVO>();
	/** 当前日期的地点列表 */
	private List<IPlanDetailItem> currentDayLocations = new ArrayList<IPlanDetailItem>();
	/**
	 * Key into dayLocationsMap of the day shown in the place list and marked in the day column.
	 */
	public int selectedDay = 0;

	/**
	 * Day row currently highlighted during a drag; -1 when none.
	 */
	int hoverDayPosition = -1;

	/**
	 * Plan being edited; passed to the add and recommend screens and used to reload the cache.
	 */
	int planId = -1;

	/**
	 * True when the working copy differs from what was last saved or loaded.
	 */
	boolean dataChanged = false;

	/**
	 * Working copy of the plan with keys 0..size-1; every day edit below keeps the keys
	 * contiguous, and the lists are copies, not the cache's own.
	 */
	public LinkedHashMap<Integer, List<IPlanDetailItem>> dayLocationsMap = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
	/**
	 * Items taken out of days; they are deleted from storage only in saveChanges, and
	 * copyDayLocations drops them.
	 */
	public List<IPlanDetailItem> removedLocations = new ArrayList<IPlanDetailItem>();
	/** 正在拖拽的日期（编辑模式下长按日期） */
	public int dragStartPosition = -1;

	/**
	 * 日期设置点击：进入或退出编辑天数
	 */
	private View.OnClickListener daySettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dayHeaderAdapter.isEditMode) {
				exitEditMode();
			} else {
				enterEditMode();
			}
		}
	};

	/**
	 * 日期列表底部点击：增加一天
	 */
	private View.OnClickListener dayFooterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// addDay only changes the map, so the day list is rebuilt and redrawn here; the place
			// list stays as the selection does not change.
			addDay();
			rebuildDayList();
			dayHeaderAdapter.notifyDataSetChanged();
		}
	};

	private LocationListDayAdapter.DelSpecificDayListener dayDeleteListener = new LocationListDayAdapter.DelSpecificDayListener() {
		@Override
		public void delDay(int position) {
			deleteDay(position);
		}
	};

	/**
	 * 日期点击：显示当天地点
	 */
	private AdapterView.OnItemClickListener dayItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The guard keeps the footer row out.
			if (position >= 0 && position < dayList.size()) {
				selectedDay = position;
				refreshCurrentDay();
			}
		}
	};

	/**
	 * 编辑模式下长按日期开始拖动日期
	 */
	private AdapterView.OnItemLongClickListener dayLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Outside edit mode returning false lets the long press go on as an ordinary one.
			if (!dayHeaderAdapter.isEditMode || position < 0 || position >= dayList.size()) {
				return false;
			}
			// A day drag is marked by dragStartPosition with mFocusFromPosition cleared, so the
			// drop moves the day and not a place; the drop reads these fields, not the ClipData.
			dragStartPosition = position;
			mFocusFromPosition = -1;
			ClipData clipData = ClipData.newIntent("drag_day", new Intent().putExtra("day", String.valueOf(position)));
			view.startDrag(clipData, new View.DragShadowBuilder(view), null, 0);
			return true;
		}
	};

	private LocationListEditAdapter.DelLocationOfDayListener locationDeleteListener = new LocationListEditAdapter.DelLocationOfDayListener() {
		@Override
		public void delLocation(int position) {
			// The item only moves to removedLocations; the day's city line is rebuilt since the
			// removed place may have been its last one in a city.
			if (position >= 0 && position < currentDayLocations.size()) {
				moveLocationToTrash(selectedDay, position);
				rebuildDayList();
				refreshCurrentDay();
			}
		}
	};

	/**
	 * 地点点击：滚动到该地点
	 */
	private LocationListEditAdapter.LocationMapFocusListener locationFocusListener = new LocationListEditAdapter.LocationMapFocusListener() {
		@Override
		public void focusLocation(int position) {
			swipeListView.smoothScrollToPosition(position);
		}
	};

	private LocationListEditAdapter.DragCallback dragCallback = new LocationListEditAdapter.DragCallback() {
		@Override
		public void dragStart() {
			// A place drag clears any day drag so the drop acts on the place in
			// mFocusFromPosition.
			dragStartPosition = -1;
		}
	};

	/**
	 * 记录按下位置（相对地点列表左边），拖拽影像以此对齐手指
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Measured on each press before child views get the event: raw X minus the list's screen
		// left gives X inside the list, e.g. raw 300 with the list at 120 gives 180.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && swipeListView != null) {
			int[] location = new int[2];
			swipeListView.getLocationOnScreen(location);
			touchPointX = ev.getRawX() - location[0];
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 地点列表上的拖拽：放下的位置即新的顺序
	 */
	private View.OnDragListener locationDragListener = new View.OnDragListener() {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
				// Returning true on start is what keeps DROP and DRAG_ENDED coming to this
				// listener.
				case DragEvent.ACTION_DRAG_STARTED:
					return true;
				case DragEvent.ACTION_DROP:
					// Only place drags reorder; a day dropped on the place list is ignored.
					if (mFocusFromPosition > -1) {
						int to = swipeListView.pointToPosition((int) event.getX(), (int) event.getY());
						// A drop below the last row or on the footer moves the place to the end:
						// with 4 places, footer position 4 becomes 3; with no places, to becomes
						// -1 and reorderLocation ignores it.
						if (to == AdapterView.INVALID_POSITION || to >= currentDayLocations.size()) {
							to = currentDayLocations.size() - 1;
						}
						reorderLocation(mFocusFromPosition, to);
					}
					return true;
				case DragEvent.ACTION_DRAG_ENDED:
					endDrag();
					return true;
				default:
					return true;
			}
		}
	};

	/**
	 * 日期列表上的拖拽：地点拖到某天即移到该天开头；编辑模式下日期拖到某天即移动日期
	 */
	private View.OnDragListener dayDragListener = new View.OnDragListener() {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_STARTED:
					return true;
				case DragEvent.ACTION_DRAG_LOCATION: {
					int position = dayListView.pointToPosition((int) event.getX(), (int) event.getY());
					// INVALID_POSITION is -1 and the footer position equals dayList.size(); both
					// clear the highlight.
					highlightDay(position < dayList.size() ? position : -1);
					return true;
				}
				case DragEvent.ACTION_DRAG_EXITED:
					highlightDay(-1);
					return true;
				case DragEvent.ACTION_DROP: {
					int position = dayListView.pointToPosition((int) event.getX(), (int) event.getY());
					if (position != AdapterView.INVALID_POSITION && position < dayList.size()) {
						// A place drag takes precedence over a day drag.
						if (mFocusFromPosition > -1) {
							moveLocationToDay(mFocusFromPosition, position);
						} else if (dragStartPosition > -1) {
							moveDay(dragStartPosition, position);
						}
					}
					return true;
				}
				case DragEvent.ACTION_DRAG_ENDED:
					// Both listeners receive DRAG_ENDED, so endDrag can run twice; the second run
					// only redraws the place list.
					endDrag();
					return true;
				default:
					return true;
			}
		}
	};

	private void endDrag() {
		highlightDay(-1);
		mFocusFromPosition = -1;
		dragStartPosition = -1;
		locationAdapter.notifyDataSetChanged();
	}

	/**
	 * 拖拽时日期列表高亮
	 * @param position
	 */
	final void highlightDay(int position) {
		// Acting only on a change keeps repeated DRAG_LOCATION events over the same row from
		// redrawing it.
		if (hoverDayPosition != position) {
			if (hoverDayPosition > -1) {
				dayHeaderAdapter.resetHighLightView(hoverDayPosition);
			}
			// The selected day is never highlighted as a drop target for a place.
			if (position > -1 && (position != selectedDay || dragStartPosition > -1)) {
				dayHeaderAdapter.highLightView(position);
			}
			hoverDayPosition = position;
		}
	}

	/**
	 * 日期移动；当前选中的日期跟随移动
	 */
	final void moveDay(int from, int to) {
		if (from == to) {
			return;
		}
		moveDayColumn(from, to);
		// The selection follows the same list: with days 0-3 and day 2 selected, moving 0 to 3
		// gives 1 and moving 3 to 1 gives 3.
		if (selectedDay == from) {
			selectedDay = to;
		} else if (from < selectedDay && to >= selectedDay) {
			selectedDay--;
		} else if (from > selectedDay && to <= selectedDay) {
			selectedDay++;
		}
		rebuildDayList();
		refreshCurrentDay();
	}

	/**
	 * 添加地点点击：先保存编辑，再打开添加页面
	 */
	private View.OnClickListener addLocationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Edits are stored first so the add screen starts from the current order; the result
			// returns with request code 10.
			if (hasUnsavedChanges()) {
				saveChanges();
			}
			Intent intent = new Intent(LocationListEditActivity.this, LocationListAddActivity.class);
			intent.putExtra("plan_id", planId);
			intent.putExtra("add_location_to_day", selectedDay);
			startActivityForResult(intent, 10);
		}
	};

	/**
	 * 地点推荐点击
	 */
	private View.OnClickListener recommendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stored first for the same reason; the result returns with request code 1.
			if (hasUnsavedChanges()) {
				saveChanges();
			}
			Intent intent = new Intent(LocationListEditActivity.this, LocationRecommendActivity.class);
			intent.putExtra("plan_id", planId);
			startActivityForResult(intent, 1);
		}
	};

	// ==================地点操作========================//

	/**
	 * 复制每日地点信息
	 */
	public void copyDayLocations() {
		// Copies each day's list, so edits here do not change the app-level lists until
		// commitToApp. The day keys run 0..size-1.
		dayLocationsMap.clear();
		removedLocations.clear();
		LinkedHashMap<Integer, List<IPlanDetailItem>> map = BrinenexApplication.mPlanCache.getLocationMap();
		if (map != null) {
			// get(i) looks up Integer key i, so a missing key or a null list becomes an empty day.
			for (int i = 0; i < map.size(); i++) {
				List<IPlanDetailItem> temp = new ArrayList<IPlanDetailItem>();
				if (map.get(i) != null) {
					temp.addAll(map.get(i));
				}
				dayLocationsMap.put(i, temp);
			}
		}
		// A plan always has at least one day to show.
		if (dayLocationsMap.isEmpty()) {
			dayLocationsMap.put(0, new ArrayList<IPlanDetailItem>());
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

		List<IPlanDetailItem> locations = dayLocationsMap.get(day);

		// Remove then insert leaves the item at index to of the final list: [a,b,c,d] from 0 to 2
		// gives [b,c,a,d].
		IPlanDetailItem removedLocation = locations.remove(from);
		locations.add(to, removedLocation);
	}

	/**
	 * 不同天之间地点移动
	 */
	public void moveLocationBetweenDays(int sourceDay, int sourceLocationIndex, int destinationDay, int destinationLocationIndex) {
		dataChanged = true;

		// Both days must exist; sourceLocationIndex must be in the source list and
		// destinationLocationIndex at most the destination's size.
		List<IPlanDetailItem> src = dayLocationsMap.get(sourceDay);
		List<IPlanDetailItem> dest = dayLocationsMap.get(destinationDay);

		IPlanDetailItem location = src.remove(sourceLocationIndex);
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

		List<IPlanDetailItem> locations = dayLocationsMap.get(day);
		// The item is deleted only in saveChanges; until then a reload through copyDayLocations
		// brings it back.
		IPlanDetailItem location = locations.remove(index);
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

		// Lists move by reference. Moving back, e.g. 3 to 1, gives 3<-2, 2<-1, 1<-old 3; equal
		// days move nothing though dataChanged is still set.
		List<IPlanDetailItem> originalDayList = dayLocationsMap.get(originalDay);

		// Shifts the days in between by one and puts the moved day's list at the target. Example:
		// moving day 1 to day 3 gives 1<-2, 2<-3, 3<-old 1.
		if (originalDay < targetDay) { // 向后移动日期
			for (int i = originalDay; i < targetDay; i++) {
				dayLocationsMap.put(i, dayLocationsMap.get(i + 1));
			}

			dayLocationsMap.put(targetDay, originalDayList);
		} else if (originalDay > targetDay) { // 向前移动日期
			for (int i = originalDay; i > targetDay; i--) {
				dayLocationsMap.put(i, dayLocationsMap.get(i - 1));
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
		// Flags the cache that the day count changed.
		BrinenexApplication.mPlanCache.dayChanged = true;
		int dayCount = this.dayLocationsMap.size();
		List<IPlanDetailItem> locationsToTrash = this.dayLocationsMap.get(day);
		removedLocations.addAll(locationsToTrash);

		// Later days shift down by one and the last key is removed, so keys stay contiguous:
		// deleting day 1 of 4 gives 1<-2, 2<-3, key 3 removed.
		for (int i = day; i < dayCount - 1; i++) {
			this.dayLocationsMap.put(i, this.dayLocationsMap.get(i + 1));
		}

		// The right most day goes trash
		this.dayLocationsMap.remove(Integer.valueOf(dayCount - 1));
		dataChanged = true;
	}

	/**
	 * 增加日期，新建天
	 */
	public void addDay() {
		BrinenexApplication.mPlanCache.dayChanged = true;
		dataChanged = true;

		int dayCount = dayLocationsMap.size();
		// The new key equals the old size, so keys stay contiguous.
		dayLocationsMap.put(dayCount, new ArrayList<IPlanDetailItem>());
	}

	/**
	 * 保存最新编辑内容
	 */
	public void saveChanges() {
		// Deletions run first. Every remaining item then has whichday and seqofday rewritten from
		// its map key and list index, so the stored order always matches the screen.
		LocationService locationService = new LocationService();
		for (int i = 0; i < removedLocations.size(); i++) {
			locationService.delete(removedLocations.get(i));
		}
		removedLocations.clear();

		PlanService planService = new PlanService();
		planService.persitLocalSequenceData(dayLocationsMap);

		Plan plan = BrinenexApplication.mPlanCache.getPlan();
		if (plan != null) {
			// The plan length follows the number of day lists, empty days included.
			plan.duration = dayLocationsMap.size();
			planService.update(plan, null, false);
			planService.updateLocationSequence(plan.id, dayLocationsMap, true);
		}

		// The cache is updated after storage, then dataChanged is cleared; hasUnsavedChanges then
		// sees equal day counts.
		commitToApp();
		dataChanged = false;
	}

	/**
	 * 将编辑后的每日地点同步到全局数据
	 */
	public void commitToApp() {
		// Each day is copied into a new list so later edits here do not reach the cache until the
		// next save.
		LinkedHashMap<Integer, List<IPlanDetailItem>> copy = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
		for (int i = 0; i < dayLocationsMap.size(); i++) {
			copy.put(i, new ArrayList<IPlanDetailItem>(dayLocationsMap.get(i)));
		}
		BrinenexApplication.mPlanCache.setPlanCache(copy);
	}
}
