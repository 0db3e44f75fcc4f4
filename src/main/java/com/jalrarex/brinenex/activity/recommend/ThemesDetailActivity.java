/*
 * Shows one recommended theme, fetched over the network, as a list of its locations under a header
 * with the theme's image, title, highlights and description. The user can also collect or
 * uncollect the theme as a favourite, share it, and, when opened with a plan id, pick locations
 * and add them to one day of that plan. onCreate reads the intent extras (or the saved state),
 * builds the views in initActionBar, then starts loadThemeData and loadCollectState. A successful
 * response is parsed into themeDetail and bound by addActionBarBackground. Selections collect in
 * selectedLocations through the adapter's click listeners. Request 1001 writes them as Location
 * rows and finishes, and when fromFavorite is set every exit returns result 102.
 */
package com.jalrarex.brinenex.activity.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.d.a.b.d_2;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.activity.location.LocationPicker;
import com.jalrarex.brinenex.adapter.recommend.ThemeLocationAdapter;
import com.jalrarex.brinenex.analytics.Analytics;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.RouteHttpApi;
import com.jalrarex.brinenex.db.DbHelper;
import com.jalrarex.brinenex.dialog.ShareDialog;
import com.jalrarex.brinenex.listener.LocationSelectListener;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.recommend.FindItem;
import com.jalrarex.brinenex.model.recommend.LocationItem2;
import com.jalrarex.brinenex.model.recommend.ThemeDetail;
import com.jalrarex.brinenex.service.LocationWriter;
import com.jalrarex.brinenex.service.RouteRepository;
import com.jalrarex.brinenex.sync.SyncType;
import com.jalrarex.brinenex.util.DisplayUtil;
import com.jalrarex.brinenex.util.LocationConverter;
import com.jalrarex.brinenex.util.NetworkUtil;
import com.jalrarex.brinenex.util.StringUtil;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.view.PhotoViewPager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ThemesDetailActivity extends BaseActivity implements LocationSelectListener {

    // 是否从收藏页面进入，若是则退出时返回result 102
    private boolean fromFavorite = false;

    /**
     * Theme passed in by the intent or restored from saved state. Its url is the key for the
     * detail request, the favourite lookup, analytics and the share link.
     */
    FindItem themeItem;

    private PhotoViewPager photoViewPager;

    /**
     * Guards showPhotoViewer and hidePhotoViewer so each runs only once per state change, and
     * makes back close the viewer before leaving the screen.
     */
    private boolean photoViewerShown = false;

    StickyListHeadersListView listView;

    private View headerView;

    private View footerView;

    private ImageView headerImage;

    private TextView headerTitle;

    private TextView headerHighlights;

    private TextView headerDesc;

    private ThemeLocationAdapter locationAdapter;

    private TextView netErrorTip;

    private TextView addResultView;

    private ProgressBar progressBar;

    RequestHandle requestHandle;

    ThemeDetail themeDetail;

    boolean isLoading = false;

    /**
     * LocationItem2 objects the user has ticked, in the order they were ticked. That order drives
     * the add bar text and the seqofday values written in onActivityResult.
     */
    List selectedLocations = new ArrayList();

    /**
     * Index into themeDetail.locations waiting on a result for request 1002, or -1 when none is
     * pending.
     */
    int pendingPosition = -1;

    /**
     * Plan the locations would be added to. -1 means no plan: the add bar stays hidden and the
     * adapter is built without add mode.
     */
    int planId;

    // 是否已收藏
    private boolean isCollected = false;

    private MenuItem collectMenuItem;

    /**
     * Favourite row for this theme, found by loadCollectState or built by collectTheme. The
     * uncollect path passes it to removeFavourite.
     */
    private Favourite favourite = null;

    private RouteRepository favouriteManager = new RouteRepository();

    LocationPicker locationPicker;

    private ShareDialog tipDialog;

    /**
     * The dialog opens when a logged-out user taps collect. On confirm it collects only if a user
     * is logged in by then, so a dismissed login leaves the state unchanged.
     */
    private ShareDialog.CacheClearDialogListener tipDialogListener = new ShareDialog.CacheClearDialogListener() {
        @Override
        public void onConfirm() {
            if (BrinenexApplication.currentUser != null) {
                collectTheme();
                updateCollectMenu();
            }
        }
    };

    String shareTitle = "主题旅行地";

    String shareText;

    String shareImageUrl;

    String shareUrl;

    /**
     * Only for the platform named "SinaWeibo", the share URL is appended to the text. It reads
     * shareText and shareUrl, which shareTheme sets before the share UI is shown.
     */
    private ShareContentCustomizeCallback shareContentCallback = new ShareContentCustomizeCallback() {
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if ("SinaWeibo".equals(platform.getName())) {
                paramsToShare.setText(shareText + shareUrl);
            }
        }
    };

    PlatformActionListener shareListener = new PlatformActionListener() {
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        }

        public void onError(Platform platform, int i, Throwable throwable) {
        }

        public void onCancel(Platform platform, int i) {
        }
    };

    /**
     * The dialog is created lazily once and reused, and isShowing stops a second tap from stacking
     * another show call.
     */
    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new ShareDialog(this, tipDialogListener);
        }
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_theme_detail_activity);
		setTitle(R.string.theme_detail_title);
        // Intent extras are read first, and saved state then overwrites them, so a recreated
        // activity keeps its plan and theme.
        fromFavorite = getIntent().getBooleanExtra("page_from_favorite", false);
		themeItem = (FindItem) getIntent().getSerializableExtra("find_item");
		planId = getIntent().getIntExtra("plan_id", -1);
        if (savedInstanceState != null) {
            fromFavorite = savedInstanceState.getBoolean("page_from_favorite", false);
            planId = savedInstanceState.getInt("plan_id", -1);
            // After recreation the saved plan id is passed to the app helper's loadPlan.
            // onActivityResult later reads that helper's day lists.
            BrinenexApplication.appHelper.loadPlan(planId);
            themeItem = (FindItem) savedInstanceState.getSerializable("find_item");
        }
		// initActionBar must run before loadThemeData, because the loader immediately changes the
		// visibility of progressBar, netErrorTip and addResultView.
		initActionBar();
		isLoading = false;
		loadThemeData();
        loadCollectState();
	}
	
	/**
	 * Looks up and wires the list, the add bar, the error tip, the progress bar and the photo
	 * pager. The inflated header and footer go into the list here, while the adapter itself is set
	 * later, once data arrives.
	 */
	private void initActionBar() {
		listView = (StickyListHeadersListView) findViewById(R.id.recommend_theme_detail_list_view);
        addResultView = (TextView) findViewById(R.id.recommend_theme_add_result);
        addResultView.setOnClickListener(viewClickListener);
		// This first visibility is overridden at once: loadThemeData hides the bar, and
		// setLoadingState shows it again only on success with a plan.
		if (planId == -1) {
            addResultView.setVisibility(View.GONE);
        } else {
            addResultView.setVisibility(View.VISIBLE);
        }
		headerView = LayoutInflater.from(this).inflate(R.layout.recommend_theme_detail_activity_header, null);
		headerImage = (ImageView) headerView.findViewById(R.id.recommend_theme_detail_header_background_image);
		headerTitle = (TextView) headerView.findViewById(R.id.recommend_theme_detail_header_title);
		headerHighlights = (TextView) headerView.findViewById(R.id.recommend_theme_detail_header_highlights);
		headerDesc = (TextView) headerView.findViewById(R.id.recommend_theme_detail_header_desc);
		footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAreHeadersSticky(true);
		listView.setOnItemClickListener(itemClickListener);
		
		netErrorTip = (TextView) findViewById(R.id.recommend_theme_detail_net_error_tip);
        netErrorTip.setOnClickListener(viewClickListener);
		progressBar = (ProgressBar) findViewById(R.id.recommend_theme_detail_progressbar);
		
		photoViewPager = (PhotoViewPager) findViewById(R.id.recommend_theme_detail_photo_view_pager);
		photoViewPager.setOnSingleTapListener(photoTapListener);
	}
	
	/**
	 * Binds a loaded themeDetail to the screen: it builds the adapter over its locations, with add
	 * mode on when a plan id exists, and fills the header. It does nothing while themeDetail is
	 * still null.
	 */
	final void addActionBarBackground() {
		if (themeDetail != null) {
			locationAdapter = new ThemeLocationAdapter(
                    this,
                    themeDetail.locations,
                    planId != -1,
                    addClickListener,
                    removeClickListener);
			listView.setAdapter(locationAdapter);
			d_2.a().a(themeDetail.imageUrl, headerImage);
			headerTitle.setText(String.valueOf(themeDetail.title));
			// The highlights are framed with equals signs, so "sea view" shows as "= sea view =".
			headerHighlights.setText("= " + themeDetail.highlights + " =");
			headerDesc.setText(String.valueOf(themeDetail.desc));
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same three values that onCreate restores, under the same keys as the intent
        // extras.
        outState.putInt("plan_id", planId);
        outState.putBoolean("page_from_favorite", fromFavorite);
        outState.putSerializable("find_item", themeItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.theme_detail_menu, menu);
        // The menu item is kept so updateCollectMenu can switch its icon and title whenever the
        // collect state changes.
        collectMenuItem = menu.findItem(R.id.theme_detail_collect_menu);
        updateCollectMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.theme_detail_collect_menu:
                // Uncollect works locally with no login check. Collect needs a current user,
                // because collectTheme reads that user's main_account; without one the login tip
                // is shown and the event is consumed.
                if (isCollected) {
                    favouriteManager.removeFavourite(favourite);
                    if (!StringUtil.isEmpty(themeItem.getUrl())) {
                        Analytics.themeUncollected(themeItem.getUrl());
                    }
                    isCollected = false;
                    ToastUtil.show(getString(R.string.common_collect_cancel));
                } else {
                    if (BrinenexApplication.currentUser == null) {
                        showTipDialog();
                        return true;
                    }
                    collectTheme();
                }
                updateCollectMenu();
                break;
            case R.id.theme_detail_share_menu:
                if (themeItem != null) {
                    shareTheme(themeItem);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a favourite of the THEME sync type from the theme's image, url, title and subtitle
     * for the current user, then stores it. Callers check currentUser first, since userId is read
     * from it without a null check.
     */
    final void collectTheme() {
        if (themeItem != null) {
            favourite = new Favourite();
            favourite.backgroundImage = themeItem.getImage();
            favourite.resourceId = themeItem.getUrl();
            favourite.title = themeItem.getTitle();
            favourite.subtitle = themeItem.getSubTitle();
            favourite.type = SyncType.THEME.value();
            favourite.userId = BrinenexApplication.currentUser.main_account;
            favouriteManager.addFavourite(favourite);
            isCollected = true;
            ToastUtil.show(getString(R.string.common_collect_success));
            // Analytics fires only when the theme has a non-empty url, matching the uncollect
            // branch.
            if (!StringUtil.isEmpty(themeItem.getUrl())) {
                Analytics.themeCollected(themeItem.getUrl());
            }
        }
    }

    /**
     * Builds the share text as title, a dash, then subtitle. The URL is the share host string
     * followed by the theme url, and the same URL is used for the link, site and title fields.
     * These values are stored in fields so the per-platform callback can reuse them.
     */
    private void shareTheme(FindItem item) {
        if (item != null) {
            OnekeyShare share = new OnekeyShare();
            share.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
            shareText = item.getTitle() + "-" + item.getSubTitle();
            share.setText(shareText);
            share.setTitle(shareTitle);
            shareUrl = getString(R.string.share_host_url) + item.getUrl();
            share.setUrl(shareUrl);
            share.setSiteUrl(shareUrl);
            share.setTitleUrl(shareUrl);
            shareImageUrl = item.getImage();
            share.setImageUrl(shareImageUrl);
            share.setShareContentCustomizeCallback(shareContentCallback);
            share.setCallback(shareListener);
            share.show(this);
        }
    }

    /**
     * When no user is logged in, favourite keeps its previous value, which is null on a fresh
     * start, so the theme shows as not collected. themeItem must be non-null here.
     */
    private void loadCollectState() {
        if (BrinenexApplication.currentUser != null) {
            favourite = favouriteManager.getFavourite(
                    BrinenexApplication.currentUser.main_account.intValue(),
                    SyncType.THEME,
                    themeItem.getUrl());
        }
        if (favourite != null) {
            isCollected = true;
        } else {
            isCollected = false;
        }
    }

    final void updateCollectMenu() {
        if (!isCollected) {
            collectMenuItem.setIcon(R.drawable.icon_uncollected);
            collectMenuItem.setTitle(R.string.common_uncollect);
        } else {
            collectMenuItem.setTitle(R.string.common_collect);
            collectMenuItem.setIcon(R.drawable.icon_collected);
        }
    }

    /**
     * The isLoading flag drops repeat calls, for example fast taps on the error tip, while a
     * request is in flight. The offline path and both response paths clear the flag.
     */
    final void loadThemeData() {
        if (!isLoading) {
            isLoading = true;
            progressBar.setVisibility(View.VISIBLE);
            netErrorTip.setVisibility(View.GONE);
            addResultView.setVisibility(View.GONE);
            if (NetworkUtil.isAvailable()) {
                // The handle is kept so onDestroy can cancel a request that is still in flight.
                requestHandle = RouteHttpApi.getThemeDetail(themeItem.getUrl(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Responses that arrive after the activity starts finishing are ignored,
                        // so views and state of a closing screen are left alone.
                        if (!isFinishing()) {
                            isLoading = false;
                            progressBar.setVisibility(View.GONE);
                            themeDetail = ThemeDetail.fromJson(response);
                            addActionBarBackground();
                            setLoadingState(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (!isFinishing()) {
                            isLoading = false;
                            setLoadingState(false);
                        }
                    }
                });
            } else {
                isLoading = false;
                setLoadingState(false);
            }
        }
    }

    /**
     * Success hides the error tip and shows the add bar only when a plan id exists. Failure shows
     * the tip, which doubles as a retry button, and hides the add bar.
     */
    private void setLoadingState(boolean isSuccess) {
        if (isSuccess) {
            netErrorTip.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (planId != -1) {
                addResultView.setVisibility(View.VISIBLE);
            }
        } else {
            netErrorTip.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            addResultView.setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 列表有一个头部视图
            pendingPosition = position - 1;
        }
    };

    @Override
    public void onLocationChecked(Object location, Boolean isChecked) {
        updateSelectedLocation((LocationItem2) location, isChecked);
    }

    /**
     * Ticking adds the item and unticking removes it. A repeated tick would add a duplicate, so
     * the listeners below check contains before calling this.
     */
    public void updateSelectedLocation(LocationItem2 location, Boolean isChecked) {
        if (isChecked) {
            selectedLocations.add(location);
        } else {
            selectedLocations.remove(location);
        }
        refreshAddResult();
    }

    /**
     * The add bar lists the selected names joined by "、", with the trailing separator deleted.
     * Example: A then B gives "添加 A、B". If that text, measured at 24dp, is wider than the screen
     * minus 20dp padding on each side, the suffix "等2个地点" is appended. With nothing selected, the
     * bar shows the default prompt.
     */
    private void refreshAddResult() {
        if (selectedLocations.size() != 0) {
            StringBuilder builder = new StringBuilder("添加 ");
            for (Object item : selectedLocations) {
                LocationItem2 location = (LocationItem2) item;
                builder.append(location.name);
                builder.append("、");
            }

            if (selectedLocations.size() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            // 文字超出一行时显示地点总数
            if (DisplayUtil.getTextWidth(
                    builder.toString(),
                    DisplayUtil.dip2px(24.0f))
                    > (DisplayUtil.getScreenWidth()
                    - DisplayUtil.dip2px(20.0f) * 2)) {
                builder.append("等");
                builder.append(selectedLocations.size());
                builder.append("个地点");
            }
            addResultView.setText(builder);
        } else {
            addResultView.setText(R.string.theme_detail_handle_msg);
        }
    }

    /**
     * Shows the pager over the list and hides the action bar. hidePhotoViewer reverses both and
     * clears the pager's photos.
     */
    private void showPhotoViewer(List photos, int position) {
        if (!photoViewerShown) {
            photoViewerShown = true;
            photoViewPager.setVisibility(View.VISIBLE);
            photoViewPager.showPhotos(photos, position);
            setActionBarVisible(false);
        }
    }

    final void hidePhotoViewer() {
        if (photoViewerShown) {
            photoViewerShown = false;
            photoViewPager.setVisibility(View.GONE);
            photoViewPager.clear();
            setActionBarVisible(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes act only on RESULT_OK with non-null data. Anything else leaves the
        // selection and pendingPosition unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {

            // 添加所选地点到行程的某一天
            if (requestCode == 1001) {
                // The target day comes from the result, and a negative value aborts without
                // writing anything.
                int day = data.getIntExtra("add_location_to_day", -1);
                if (day > -1) {
                    List targetLocations = new ArrayList();
                    // New ids continue from the largest Location id in the database. Sequence
                    // numbers continue from the day's current count. Example: max id 10, a day
                    // already holding 3 locations, and 2 selected give ids 11 and 12 with seqofday
                    // 3 and 4.
                    int id = new DbHelper().getMaxId(Location.class) + 1;
                    int seq = ((List) BrinenexApplication.appHelper.getDayLocations().get(day)).size();
                    LocationWriter locationWriter = new LocationWriter();
                    Plan plan = (Plan) new DbHelper().queryById(Plan.class, planId);

                    for (int i = 0; i < selectedLocations.size(); i++) {
                        Location location =
                                LocationConverter.toLocation((LocationItem2) selectedLocations.get(i));

                        location.seqofday = seq + i;
                        location.whichday = day;
                        location.plan_id = planId;
                        location.useradd = 0;
                        location.id = id + i;
                        locationWriter.insertLocation(location, plan);
                        targetLocations.add(location);
                    }

                    ((List) BrinenexApplication.appHelper.getDayLocations().get(day)).addAll(targetLocations);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else if (requestCode == 1002
                    && data.hasExtra("location_result_is_checked")) {
                if (pendingPosition >= 0) {
                    boolean isChecked = data.getBooleanExtra(
                            "location_result_is_checked",
                            false);

                    LocationItem2 location =
                            (LocationItem2) themeDetail.locations.get(pendingPosition);

                    // State changes only when the returned check differs from the current
                    // selection, so a repeated result adds no duplicates and causes no extra
                    // refreshes.
                    if (isChecked && !selectedLocations.contains(location)) {
                        selectedLocations.add(location);
                        refreshAddResult();
                        locationAdapter.setChecked(pendingPosition, isChecked);
                        locationAdapter.notifyDataSetChanged();
                    } else if (!isChecked && selectedLocations.contains(location)) {
                        selectedLocations.remove(location);
                        refreshAddResult();
                        locationAdapter.setChecked(pendingPosition, isChecked);
                        locationAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared whether or not anything changed, so a later result cannot act on a stale
                // index.
                pendingPosition = -1;
            }
        }
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 把用户所选的地点加入行程
                case R.id.recommend_theme_add_result:
                    // The location picker opens only when at least one location is selected. It is
                    // created once and reused.
                    if (selectedLocations.size() > 0) {
                        if (locationPicker == null) {
                            locationPicker = new LocationPicker(ThemesDetailActivity.this, locationPickListener);
                        }
                        locationPicker.show();
                    }
                    break;
                // 加载失败时，重新加载数据
                case R.id.recommend_theme_detail_net_error_tip:
                    loadThemeData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The picker's click callback stores the clicked id in pendingPosition.
     */
    LocationPicker.LocationClickListener locationPickListener = new LocationPicker.LocationClickListener() {
        @Override
        public void onLocationClick(int id) {
            pendingPosition = id;
        }
    };

    /**
     * The tag holds the row's LocationItem2. Tapping toggles it: an item already selected is
     * removed, otherwise it is added. The adapter row is found with indexOf on
     * themeDetail.locations.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof LocationItem2 && themeDetail != null) {
                LocationItem2 location = (LocationItem2) tag;
                boolean isChecked = !selectedLocations.contains(location);
                updateSelectedLocation(location, isChecked);
                locationAdapter.setChecked(themeDetail.locations.indexOf(location), isChecked);
                locationAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The list position includes the header row, so one is subtracted to reach the adapter index,
     * as in itemClickListener.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LocationItem2 location = (LocationItem2) v.getTag();
            int position = listView.getPositionForView(v);
            selectedLocations.remove(location);
            refreshAddResult();
            locationAdapter.setChecked(position - 1, false);
            locationAdapter.notifyDataSetChanged();
        }
    };

    private PhotoViewPager.OnSingleTapListener photoTapListener = new PhotoViewPager.OnSingleTapListener() {
        @Override
        public void onSingleTap(boolean isTap, Object extras) {
            hidePhotoViewer();
        }
    };

	@Override
	public void finish() {
        if (fromFavorite) {
            setResult(102, null);
        }
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open photo viewer and stays on the screen. Only a second press
		// leaves.
		if (photoViewerShown) {
			hidePhotoViewer();
		} else {
            if (fromFavorite) {
                setResult(102, null);
            }
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption stops a pending detail request from delivering into a
		// destroyed activity, and the handle is cleared afterwards.
		if (requestHandle != null) {
			requestHandle.cancel(true);
			requestHandle = null;
		}
	}
	

}
