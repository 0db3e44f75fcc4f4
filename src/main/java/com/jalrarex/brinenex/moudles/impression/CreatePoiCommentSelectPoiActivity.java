/*
 * Lets the user pick a place to comment on, either from nearby places paged in after a one-time
 * location fix or from a keyword search in the action bar. Picking a place builds a PoiComment
 * carrying the topic name, then opens the editor or returns the comment to the caller. Both lists
 * share one adapter and footer: toggleSearchMode swaps the adapter's data between locations and
 * searchResults. isSearchMode decides which list, selection index and tip each callback touches.
 * Network replies arrive through static callbacks that hold weak references, so replies reaching a
 * finishing or collected activity are ignored.
 */
package com.jalrarex.brinenex.moudles.impression;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.LocationConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.location.adapter.LocationNearListAdapter;
import com.jalrarex.brinenex.moudles.location.view.LocationAddCustomView;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.loopj.android.http.RequestHandle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CreatePoiCommentSelectPoiActivity extends BaseActivity{
	/**
	 * Read once in onCreate into topicName, then copied into the topics field of every PoiComment
	 * that editComment builds.
	 */
	public final static String EXTRA_TOPIC_NAME = CreatePoiCommentSelectPoiActivity.class.getName() + "_extra_topic_name";



	private BaseRecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	LocationNearListAdapter adapter;

	LocationAddCustomView customPoiView;


	/**
	 * Nearby places in arrival order; its size is the offset for the next nearby page, so 20
	 * loaded items make the next request start at 20.
	 */
	final List<LocationVO> locations = new ArrayList<>();
	/**
	 * Results for the current query; its size is the paging offset, and it is cleared on every new
	 * search and on entering search mode.
	 */
	final List<LocationVO> searchResults = new ArrayList<>();
	/**
	 * Changed only by a successful location fix; until then loadNearbyPois runs its
	 * Utils.validCoordinate check on this starting value, and create() stores whatever value it
	 * holds.
	 */
	final PositionVO position = new PositionVO(10000.0, 10000.0);

	String topicName;
	/**
	 * The user's own places, matched by exact name in findCustomPoiByName to offer an existing
	 * place instead of creating a duplicate.
	 */
	final List<CustomPoi> customPois = new ArrayList<>();
	ActivityHandler handler = new ActivityHandler(this);

	/**
	 * Any message starts a new search, but only if search mode is still on when the delay ends.
	 */
	static class ActivityHandler extends Handler {

		private final WeakReference<CreatePoiCommentSelectPoiActivity> activityRef;

		private ActivityHandler(CreatePoiCommentSelectPoiActivity activity) {
			super();
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CreatePoiCommentSelectPoiActivity activity = activityRef.get();
			if (activity == null) return;

			if (!activity.isSearchMode()) return;
			activity.searchPois(true);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		topicName = getIntent().getStringExtra(EXTRA_TOPIC_NAME);

		setTitle("选择地点");
		setContentView(R.layout.create_pc_select_poi_activity);
		initViews();

		// initViews must run first, because startLocation already writes to the tip views.
		startLocation();
		loadCustomPois();
	}

	private void loadCustomPois() {
		// Entries without a name or uuid are dropped, so later name matching and Location
		// conversion never meet them.
		if (BrinenexApplication.getUser_2() != null) {
			List<CustomPoi> poiList = new CustomPoiService().findUserAdded(BrinenexApplication.getUser_2());
			if (poiList != null) {
				for (CustomPoi poi : poiList) {
					if (poi == null) continue;
					if (poi.name == null) continue;
					if (poi.uuid == null) continue;

					customPois.add(poi);
				}
			}
		}
	}

	private void startLocation() {
		// The state is stored even in search mode, so leaving search mode can show the right tip
		// later.
		loadState = 101;
		if (!isSearchMode()) updateTipState(101);
		BrinenexApplication.getMapLocationManager().requestLocationOnce(locationListener);
	}

	private void initViews() {

		customPoiView = (LocationAddCustomView) findViewById(R.id.create_custom_poi);
		customPoiView.setCreateCustomPoiCallback(createCustomPoiCallback);
		// Hidden until a new search succeeds; SearchResultCallback then shows either the matching
		// own place or the create button.
		customPoiView.setVisibility(View.GONE);
		customPoiView.setUiVisibilityForCreatingPcMode();


		recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setOnScrollListener(scrollListener);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new LocationNearListAdapter(locations);
		adapter.setItemCheckCallback(itemClickListener);
		recyclerView.setAdapter(adapter);

		tipLayout = findViewById(R.id.tip_layout);
		tipText = (TextView) findViewById(R.id.tip_text);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// The footer is an extra adapter item, which is why the scroll listener subtracts one from
		// the item count.
		View footer = LayoutInflater.from(this).inflate(R.layout.view_load_more_footer, recyclerView, false);
		noDataText = (TextView) footer.findViewById(R.id.loading_more_no_data);
		noDataText.setVisibility(View.GONE);
		loadMoreProgress = (ProgressBar) footer.findViewById(R.id.loading_more_view);
		recyclerView.addFooterView(footer);

	}

	private TextView noDataText;
	ProgressBar loadMoreProgress;

	private View tipLayout;
	private TextView tipText;
	private ProgressBar progressBar;

	/**
	 * Tip code of the nearby list: 101 locating, 102 location failed, 103 loading, 104 nothing
	 * nearby, 105 error, 1000 list shown. Search tips (2xx) are passed to updateTipState directly
	 * and never stored here.
	 */
	int loadState;

	/**
	 * Each call first shows the tip with its spinner; failure and empty codes then hide the
	 * spinner, 201 leaves an empty text without spinner, and any unlisted code such as 1000 hides
	 * the whole tip.
	 */
	private void updateTipState(int state) {
		tipLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
		switch (state) {
			case 101:
				tipText.setText("正在定位……");
				break;
			case 102:
				progressBar.setVisibility(View.GONE);
				tipText.setText("定位失败");
				break;
			case 103:
				tipText.setText("正在加载附近地点……");
				break;
			case 104:
				progressBar.setVisibility(View.GONE);
				tipText.setText("附近没有可用地点");
				break;
			case 105:
				progressBar.setVisibility(View.GONE);
				tipText.setText("出错了……");
				break;
			case 201:
				progressBar.setVisibility(View.GONE);
				tipText.setText("");
				break;
			case 202:
				tipText.setText("正在搜索地点……");
				break;
			case 203:
				progressBar.setVisibility(View.GONE);
				tipText.setText("未找到相关地点，你可以试试其他关键字");
				break;
			case 204:
				progressBar.setVisibility(View.GONE);
				tipText.setText("出错了……");
				break;
			default:
				tipLayout.setVisibility(View.GONE);
				break;
		}
	}


	// Held here: MapLocationManager keeps its callbacks only weakly.
	private MapLocationManager.LocationChangeCallBack locationListener = new MapLocationManager.LocationChangeCallBack() {
		@Override
		public void onLocationChange(PositionVO fix) {
			// A successful fix at exactly these fixed coordinates, in this city, is
			// handled as a failed fix (state 102). The position is left unchanged, so no
			// nearby request uses it.
			if (fix.latitude == 39.90403f && fix.longitude == 116.407525f &&
					"北京市".equals(fix.cityName)) {
				loadState = 102;
				if (!isSearchMode()) updateTipState(102);
			} else {
				position.latitude = fix.latitude;
				position.longitude = fix.longitude;

				loadState = 103;
				if (!isSearchMode()) updateTipState(103);
				loadNearbyPois();
			}
		}

		@Override
		public void onLocateFail() {
			loadState = 102;
			if (!isSearchMode()) updateTipState(102);
		}
	};

	final void loadNearbyPois() {
		// No request without a valid position, while a page is in flight, or after an empty page.
		// Setting loadingMore before the call keeps rapid scroll events from sending the same page
		// twice; the callback clears it.
		if (!Utils.validCoordinate(position.latitude, position.longitude) || loadingMore || noMoreNearby) return;
		loadingMore = true;

		// The first page uses the large tip with code 103; later pages show only the footer
		// spinner under the existing rows.
		if (locations.isEmpty()) {
			if (!isSearchMode()) updateTipState(103);
			loadState = 103;
		} else {
			loadMoreProgress.setVisibility(View.VISIBLE);
		}

		locationRequest = LocationConnectionManager.searchNearByMore(
				this, position, 0, locations.size(), null, new LocationRequestCallback(this));
	}


	private LocationAddCustomView.CreateCustomPoiCallback createCustomPoiCallback = new LocationAddCustomView.CreateCustomPoiCallback() {
		@Override
		public void clickCustomPoi(Location location, boolean checked) {
			editComment(location);
		}

		@Override
		public void create() {
			// The name is the search text, as the create button shows under the search results.
			String cusName = searchView.getQueryText();
			// An empty query creates nothing, though the adapter is still refreshed below.
			if (TextUtils.isEmpty(cusName)) return;
			// Names match exactly against the loaded and created own places, so a second create
			// with the same text only shows a toast.
			CustomPoi customPoi = findCustomPoiByName(cusName);
			if (customPoi != null) {
				Toast.makeText(CreatePoiCommentSelectPoiActivity.this, "该自定义地点已存在", Toast.LENGTH_SHORT).show();
			} else {
				customPoi = new CustomPoi();
				customPoi.name = cusName;
				customPoi.latitude = position.latitude;
				customPoi.longitude = position.longitude;
				// After saving, the nearby list is replaced by this single place at index 0 and
				// its selection is reset, so the new place is the only row shown.
				new CustomPoiService().create(customPoi, BrinenexApplication.getUser_2().main_account);
				customPois.add(customPoi);
				locations.clear();
				selectedPoiIndex = -1;
				customPoiView.setVisibility(View.GONE);
				LocationVO locationVo = new LocationVO();
				locationVo.location = new CustomPoiService().toLocation(customPoi);
				locations.add(0, locationVo);
				// The new place shows in the nearby list, so search mode is left.
				if (isSearchMode()) toggleSearchMode();
			}
			// Runs on both branches, including the duplicate-name case where nothing changed.
			adapter.notifyDataSetChanged();
		}
	};

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// With 20 places plus the footer, the item count is 21 and totalChildCount is 20. If
			// row 12 is first and 8 rows are visible, 12 + 8 >= 20 asks for the next page.
			int visibleChildCount = layoutManager.getChildCount();
			int totalChildCount = layoutManager.getItemCount() - 1;//这里footer view比较烦
			int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

			// Both paths carry their own in-flight guard, so calling them on every scroll step
			// sends at most one request at a time.
			if (firstVisiblePosition + visibleChildCount >= totalChildCount) {
				if (isSearchMode()) {
					searchPois(false);
				} else {
					loadNearbyPois();
				}
			}

		}
	};

	boolean loadingMore = false;
	/** Set when a nearby page comes back empty: there is nothing more to load. */
	boolean noMoreNearby = false;

	private LocationNearListAdapter.ItemCheckCallback itemClickListener = new LocationNearListAdapter.ItemCheckCallback() {
		@Override
		public boolean isItemChecked(int position) {
			// Each mode keeps its own index, so toggling modes does not lose the other list's
			// check mark.
			return position == (isSearchMode() ? selectedSearchIndex : selectedPoiIndex);
		}

		@Override
		public void onItemChecked(int position) {
			selectPoi(position);
		}
	};

	int selectedPoiIndex = -1;
	int selectedSearchIndex = -1;

	/**
	 * In search mode, checking a result also unchecks the own-place row in customPoiView. Only the
	 * previously checked row is refreshed here. The editor is then opened for the chosen place
	 * straight away.
	 */
	private void selectPoi(int position) {
		LocationVO locationVo;
		if (isSearchMode()) {
			locationVo = searchResults.get(position);
			customPoiView.setCheckStateForCreatingPcMode(false);
			if (position != selectedSearchIndex) {
				int old = selectedSearchIndex;
				selectedSearchIndex = position;
				if (old >= 0) adapter.notifyItemChanged(old);
			}
		} else {
			locationVo = locations.get(position);
			if (position != selectedPoiIndex) {
				int old = selectedPoiIndex;
				selectedPoiIndex = position;
				if (old >= 0) adapter.notifyItemChanged(old);
			}
		}

		if (locationVo != null && locationVo.location != null) {
			editComment(locationVo.location);
		}

	}

	/**
	 * The request code 1 is matched in onActivityResult. When a calling activity exists, nothing
	 * is started and this screen closes with the comment as its result.
	 */
	final void editComment(Location location) {
		PoiComment vo = new PoiComment(BrinenexApplication.getUser_2().main_account, location.uuid,
				location.custom_poi_uuid, null, location.poi_id, location.getName());
		vo.setPoiCategory(location.category, location.images);
		vo.topics = this.topicName;
		// Started for a result by PoiCommentEditActivity: the comment for the place is the answer.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, vo));
			finish();
			return;
		}

		startActivityForResult(new Intent(this, PoiCommentEditActivity.class)
						.putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, vo)
						.putExtra(
								PoiCommentEditActivity.EXTRA_SHOW_TIP_AFTER_PUBLISHED, true),
				1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In search mode the menu is emptied, so the search action disappears. toggleSearchMode
		// calls invalidateOptionsMenu so this runs again after every switch.
		if (isSearchMode()) {
			menu.clear();
		} else {
			getMenuInflater().inflate(R.menu.pc_select_activity_menu, menu);
		}
		return true;
	}

	/**
	 * First visible row of the nearby list, saved on entering search mode and scrolled back to on
	 * leaving it.
	 */
	private int savedFirstPosition = 0;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		if (id == R.id.search) {
			toggleSearchMode();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	TitleSearchView searchView;
	private TitleSearchView.SearchCallBack searchCallback = new TitleSearchView.SearchCallBack() {
		@Override
		public void searchValueChanged(String query) {
			if (!isSearchMode()) return;

			// Every keystroke cancels the pending search and schedules a new one 320 ms later, so
			// fast typing sends one request after the pause. An empty query instead cancels the
			// running request and clears results and tip.
			handler.removeCallbacksAndMessages(null);
			if (!TextUtils.isEmpty(query)) {
				handler.sendEmptyMessageDelayed(1, 320);
			} else {
				ConnectionManager.cancel(searchRequest);
				customPoiView.setVisibility(View.GONE);
				updateTipState(201);
				clearSearchResults();
			}
		}

		@Override
		public void searchValueClear() {
			// clearText already reported the empty query through searchValueChanged.
		}

		@Override
		public void searchClose() {
			if (isSearchMode()) toggleSearchMode();
		}

		@Override
		public void searchSubmit(String query) {
			if (!isSearchMode()) return;

			// Submitting drops the pending delayed search and searches at once.
			handler.removeCallbacksAndMessages(null);
			if (!TextUtils.isEmpty(query)) {
				searchPois(true);
			}
		}
	};

	private void toggleSearchMode() {
		if (isSearchMode()) {
			// Putting mTitleView back as the action bar's custom view is what makes isSearchMode
			// false from here on.
			getSupportActionBar().setCustomView(mTitleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));

			// Replays the stored nearby tip; 1000 or any other code outside 101–105 hides it.
			switch (loadState) {
				case 101:
					updateTipState(101);
					break;
				case 102:
					updateTipState(102);
					break;
				case 103:
					updateTipState(103);
					break;
				case 104:
					updateTipState(104);
					break;
				case 105:
					updateTipState(105);
					break;
				default:
					updateTipState(1000);
					break;
			}

			// Any reply that still arrives is also dropped by SearchResultCallback.current, since
			// search mode is now off.
			ConnectionManager.cancel(searchRequest);

			customPoiView.setVisibility(View.GONE);
			recyclerView.setPadding(0, 0, 0, 0);
			// The footer spinner is shared, so it is set to match whether a nearby page is still
			// loading.
			if (loadingMore) {
				loadMoreProgress.setVisibility(View.VISIBLE);
			} else {
				loadMoreProgress.setVisibility(View.GONE);
			}
			adapter.setDataAndNotifyChanged(locations);

			if (!locations.isEmpty()) layoutManager.scrollToPosition(savedFirstPosition);

		} else {
			// Built once and reused, so the typed text stays in the view between searches.
			if (searchView == null) {
				searchView = new TitleSearchView(this);
				searchView.setHintColor(ViewUtils.getColor(getResources(), R.color.common_gray));
				searchView.setSearchCallBack(searchCallback);
				searchView.setHintText("地点名称");
			}

			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.RIGHT;
			getSupportActionBar().setCustomView(searchView, params);
			searchView.getFocus();

			recyclerView.setPadding(0, ViewUtils.getPixels(72.0f), 0, 0);

			// Saved before the adapter switches to searchResults, while the layout manager still
			// shows the nearby rows.
			savedFirstPosition = layoutManager.findFirstVisibleItemPosition();
			updateTipState(201);

			searchResults.clear();
			adapter.setDataAndNotifyChanged(searchResults);
			loadMoreProgress.setVisibility(View.GONE);
		}

		invalidateOptionsMenu();
	}

	final boolean isSearchMode() {
		// Compares identities: true only while the search view is the action bar's custom view.
		return getSupportActionBar().getCustomView() == searchView;
	}

	/**
	 * Returns the first own place with exactly this name, or null for a null name or no match.
	 */
	private CustomPoi findCustomPoiByName(String name) {
		if (name != null) {
			for (CustomPoi customPoi : customPois) {
				if (name.equals(customPoi.name)) {
					return customPoi;
				}
			}
		}
		return null;
	}

	private RequestHandle searchRequest;
	boolean searchLoading = false;

	final void searchPois(boolean isNewSearch) {
		// An empty query sends nothing. A new search cancels the old request and resets results,
		// selection and searchLoading. A next page returns early while searchLoading is set.
		if (!TextUtils.isEmpty(searchView.getQueryText())) {
			if (isNewSearch) {
				ConnectionManager.cancel(searchRequest);
				updateTipState(202);
				searchResults.clear();
				selectedSearchIndex = -1;
				adapter.notifyDataSetChanged();
				searchLoading = false;
			} else {
				if (searchLoading) return;
				searchLoading = true;
				loadMoreProgress.setVisibility(View.VISIBLE);
			}
			// The query is passed to the callback so a reply for older text can be recognised and
			// dropped.
			searchRequest = FindConnectionManager.searchPoi(this,
					searchView.getQueryText(), searchResults.size(),
					new SearchResultCallback(this, searchView.getQueryText(), isNewSearch));
		}
	}

	final void clearSearchResults() {
		searchResults.clear();
		selectedSearchIndex = -1;
		adapter.notifyDataSetChanged();
		loadMoreProgress.setVisibility(View.GONE);
		updateTipState(201);
	}


	@Override
	public void onBackPressed() {

		if (isSearchMode()) {
			// Back first clears the query, next leaves search mode, and only then closes the
			// screen.
			if (!TextUtils.isEmpty(searchView.getQueryText())) {
				searchView.clearText();
			} else {
				toggleSearchMode();
			}
		} else {
			super.onBackPressed();
		}
	}

	private RequestHandle locationRequest;

	@Override
	protected void onDestroy() {
		// Drops any pending delayed search and cancels both requests before the activity goes
		// away.
		handler.removeCallbacksAndMessages(null);
		ConnectionManager.cancel(locationRequest);
		ConnectionManager.cancel(searchRequest);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor's result closes this screen only when the comment has a description or
		// images; otherwise the user stays to pick a place again.
		if (requestCode == 1) {
			if (data != null && data.hasExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT)) {
				PoiComment vo = data.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
				if (vo != null && (!TextUtils.isEmpty(vo.desc) || !Utils.emptyCollection(vo.getImages()))) {
					finish();
				}
			}
		}
	}

	/**
	 * One page of nearby places. An empty page ends the paging; with nothing at all the tip says
	 * so (104), and a failure with nothing shown says 105.
	 */
	static class LocationRequestCallback implements HttpResponseHandler<List<LocationVO>> {
		private final WeakReference<CreatePoiCommentSelectPoiActivity> activityRef;

		LocationRequestCallback(CreatePoiCommentSelectPoiActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onSuccess(int responseCode, List<LocationVO> result) {
			CreatePoiCommentSelectPoiActivity activity = activityRef.get();
			// A collected or finishing activity gets no updates.
			if (activity == null || activity.isFinishing()) return;

			activity.loadingMore = false;
			// In search mode the shared footer spinner belongs to the search list, so it is left
			// as it is.
			if (!activity.isSearchMode()) activity.loadMoreProgress.setVisibility(View.GONE);
			if (result == null || result.isEmpty()) {
				// noMoreNearby is not cleared anywhere in this class, so after one empty page
				// scrolling never requests more nearby places.
				activity.noMoreNearby = true;
				if (activity.locations.isEmpty()) {
					activity.loadState = 104;
					if (!activity.isSearchMode()) activity.updateTipState(104);
				}
				return;
			}
			activity.locations.addAll(result);
			// Rows are added even in search mode, but the adapter is told only when the nearby
			// list is shown; toggleSearchMode refreshes it on return.
			activity.loadState = 1000;
			if (!activity.isSearchMode()) {
				activity.updateTipState(1000);
				activity.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(int responseCode, Throwable throwable) {
			CreatePoiCommentSelectPoiActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) return;

			activity.loadingMore = false;
			if (!activity.isSearchMode()) activity.loadMoreProgress.setVisibility(View.GONE);
			// With rows already shown, a failure leaves them without a tip; loadingMore is
			// cleared, so the next scroll to the end retries.
			if (activity.locations.isEmpty()) {
				activity.loadState = 105;
				if (!activity.isSearchMode()) activity.updateTipState(105);
			}
		}
	}

	/**
	 * One page of search results for query. A reply that no longer matches the query shown, or
	 * that arrives after search mode was left, is dropped. A new search also offers the user's own
	 * place of that name, or a button to create it.
	 */
	static class SearchResultCallback implements HttpResponseHandler<SparseArray<List<LocationVO>>> {
		private final WeakReference<CreatePoiCommentSelectPoiActivity> activityRef;
		private final String query;
		private final boolean isNewSearch;

		SearchResultCallback(CreatePoiCommentSelectPoiActivity activity, String query, boolean isNewSearch) {
			activityRef = new WeakReference<>(activity);
			this.query = query;
			this.isNewSearch = isNewSearch;
		}

		/**
		 * For example, a reply for "caf" that arrives after the text became "cafe" gets null here
		 * and is ignored.
		 */
		private CreatePoiCommentSelectPoiActivity current() {
			CreatePoiCommentSelectPoiActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing() || !activity.isSearchMode()
					|| !query.equals(activity.searchView.getQueryText())) {
				return null;
			}
			return activity;
		}

		@Override
		public void onSuccess(int responseCode, SparseArray<List<LocationVO>> result) {
			CreatePoiCommentSelectPoiActivity activity = current();
			if (activity == null) return;

			// Only the first entry of the SparseArray is read; a null or empty array counts as an
			// empty page.
			List<LocationVO> items = result != null && result.size() > 0 ? result.valueAt(0) : null;
			activity.loadMoreProgress.setVisibility(View.GONE);
			// An empty page leaves searchLoading set, so scrolling asks for no further page until
			// the next new search clears it.
			activity.searchLoading = items == null || items.isEmpty();
			if (items != null) activity.searchResults.addAll(items);
			activity.adapter.notifyDataSetChanged();

			if (isNewSearch) {
				// After a new search the tip says nothing was found (203) or is hidden (1000).
				activity.updateTipState(activity.searchResults.isEmpty() ? 203 : 1000);
				CustomPoi customPoi = activity.findCustomPoiByName(query);
				activity.customPoiView.setQueryText(query);
				activity.customPoiView.setVisibility(View.VISIBLE);
				if (customPoi != null) {
					activity.customPoiView.setCustomLocationShow(customPoi, null);
					activity.customPoiView.showCustomLocationLayout();
				} else {
					activity.customPoiView.showCreateBtnLayout();
				}
			}
		}

		@Override
		public void onFailure(int responseCode, Throwable throwable) {
			CreatePoiCommentSelectPoiActivity activity = current();
			if (activity == null) return;

			// Unlike an empty page, a failure clears searchLoading, so scrolling to the end tries
			// the same page again.
			activity.searchLoading = false;
			activity.loadMoreProgress.setVisibility(View.GONE);
			if (isNewSearch) activity.updateTipState(204);
		}
	}
}
