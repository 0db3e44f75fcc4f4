/*
 * Runs the home screen: a tab bar switches between a destination-finding fragment and a plan-list
 * fragment, and the action bar switches between a title view and a search view. Search text and
 * adapter clicks go through searchDestinations, which refills the shared destinations list behind
 * DestinationAdapter. The options menu is rebuilt from tabIndex whenever invalidateOptionsMenu
 * runs, and the menu items saved there drive the sync animation and the unread indicator. Actions
 * that need a user go through ShareDialog, with pendingRequestCode naming the action to resume on
 * success. onDestroy cancels the load and search requests, stops the sync service, unregisters the
 * receiver and empties the download folder.
 */
package com.jalrarex.brinenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.jalrarex.brinenex.activity.plan.PlanAddActivity;
import com.jalrarex.brinenex.activity.setting.PersonalCenterActivity;
import com.jalrarex.brinenex.adapter.home.DestinationAdapter;
import com.jalrarex.brinenex.adapter.home.PlanAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.NotificationApi;
import com.jalrarex.brinenex.connection.RouteHttpApi;
import com.jalrarex.brinenex.connection.SyncApi;
import com.jalrarex.brinenex.db.DbHelper;
import com.jalrarex.brinenex.dialog.PlanLimitDialog;
import com.jalrarex.brinenex.dialog.ShareDialog;
import com.jalrarex.brinenex.fragment.FindFragment;
import com.jalrarex.brinenex.fragment.PlanListFragment;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.sync.SyncService;
import com.jalrarex.brinenex.util.LogUtil;
import com.jalrarex.brinenex.util.NetworkUtil;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.view.TitleSearchView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;
import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HomeActivity extends ActionBarActivity {

	private final String tag = HomeActivity.class.getSimpleName();

	/**
	 * 1 is the find tab and 2 the plan tab. 3 is set while the search view is open;
	 * onPrepareOptionsMenu and switchTab match neither branch for it, so the menu stays empty.
	 */
	int tabIndex = 1;
	/**
	 * 1 shows the title view and 2 the search view; updateActionBarView, onBackPressed and the
	 * delayed close in hideSearchView all branch on it.
	 */
	int titleMode = 1;
	/**
	 * Shared with findAdapter and cleared and refilled in place by each load or search response,
	 * so the adapter's reference stays valid.
	 */
	List destinations = new ArrayList();
	/**
	 * Default instance; onCreate replaces it with the fragment restored under its tag so switchTab
	 * does not add a second copy.
	 */
	private FindFragment findFragment = new FindFragment(100);
	PlanListFragment planFragment = new PlanListFragment();

	/**
	 * Tab layout
	 */
	private LinearLayout tabOneLayout;
	private ImageView tabOneImage;
	private TextView tabOneText;
	private LinearLayout tabTwoLayout;
	private ImageView tabTwoImage;
	private TextView tabTwoText;

	/**
	 * Loading progress bar
	 */
	RelativeLayout progressLayout;

	List plans = new ArrayList();

	/**** Find destinations ****/
	DestinationAdapter findAdapter;
	StickyListHeadersListView destinationList;

	/**** Plans list ****/
	PlanAdapter planAdapter;
	View emptyView;

	/**
	 * Sync views
	 */
	private ImageView syncRefreshImage;
	/**
	 * Starts at -1 so the first back press always shows the exit toast.
	 */
	private long lastBackTime = -1;

	DbHelper dbHelper = new DbHelper();

	/**
	 * Held so onDestroy and searchDestinations can cancel them; syncRequest is set back to null in
	 * its own onFinish.
	 */
	RequestHandle homeRequest, searchRequest, syncRequest;

	/**
	 * 101 resumes addPlan, 102 resumes startSync, -1 means nothing pending; read by shareListener.
	 */
	int pendingRequestCode = -1;

	private ShareDialog shareDialog;

	/**
	 * Menu Items
	 */
	MenuItem syncMenuItem;
	private MenuItem settingMenuItem;
	/**
	 * Cached so a rebuilt menu can reapply the icon and so it can be passed to the personal
	 * center.
	 */
	private boolean hasUnread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because initActionBar creates titleView and searchView, which
		// updateActionBarView needs.
		initActionBar();
		updateActionBarView();
		setContentView(R.layout.home_activity_layout);
		bindViews();
		// After recreation the fragment manager already holds both fragments by tag; reusing them
		// keeps switchTab from adding duplicates.
		if (savedInstanceState != null) {
			FindFragment restoredFind = (FindFragment) getSupportFragmentManager().findFragmentByTag("find_fragment_tag");
			if (restoredFind != null) {
				findFragment = restoredFind;
			}
			PlanListFragment restoredPlan = (PlanListFragment) getSupportFragmentManager().findFragmentByTag("plan_fragment_tag");
			if (restoredPlan != null) {
				planFragment = restoredPlan;
			}
		}
		// Must follow bindViews, since switchTab sets the tab images and texts found there.
		initData();
		if (BrinenexApplication.currentUser != null)
			startSyncService();
		// Paired with unregisterReceiver in onDestroy; changing one without the other leaks or
		// throws.
		registerReceiver(syncReceiver, new IntentFilter("com.jalrarex.brinenex.sync.action"));
	}

	/**
	 * Listens for the sync broadcasts.
	 */
	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action stops the spinner; the intent's contents are not
			// read.
			stopSyncAnimation();
		}
	};

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	private void initActionBar() {
		// Inflated without a parent; it is attached later by setCustomView in updateActionBarView.
		titleView = LayoutInflater.from(this).inflate(R.layout.home_title_layout, null);

		searchView = new TitleSearchView(this);
		searchView.setCloseBtnColor(true);
		searchView.setSearchCallBack(this.searchCallback);

		getSupportActionBar().a(false);
		getSupportActionBar().a(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().b(true);
		getSupportActionBar().a(getResources().getDrawable(R.drawable.action_bar_dark_bg));
	}

	final void updateActionBarView() {
		// The title view wraps its width, while the search view fills the bar and takes focus so
		// typing can start at once.
		if (titleMode == 1) {
			getSupportActionBar().setCustomView(titleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
		}
		else {
			getSupportActionBar().setCustomView(searchView.getView(),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			searchView.getFocus();
		}
	}

	private void bindViews() {
		// Inflated once and reused as the sync item's action view on every showSyncAnimation.
		syncRefreshImage = (ImageView) LayoutInflater.from(this).inflate(R.layout.sync_refresh_image, null);

		tabOneLayout = (LinearLayout) findViewById(R.id.home_activty_tab_one_layout);
		tabOneImage = (ImageView) findViewById(R.id.home_activity_tab_one_image);
		tabOneText = (TextView) findViewById(R.id.home_activity_tab_one_tv);
		tabTwoLayout = (LinearLayout) findViewById(R.id.home_activty_tab_two_layout);
		tabTwoImage = (ImageView) findViewById(R.id.home_activity_tab_two_image);
		tabTwoText = (TextView) findViewById(R.id.home_activity_tab_two_tv);
		destinationList = (StickyListHeadersListView) findViewById(R.id.home_find_destination_listview);
		progressLayout = (RelativeLayout) findViewById(R.id.home_find_destination_progress);
		findAdapter = new DestinationAdapter(this, destinations);
		findAdapter.setOnContentClickListener(this.adapterListener);
		destinationList.setAdapter(findAdapter);
		destinationList.setOnItemClickListener(this.itemClickListener);
		// Created here but not attached to any list in this class.
		planAdapter = new PlanAdapter(this, plans);
		emptyView = findViewById(R.id.home_find_destination_list_emtpy);
		tabOneLayout.setOnClickListener(this.clickListener);
		tabTwoLayout.setOnClickListener(this.clickListener);
	}

	private void initData() {
		// Without a network the plan tab opens first, because the find tab depends on server data.
		if (NetworkUtil.isAvailable()) {
			tabIndex = 1;
		}
		else {
			tabIndex = 2;
		}
		switchTab();
		loadDestinations();
		loadUnreadNotifications();
	}

	private void loadDestinations() {
		// Offline, no request is made and nothing is shown; only a successful array response
		// replaces the list, so a failed request leaves the old entries.
		if (NetworkUtil.isAvailable()) {
			homeRequest = RouteHttpApi.loadDestinations(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					destinations.clear();
					for (int index = 0; index < response.length(); index++) {
						destinations.add(response.optJSONObject(index));
					}
					findAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AVAnalytics.trackAppOpened(getIntent());
	}

	private void searchDestinations(final String keyword) {
		searchView.hideSoftInput();
		if (NetworkUtil.isAvailable()) {
			progressLayout.setVisibility(View.VISIBLE);
			// Cancelling the previous search keeps an older, slower response from overwriting
			// newer results.
			if (searchRequest != null) {
				searchRequest.cancel(true);
			}
			searchRequest = RouteHttpApi.searchDestinations(keyword, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					destinations.clear();
					for (int index = 0; index < response.length(); index++) {
						destinations.add(response.optJSONObject(index));
					}
					findAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					progressLayout.setVisibility(View.GONE);
				}
			});
		}
		else {
			ToastUtil.show(getString(R.string.error_network_is_unavaible));
		}
	}

	/**
	 * Each fragment is added once under its tag, then one is shown and the other hidden in the
	 * same transaction. For example, starting offline (tab 2) adds only planFragment; a later tap
	 * on tab one adds findFragment, shows it and hides planFragment.
	 */
	final void switchTab() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
			.beginTransaction();
		if (tabIndex == 1) {
			if (!findFragment.isAdded()) {
				fragmentTransaction.add(R.id.tab_content, findFragment,
					"find_fragment_tag");
			}
			fragmentTransaction.show(findFragment);
			if (planFragment.isAdded()) {
				fragmentTransaction.hide(planFragment);
			}
			tabOneImage.setImageResource(R.drawable.home_discover_enable);
			tabOneText.setTextColor(getResources().getColor(R.color.common_green));
			tabTwoImage.setImageResource(R.drawable.home_plan_disable);
			tabTwoText.setTextColor(getResources().getColor(R.color.home_tab_text_color));
		}
		else if (tabIndex == 2) {
			if (!planFragment.isAdded()) {
				fragmentTransaction.add(R.id.tab_content, planFragment,
					"plan_fragment_tag");
			}
			fragmentTransaction.show(planFragment);
			if (findFragment.isAdded()) {
				fragmentTransaction.hide(findFragment);
			}
			tabTwoImage.setImageResource(R.drawable.home_plan_enable);
			tabTwoText.setTextColor(getResources().getColor(R.color.common_green));
			tabOneImage.setImageResource(R.drawable.home_discover_disable);
			tabOneText.setTextColor(getResources().getColor(R.color.home_tab_text_color));
		}
		fragmentTransaction.commit();
	}

	final void refreshOptionsMenu() {
		invalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again on every invalidate, so it always matches
		// tabIndex.
		menu.clear();
		if (tabIndex == 1) {
			getMenuInflater().inflate(R.menu.home_find_menu, menu);
		}
		else if (tabIndex == 2) {
			getMenuInflater().inflate(R.menu.plan_list_menu, menu);
			// These items are reassigned only on the plan tab; elsewhere the fields keep their
			// earlier references.
			syncMenuItem = menu.findItem(R.id.sync_menu);
			settingMenuItem = menu.findItem(R.id.setting_menu);
			// Reapplies the cached unread state to the newly inflated setting item.
			setUnreadIndicator(hasUnread);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private void showSearchBar() {
		Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		destinationList.startAnimation(slideDown);
		destinationList.setVisibility(View.VISIBLE);
	}

	/**
	 * The list is hidden only when the slide-up animation ends, and the empty view is shown at the
	 * same point.
	 */
	final void hideSearchBar() {
		Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				destinationList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		});
		destinationList.startAnimation(slideUp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 101 carries the unread state left over in the personal center; a result
		// without data leaves the indicator unchanged.
		if (data != null) {
			switch (requestCode) {
				case 101:
					setUnreadIndicator(data.getBooleanExtra("notification_have_unread_remained", false));
					break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.plan_add_menu:
				// Without a user the login prompt stores 101 so addPlan runs once the dialog
				// reports success.
				if (BrinenexApplication.currentUser != null) {
					addPlan();
				}
				else {
					showLoginPrompt(101);
				}
				break;
			case R.id.sync_menu:
				if (BrinenexApplication.currentUser != null) {
					startSync();
				}
				else {
					showLoginPrompt(102);
				}
				break;
			case R.id.setting_menu:
				Intent personalCenterIntent = new Intent(HomeActivity.this, PersonalCenterActivity.class);
				personalCenterIntent.putExtra("notification_have_unread", hasUnread);
				startActivityForResult(personalCenterIntent, 101);
				break;
			case R.id.home_find_search_menu:
				// Reloads destinations if the list is still empty, then enters search mode
				// (tabIndex 3, titleMode 2) before the list slides in.
				if (findAdapter.getCount() == 0) {
					loadDestinations();
				}
				tabIndex = 3;
				refreshOptionsMenu();
				titleMode = 2;
				updateActionBarView();
				showSearchBar();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	final void startSync() {
		// SyncService.isRunning is a static flag shared with the service; setting it before the
		// request stops calls from onResume, the menu or the login callback from starting a second
		// sync.
		if (!SyncService.isRunning && BrinenexApplication.currentUser != null) {
			showSyncAnimation();
			SyncService.isRunning = true;
			syncRequest = SyncApi.syncPlans(new JsonHttpResponseHandler() {
				@Override
				public void onFinish() {
					// Clears the flag and stops the spinner whether the sync succeeded or failed.
					super.onFinish();
					syncRequest = null;
					SyncService.isRunning = false;
					stopSyncAnimation();
				}
			});
		}
	}

	private void showLoginPrompt(int requestCode) {
		// Stored before showing so the callback knows which action to resume; the dialog is
		// created once and not shown twice.
		pendingRequestCode = requestCode;
		if (shareDialog == null) {
			shareDialog = new ShareDialog(HomeActivity.this, shareListener);
		}
		if (!shareDialog.isShowing()) {
			shareDialog.show();
		}
	}

	final void addPlan() {
		if (BrinenexApplication.currentUser != null) {
			// Users without the shared flag for their account are limited: with 3 or more stored
			// plans for that account the limit dialog opens, and with 2 or a null list the add
			// screen opens.
			boolean hasShared = BrinenexApplication.loadBoolean("key_has_shared_wx_" + BrinenexApplication.currentUser.main_account);
			if (hasShared) {
				startActivity(new Intent(HomeActivity.this, PlanAddActivity.class));
			}
			else {
				List list = new DbHelper().findAll(Plan.class, "uid", BrinenexApplication.currentUser.main_account);
				if (list != null && list.size() >= 3) {
					new PlanLimitDialog(HomeActivity.this).show();
				}
				else {
					startActivity(new Intent(HomeActivity.this, PlanAddActivity.class));
				}
			}
		}
	}

	/**
	 * Resumes the action that asked for the login prompt.
	 */
	private ShareDialog.Callback shareListener = new ShareDialog.Callback() {
		@Override
		public void onResult(boolean succeeded) {
			if (succeeded) {
				switch (pendingRequestCode) {
					case 102:
						startSync();
						break;
					case 101:
						addPlan();
						break;
				}
			}
			// Reset whatever the result, so a later dialog result cannot replay an old action.
			pendingRequestCode = -1;
		}
	};

	final void hideSearchView() {
		// The soft keyboard is hidden only once the window has a decor view.
		if (getWindow().peekDecorView() != null) {
			searchView.hideSoftInput();
		}
		emptyView.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Closing twice within 200 ms queues two runnables; this check makes the second
				// one return early.
				if (titleMode == 1) {
					return;
				}
				tabIndex = 1;
				refreshOptionsMenu();
				titleMode = 1;
				updateActionBarView();
				hideSearchBar();
			}
		}, 200);
	}

	private void loadUnreadNotifications() {
		// Asks the server for notifications past the local count (count + 1); any returned entry
		// turns the indicator on, but a response never turns it off.
		NotificationApi.loadNotifications(dbHelper.count(Notification.class) + 1, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				if (response.length() > 0) {
					setUnreadIndicator(true);
				}
			}
		});
		// This local check for unread rows runs at once, before the server responds, and may turn
		// the indicator off.
		boolean hasAny = dbHelper.findFirst(Notification.class, "hasread", 0) != null;
		setUnreadIndicator(hasAny);
	}

	private void setUnreadIndicator(boolean hasUnread) {
		this.hasUnread = hasUnread;
		// The value is cached even when the menu item doesn't exist yet, so onPrepareOptionsMenu
		// can apply it later.
		if (settingMenuItem != null) {
			if (this.hasUnread) {
				settingMenuItem.setIcon(R.drawable.icon_user_with_unread);
			}
			else {
				settingMenuItem.setIcon(R.drawable.icon_user);
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only positions below the adapter view's count close the search view.
			if (position < parent.getCount()) {
				hideSearchView();
			}
		}
	};

	private View titleView;
	private TitleSearchView searchView;
	private DestinationAdapter.OnContentClickListener adapterListener = new DestinationAdapter.OnContentClickListener() {
		@Override
		public void onContentClick(String keyword) {
			searchDestinations(keyword);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.home_activty_tab_one_layout:
					// Tapping the current tab returns early, skipping a redundant transaction and
					// menu rebuild.
					if (tabIndex == 1) {
						break;
					}
					tabIndex = 1;
					switchTab();
					refreshOptionsMenu();
					break;
				case R.id.home_activty_tab_two_layout:
					if (tabIndex == 2) {
						break;
					}
					tabIndex = 2;
					switchTab();
					refreshOptionsMenu();
					break;
			}
		}
	};

	/**
	 * Functions of synchronizing
	 */
	final void showSyncAnimation() {
		// Runs only once the plan-tab menu has set syncMenuItem; clearAnimation before start keeps
		// a restart from stacking animations.
		if (syncMenuItem != null && syncRefreshImage != null) {
			syncMenuItem.setIcon(R.drawable.icon_sync_going);
			Animation refresh = AnimationUtils.loadAnimation(this, R.anim.sync_refresh);
			refresh.setRepeatCount(Animation.INFINITE);
			syncRefreshImage.clearAnimation();
			syncRefreshImage.startAnimation(refresh);
			syncMenuItem.setActionView(syncRefreshImage);
		}
	}

	final void stopSyncAnimation() {
		if (syncMenuItem != null && syncMenuItem.getActionView() != null) {
			View actionView = syncMenuItem.getActionView();
			actionView.clearAnimation();
			syncMenuItem.setActionView(null);
			// Rebuilding the menu restores the sync item's icon from the menu resource, replacing
			// the in-progress icon.
			refreshOptionsMenu();
		}
	}

	private TitleSearchView.SearchCallback searchCallback = new TitleSearchView.SearchCallback() {
		@Override
		public void searchContentChange(String content) {
			// Every non-empty change starts a search, and each one cancels the one before it.
			if (content != null && content.length() >= 1) {
				searchDestinations(content);
			}
		}

		@Override
		public void closeSearch() {
			hideSearchView();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		LogUtil.d(tag, "onResume");
		super.onResume();
		AVAnalytics.onResume(this);
		BrinenexApplication.appHelper.onAppResume();
		// Runs on every resume; startSync itself skips when no user is signed in or a sync is
		// already running.
		startSync();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(tag, "onDestroy");
		// Cancelled so late responses don't update adapters and views of a destroyed activity.
		if (homeRequest != null) {
			homeRequest.cancel(true);
			homeRequest = null;
		}
		if (searchRequest != null) {
			searchRequest.cancel(true);
			searchRequest = null;
		}
		stopSyncService();
		unregisterReceiver(syncReceiver);
		BrinenexApplication.userHelper.release();
		removeDownloadedFiles();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (titleMode == 2) {
			hideSearchView();
		}
		else {
			long currentTime = System.currentTimeMillis();
			// Exiting needs two presses within 5000 ms. With lastBackTime 10000, a press at 13000
			// (gap 3000) exits, but a press at 16000 (gap 6000) shows the toast again and resets
			// the time.
			if (currentTime - lastBackTime > 5000) {
				lastBackTime = currentTime;
				ToastUtil.show("再按一次退出");
			}
			else {
				super.onBackPressed();
			}
		}
	}

	private void startSyncService() {
		startService(new Intent(this, SyncService.class));
	}

	private void stopSyncService() {
		stopService(new Intent(this, SyncService.class));
	}


	/**
	 * Deletes the files in the download dir.
	 */
	private void removeDownloadedFiles() {
		LogUtil.d(tag, "removeDownloadedFiles: clear download dirs");
		File file = Environment.getExternalStorageDirectory();
		if (file != null) {
			// Only entries directly inside Brinenex/Download on external storage are deleted;
			// listFiles returns null when the folder can't be read, and delete fails on a
			// non-empty subfolder.
			File downloadDir = new File(file.getAbsolutePath() + File.separator + "Brinenex" + File.separator + "Download");
			if (downloadDir.isDirectory()) {
				File[] downloadFiles = downloadDir.listFiles();
				if (downloadFiles != null) {
					LogUtil.d(tag, "initOther | " + downloadFiles.length + "files");
					for (File f : downloadFiles) {
						f.delete();
					}
				}
			}
		}
	}
}
