/*
 * Runs the app's main screen: a three-page pager (inspiration, destination, profile) switched by
 * bottom-bar icons or by swiping, a top-right popup menu for messages, settings, manual sync and
 * customer service, and a floating handle for starting a plan, an impression or a custom request.
 * onCreate builds the views first, then the fragments and pager, because initData relies on views
 * that initView looks up. It then registers on EventBus and, for a logged-in user, starts
 * background sync and notification polling, and schedules an update check whose HTTP result
 * returns in onSuccess. Page switches made from code go through updatePageShow, which records
 * mCurPageMode; that field drives the options menu and back navigation. Manual sync shares the
 * static SyncService.isSyncinng flag with its callbacks, and onDestroy clears several caches and
 * singletons and deletes downloaded files.
 */
package com.jalrarex.brinenex.moudles.home;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.framework.ShareSDK;

import com.avos.avoscloud.AVAnalytics;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.WeatherCache;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.listener.OnPagerCurrItem;
import com.jalrarex.brinenex.common.logic.IFragmentRequestCallback;
import com.jalrarex.brinenex.common.view.poicomment.PoiCommentPublishView;
import com.jalrarex.brinenex.common.view.viewpager.HomeViewPager;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.SyncConnectionManager;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.base.UpdateEntity;
import com.jalrarex.brinenex.model.service.NotificationService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.updateInfo.UpdateInfo;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.chat.utils.NotificationDataHelper;
import com.jalrarex.brinenex.moudles.common.adapter.home.HomePagerAdapter;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.destination.DestinationFragment;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.find.SearchActivity;
import com.jalrarex.brinenex.moudles.home.fragment.InspirationFragment;
import com.jalrarex.brinenex.moudles.home.fragment.MessageFragment;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.impression.view.InspirationHandleView;
import com.jalrarex.brinenex.moudles.location.LocationNearMoreActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.product.CustomerPresenter;
import com.jalrarex.brinenex.moudles.setting.SettingMenuActivity;
import com.jalrarex.brinenex.moudles.sync.SyncCallback;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.moudles.user.MessageActivity;
import com.jalrarex.brinenex.moudles.user.fragment.ProfileFragment;
import com.jalrarex.brinenex.receiver.DownloadBroadcastReceiver;
import com.jalrarex.brinenex.service.DownloadService;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Blur;
import com.jalrarex.brinenex.util.BuildUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.NotificationSettingHelper;
import com.jalrarex.brinenex.util.OrdersAcsUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.UpdateUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.cache.DiscoveryIndexCache;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.AcUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnPagerCurrItem so the inspiration and profile fragments can report the position of
 * their inner pager, which OnCurrItem forwards to the outer HomeViewPager.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, OnPagerCurrItem {

    private final String tag = HomeActivity.class.getSimpleName();
    /**
     * These page-mode constants are not pager indices; updatePageShow maps inspiration to page 0,
     * destination to page 1 and profile to page 2. The message, setting and search modes have no
     * page there.
     */
    public static final int INSPIRATION_PAGE_MODE = 0;
    public static final int PROFILE_PAGE_MODE = 1;
    public static final int MSG_PAGE_MODE = 2;
    public static final int SETTING_PAGE_MODE = 3;
    public static final int SEARCH_PAGE_MODE = 4;
    public static final int DESTINATION_PAGE_MODE = 5;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * POI_COMMENT_RESULT comes from createImpression.
     */
    private static final int POI_COMMENT_RESULT = 100;
    public static final int REQUEST_CODE_SETTING = 101;
    /**
     * Stays -1 until the first updatePageShow call in initData; updateMenuShow treats any
     * unmatched mode, -1 included, by hiding every menu item.
     */
    private int mCurPageMode = -1;
    /**
     * While this is false, onPrepareOptionsMenu clears and rebuilds the home menu on every call
     * instead of deferring to the base class.
     */
    private boolean mIsSearchMode = false;

    private ProfileFragment mProfileFragment = null;
    private DestinationFragment mDestinationFragment = null;
    private MessageFragment mMessageFragment = null;

    private InspirationFragment mInspirationFragment;
    /**
     * The order in which initData adds fragments here fixes their pager index, and updatePageShow
     * and onPageSelected both depend on that order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Time of the last back press that showed the exit hint; the starting value of -1 means the
     * first press on the inspiration page always shows the hint.
     */
    private long mLastBackPressed = -1;
    private CommonDialog mUpdateDialog;
    /**
     * Set once by checkNotifications during initData.
     */
    private boolean mHasUnreadNotifications;
    private PopupWindow mPopupWindow;
    private View mPopMenuView;
    private TextView txtNumber;
    private TextView txtMenuNumber;
    private TextView txtMenuSync;
    private PoiCommentPublishView publishView;
    private NotificationService mNotificationService = new NotificationService();
    /**
     * Handed back into CustomerPresenter.showDialog and replaced with what it returns, so later
     * taps on the customer-service item reuse that dialog.
     */
    private SlideUpMenuDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout has to come before initView, because every findViewById call there
        // resolves against it.
        setContentViewNoToolbar(R.layout.home_activity_layout);

        // initView must run before initData: initData sets the adapter on viewPager and
        // updatePageShow changes the bar icons, and both are looked up in initView.
        initView();
        initData();

        ShareSDK.initSDK(this);
        // The check prevents registering twice, which EventBus rejects; onDestroy unregisters with
        // the same check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The sync label in the popup menu is shown only when a user is logged in, which matches
        // startMenuSync, where sync runs only with a user.
        if (BrinenexApplication.getUser_2() != null) {
            startSync();
            // polls the user's notifications every LOAD_DURATION
            ServiceManager.startNotificationService(this);
            txtMenuSync.setVisibility(View.VISIBLE);
        } else {
            txtMenuSync.setVisibility(View.GONE);
        }

        checkStartChatPage();
        // Handles a launch intent that carries an event URL by opening the event comment page on
        // top of this screen.
        checkStartEventCommentPage();

        // 延迟检查更新版本
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForUpdate();
            }
        }, 3000);

        // Passing false shows the total unread count at startup; the new-message receiver passes
        // true to show the received count instead.
        showUnReadMessageCount(false);
    }

    /**
     * The task is queued on the application-wide task queue, and its parsed UpdateInfo comes back
     * through taskListener to onSuccess.
     */
    private void checkForUpdate() {
        HttpTask task = HttpTask.optTask(0, "httpGet", UpdateInfo.class, taskListener, "https://api.example/v1/android_update");
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        if (result != null && result instanceof UpdateInfo) {
            UpdateEntity entity = UpdateUtils.checkUpdate(this, (UpdateInfo) result);
            // The whole UpdateInfo is cached even when no update is needed, so other screens can
            // read it without a second request.
            BrinenexApplication.app.caches.put("UPDATE_INFO", result);
            if (entity.needUpdate || entity.needForceUpdate) {
                // A local receiver for DownloadService broadcasts is registered only when an
                // update is offered, so it is in place before the user starts the download from
                // the dialog.
                DownloadBroadcastReceiver receiver = new DownloadBroadcastReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(DownloadService.INTENT_ACTION));
            }
            if (entity.needForceUpdate) {
                mUpdateDialog = UpdateUtils.showForceUpdateDialog(this, entity.details, entity.url);
            } else if (entity.needUpdate) {
                mUpdateDialog = UpdateUtils.showUpdateDialog(this, entity.details, entity.url);
            }
            // Neither flag was set and no dialog was ever built, so nothing is shown.
            if (mUpdateDialog == null) return;
            // If this dialog is already visible, it is dismissed before show is called again.
            if (mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }
            mUpdateDialog.show();
        }
    }

    private void checkStartChatPage() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // check open the event comment page
    private void checkStartEventCommentPage() {
        // The comment page opens only when the launch intent carries a non-empty "find_event_url"
        // extra; the same value is forwarded to FindEventCommentActivity under the same key.
        String find_event_url = getIntent().getStringExtra("find_event_url");
        if (!StrUtils.isEmpty(find_event_url)) {
            // Posting to the main thread delays startActivity until onCreate has finished, so the
            // comment page opens on top of a fully built home screen.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent commentPage = new Intent(HomeActivity.this, FindEventCommentActivity.class);
                    commentPage.putExtra("find_event_url", find_event_url);
                    startActivity(commentPage);
                }
            });
        }
    }

    private View head;
    private HomeViewPager viewPager;
    private ImageView imgInspiration;
    private ImageView imgDestination;
    private ImageView imgUser;
    private ImageView imgMore;
    private View addIcon;

    /**
     * Looks up the bar, pager and popup-menu views and attaches this activity as their click
     * listener. The popup content view is inflated once here and reused by every popup that
     * showPopupWidnow creates.
     */
    private void initView() {
        head = findViewById(R.id.home_bar_group);
        mPopMenuView = LayoutInflater.from(this).inflate(R.layout.pop_home_menu, null);
        mPopMenuView.findViewById(R.id.menu_message).setOnClickListener(this);
        mPopMenuView.findViewById(R.id.menu_setting).setOnClickListener(this);
        mPopMenuView.findViewById(R.id.menu_sync).setOnClickListener(this);
        mPopMenuView.findViewById(R.id.menu_kf).setOnClickListener(this);
        txtMenuSync = (TextView) mPopMenuView.findViewById(R.id.menu_sync_state);
        txtMenuNumber = (TextView) mPopMenuView.findViewById(R.id.menu_message_number);
        txtNumber = (TextView) findViewById(R.id.home_bar_txt_menu);
        viewPager = (HomeViewPager) findViewById(R.id.content_frame);
        // initData later sets the limit to 4 on the same pager; with only three pages, every
        // fragment stays attached either way.
        viewPager.setOffscreenPageLimit(2);

        imgInspiration = (ImageView) findViewById(R.id.home_bar_inspiration);
        imgDestination = (ImageView) findViewById(R.id.home_bar_destination);
        imgUser = (ImageView) findViewById(R.id.home_bar_user);
        imgInspiration.setOnClickListener(this);
        imgDestination.setOnClickListener(this);
        imgUser.setOnClickListener(this);
        imgMore = (ImageView) findViewById(R.id.home_bar_menu);
        findViewById(R.id.home_bar_search).setOnClickListener(this);
        findViewById(R.id.home_bar_menu_group).setOnClickListener(this);
        publishView = (PoiCommentPublishView) findViewById(R.id.home_poi_comment_publish);

        // mHandleView has to be found before addIcon, because the add button is looked up inside
        // the handle view and not in the whole layout.
        mHandleView = (InspirationHandleView) findViewById(R.id.handle_view);
        mHandleView.setInsprirationHandleCallback(mHandleCallback);
        addIcon = mHandleView.findViewById(R.id.actions_edit_mask_layout);
        // 延迟展示底部“加号”按钮
        addIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                animShowAddIcon();
            }
        }, 500);
    }

    /**
     * Creates the pager fragments, wires their callbacks, and picks the starting page: inspiration
     * when the network is available, otherwise profile, which can show local data.
     */
    private void initData() {
        mInspirationFragment = new InspirationFragment();
        mInspirationFragment.setOnPagerCurrItem(this);
        mMessageFragment = new MessageFragment();
        mDestinationFragment = new DestinationFragment();
        mProfileFragment = ProfileFragment.createInstanceOfCurrentUser();
        mProfileFragment.setOnPagerCurrItem(this);
        mProfileFragment.setRequestCallback(new IFragmentRequestCallback() {
            @Override
            public void requestFullScreen() {
            }

            @Override
            public void cancelFullScreen() {
            }
        });

        // Pager indices follow this order: 0 is inspiration, 1 is destination and 2 is profile.
        fragments.add(mInspirationFragment);
        fragments.add(mDestinationFragment);
        fragments.add(mProfileFragment);
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // NetWork.isAvailable decides the first page; with no connection,
        // updatePageShow(PROFILE_PAGE_MODE) moves the pager to index 2.
        if (NetWork.isAvailable()) {
            updatePageShow(INSPIRATION_PAGE_MODE);
        } else {
            updatePageShow(PROFILE_PAGE_MODE);
        }

        // Runs last so that the unread flag reflects the current user once the pages are set up.
        checkNotifications();

    }

    /**
     * Switches to a page by mode without a scroll animation. It resets all bar icons, highlights
     * the chosen one, shows the handle view and brings back the add button. For example,
     * DESTINATION_PAGE_MODE (5) moves the pager to index 1 and highlights the destination icon.
     * Modes with no case here leave the pager where it is but are still stored in mCurPageMode.
     */
    private void updatePageShow(int state) {
        clearState();
        animShowAddIcon();
        // Calling setCurrentItem with a new index also fires onPageSelected, which repeats the
        // icon reset and highlight for that index.
        switch (state) {
            case INSPIRATION_PAGE_MODE:
                viewPager.setCurrentItem(0, false);
                imgInspiration.setImageResource(R.drawable.home_left_inspiration);
                mHandleView.setVisibility(View.VISIBLE);
                break;
            case PROFILE_PAGE_MODE:
                viewPager.setCurrentItem(2, false);
                imgUser.setImageResource(R.drawable.home_left_user);
                mHandleView.setVisibility(View.VISIBLE);
                break;
            case DESTINATION_PAGE_MODE:
                viewPager.setCurrentItem(1, false);
                imgDestination.setImageResource(R.drawable.home_left_destination);
                mHandleView.setVisibility(View.VISIBLE);
                break;
        }

        // Only this method writes mCurPageMode; swipes go through onPageSelected, which leaves it
        // unchanged, so back handling and the menu follow the last page chosen here.
        mCurPageMode = state;
        updateMenuShow();

    }

    /**
     * Puts all three bar icons in their unselected state, so exactly one is highlighted after the
     * caller sets the selected icon.
     */
    private void clearState() {
        imgInspiration.setImageResource(R.drawable.home_left_un_inspiration);
        imgDestination.setImageResource(R.drawable.home_left_un_destination);
        imgUser.setImageResource(R.drawable.home_left_un_user);
    }


    /**
     * Shows the same unread count on the bar badge and the popup-menu badge, or hides both when no
     * user is logged in or the count is zero or negative. For example, a count of 3 shows "3" on
     * both badges, and 0 hides them.
     */
    private void showUnReadMessageCount(boolean isReceive) {
        if (BrinenexApplication.getUser_2() != null) {
            int count;
            // A received-message call reads the running unread count; the startup call reads the
            // total unread count.
            if (isReceive) {
                count = BrinenexApplication.getUnReadMessageCount();
            } else {
                count = BrinenexApplication.getUnReadMessageTotalCount();
            }
            Logger.d("TAG", "count:" + count);
            if (count <= 0) {
                txtMenuNumber.setVisibility(View.GONE);
                txtNumber.setVisibility(View.GONE);
            } else {
                txtNumber.setVisibility(View.VISIBLE);
                txtMenuNumber.setVisibility(View.VISIBLE);
                txtNumber.setText(count + "");
                txtMenuNumber.setText(count + "");
            }
        } else {
            txtMenuNumber.setVisibility(View.GONE);
            txtNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to swipes and programmatic page changes. It updates the icons, restores the header on
     * pages 1 and 2, and tells HomeViewPager whether to intercept touches and which inner item the
     * current fragment shows.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            clearState();
            animShowAddIcon();
            switch (position) {
                case 0:
                    // Returning to inspiration resets its scroll to the top and hands the
                    // fragment's inner pager position to the outer pager.
                    mInspirationFragment.setScrollY(0);
                    viewPager.setCurrChildItem(mInspirationFragment.getPagerCurrItem());
                    viewPager.setIsInterceptTouchEvent(true);
                    imgInspiration.setImageResource(R.drawable.home_left_inspiration);
                    break;
                case 2:
                    ViewHelper.setTranslationY(head, 0);
                    viewPager.setCurrChildItem(mProfileFragment.getPagerCurrItem());
                    viewPager.setIsInterceptTouchEvent(true);
                    imgUser.setImageResource(R.drawable.home_left_user);
                    break;
                case 1:
                    ViewHelper.setTranslationY(head, 0);
                    // Only the destination page passes false; pages 0 and 2 pass true.
                    viewPager.setIsInterceptTouchEvent(false);
                    imgDestination.setImageResource(R.drawable.home_left_destination);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging away from page 0, a header translated upward (a negative Y) is
            // snapped back to 0, so other pages never open under a half-hidden bar.
            if (position == 0 && ViewHelper.getTranslationY(head) < 0) {
                ViewHelper.setTranslationY(head, 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the launch intent to AVAnalytics each time the activity becomes visible, not
        // only on first creation.
        AVAnalytics.trackAppOpened(getIntent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_kf:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // The popup is dismissed before the customer-service dialog opens, so both are
                // never on screen at once.
                dialog = CustomerPresenter.showDialog(dialog, this, null);
                break;
            case R.id.home_bar_inspiration:
                updatePageShow(INSPIRATION_PAGE_MODE);
                break;
            case R.id.home_bar_destination:
                updatePageShow(DESTINATION_PAGE_MODE);
                break;
            case R.id.home_bar_user:
                updatePageShow(PROFILE_PAGE_MODE);
                break;
            case R.id.home_bar_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.menu_message:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                txtMenuNumber.setVisibility(View.GONE);
                // Opening the message list resets the app-wide unread count to 0 and hides the
                // menu badge; the bar badge was already hidden when the popup was opened.
                BrinenexApplication.setUnReadMessageCount(0);
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.home_bar_menu_group:
                // Opening the menu hides the bar badge, and any popup still showing is dismissed
                // before a new one is created.
                txtNumber.setVisibility(View.GONE);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                showPopupWidnow(imgMore);
                break;
            case R.id.menu_setting:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                startActivity(new Intent(this, SettingMenuActivity.class));
                break;
            case R.id.menu_sync:
                MobclickAgent.onEvent(this, "manuallySync");
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // Manual sync needs a user; otherwise the login dialog is shown, and its success
                // callback starts the sync.
                if (BrinenexApplication.getUser_2() != null) {
                    startMenuSync();
                } else {
                    showLoginDialog();
                }
                break;
        }
    }

    /**
     * Builds a new focusable PopupWindow around the shared menu view on each call and anchors it
     * to the top-right corner of the window, just below the status bar.
     */
    public void showPopupWidnow(View v) {
        // The width is a fraction of the screen width: on a 1080-pixel-wide screen, 1080 / 2.5 =
        // 432 pixels. The height wraps the menu content.
        mPopupWindow = new PopupWindow(mPopMenuView, (int) (ViewUtils.getScreenWidth() / 2.5f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Both offsets use ViewUtils.getPixels(5f); the vertical offset also adds
        // getStatusBarHeight so the popup starts below the status bar.
        mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, ViewUtils.getPixels(5f), getStatusBarHeight() + ViewUtils.getPixels(5f));
    }

    /**
     * Only a successful login leads to an action: startMenuSync, which continues the sync the user
     * asked for before logging in.
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {

        @Override
        public void start(Object obj) {

        }

        @Override
        public void success(Object obj) {
            startMenuSync();
        }

        @Override
        public void cancel(Object obj) {

        }
    };

    /**
     * Creates the login dialog the first time and reuses it afterwards, showing it only if it is
     * not already visible.
     */
    private void showLoginDialog() {
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(this, mLoginCallBack, false);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    /**
     * Starts a manual sync unless one is already running or no user is logged in. The static
     * SyncService.isSyncinng flag is set before the request and cleared in the save-success, fail
     * and cancel callbacks, so a second tap during a sync does nothing.
     */
    private void startMenuSync() {
        if (!SyncService.isSyncinng && BrinenexApplication.getUser_2() != null) {
            SyncService.isSyncinng = true;
            showSyncing();
            txtMenuSync.setVisibility(View.VISIBLE);
            txtMenuSync.setText("正在同步...");
            SyncConnectionManager.syncLog(this, new SyncCallback() {

                @Override
                public void syncStart() {

                }

                @Override
                public void syncSaveDataSuccessed(boolean isChange) {
                    // The flag is cleared before the success UI is shown, so a new sync can start
                    // even while the delayed success notification is pending.
                    SyncService.isSyncinng = false;
                    showSyncSuccess();

                }

                @Override
                public void syncGetDataSuccessed() {

                }

                @Override
                public void syncFail() {
                    SyncService.isSyncinng = false;
                    showSyncFailed();
                }

                @Override
                public void syncCancel() {
                    SyncService.isSyncinng = false;
                    showSyncFailed();
                }
            });
        }
    }

    /**
     * Shows the "syncing" state as a system notification when both BuildUtil checks are false, and
     * as a short toast otherwise.
     */
    private void showSyncing() {
        if (!BuildUtil.checkIsMiui6(this) && !BuildUtil.checkIsLollipop()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_notify_syncing).setContentText(getString(R.string.sync_syncing)).setContentTitle(getString(R.string.app_name)).setWhen(System.currentTimeMillis()).setAutoCancel(true);
            builder.setTicker(getString(R.string.sync_syncing));
            Notification notification = builder.build();
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The syncing, success and failure notifications share the id MSG_NOTIFICATION_SYNC,
            // so each one replaces the previous one instead of stacking.
            nm.notify(MSG_NOTIFICATION_SYNC, notification);
        } else {
            Toast.makeText(this, getString(R.string.sync_syncing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports a finished sync. On the notification path, the notification and the menu label are
     * updated one second later on the main looper; on the toast path, both happen at once.
     */
    private void showSyncSuccess() {
        if (!BuildUtil.checkIsMiui6(this) && !BuildUtil.checkIsLollipop()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(HomeActivity.this).setSmallIcon(R.drawable.icon_notify_sync_success).setContentText(getString(R.string.sync_success)).setContentTitle(getString(R.string.app_name)).setWhen(System.currentTimeMillis()).setAutoCancel(true);
                    builder.setTicker(getString(R.string.sync_success));
                    Notification notification = builder.build();
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify(MSG_NOTIFICATION_SYNC, notification);
                    cancelNotification();
                    txtMenuSync.setText("已同步");
                }
            }, 1000);
        } else {
            txtMenuSync.setText("已同步");
            Toast.makeText(this, getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as showSyncSuccess, with the failure icon, the failure text and the failure menu
     * label.
     */
    private void showSyncFailed() {
        if (!BuildUtil.checkIsMiui6(this) && !BuildUtil.checkIsLollipop()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(HomeActivity.this).setSmallIcon(R.drawable.icon_notify_sync_failed).setContentText(getString(R.string.sync_failed)).setContentTitle(getString(R.string.app_name)).setWhen(System.currentTimeMillis()).setAutoCancel(true);
                    builder.setTicker(getString(R.string.sync_failed));
                    Notification notification = builder.build();
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify(MSG_NOTIFICATION_SYNC, notification);
                    cancelNotification();
                    txtMenuSync.setText("同步失败");
                }
            }, 1000);
        } else {
            txtMenuSync.setText("同步失败");
            Toast.makeText(this, getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes whatever sync notification is showing under the shared MSG_NOTIFICATION_SYNC id.
     */
    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(MSG_NOTIFICATION_SYNC);
    }

    private MenuItem mSearchMenu;
    private MenuItem mNearByMenu;
    private MenuItem mReadAllMenu;
    private MenuItem mMineMessage;

    /**
     * Rebuilds the home menu on each prepare call and caches its four items so updateMenuShow can
     * switch their visibility whenever the page mode changes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!mIsSearchMode) {
            // The menu is cleared before inflating, so repeated prepare calls do not add duplicate
            // items.
            menu.clear();
            getMenuInflater().inflate(R.menu.home_find_menu, menu);
            mSearchMenu = menu.findItem(R.id.home_find_search_menu);
            mNearByMenu = menu.findItem(R.id.home_find_near_menu);
            mReadAllMenu = menu.findItem(R.id.home_find_readall_menu);
            mMineMessage = menu.findItem(R.id.home_find_mine_message);
            updateMenuShow();
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets which of the four menu items are visible for mCurPageMode: inspiration shows search and
     * nearby, profile shows the message entry, message mode shows read-all, and any other mode
     * hides all four.
     */
    private void updateMenuShow() {
        // A null mSearchMenu means onPrepareOptionsMenu has not run yet; the other three items are
        // assigned at the same time, so this one check covers all four.
        if (mSearchMenu == null) return;
        switch (mCurPageMode) {
            case MSG_PAGE_MODE:
                mSearchMenu.setVisible(false);
                mNearByMenu.setVisible(false);
                mReadAllMenu.setVisible(true);
                mMineMessage.setVisible(false);
                break;
            case INSPIRATION_PAGE_MODE:
                mSearchMenu.setVisible(true);
                mNearByMenu.setVisible(true);
                mReadAllMenu.setVisible(false);
                mMineMessage.setVisible(false);
                break;
            case PROFILE_PAGE_MODE:
                mSearchMenu.setVisible(false);
                mNearByMenu.setVisible(false);
                mReadAllMenu.setVisible(false);
                mMineMessage.setVisible(true);
                break;
            default:
                mSearchMenu.setVisible(false);
                mNearByMenu.setVisible(false);
                mReadAllMenu.setVisible(false);
                mMineMessage.setVisible(false);
                break;
        }
    }

    /**
     * Reads the platform's "status_bar_height" dimension in pixels; if that resource cannot be
     * resolved, the id is 0 and the method returns 0, so the popup sits at the very top.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sets mHasUnreadNotifications when NotificationService returns an unread record for the
     * current user; the chat check runs only when no such record is found.
     */
    private void checkNotifications() {
        mHasUnreadNotifications = mNotificationService.getNotificationUnRead(BrinenexApplication.getUser_2()) != null;
        if (!mHasUnreadNotifications) {
            mHasUnreadNotifications = hasChatUnReadMsgCount();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After settings returns with no logged-in user, the profile fragment is told to log out.
        // A written impression is shown in the publish view, and the profile page opens on its
        // second tab (index 1).
        switch (requestCode) {
            case REQUEST_CODE_SETTING:
                if (BrinenexApplication.getUser_2() == null) {
                    if (mProfileFragment != null) {
                        mProfileFragment.onUserLogout();
                    }
                }
                break;
            case POI_COMMENT_RESULT:
                if (data != null) {
                    if (data.getBooleanExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT_RESULT, false)) {

                        PoiComment poiComment = data.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
                        publishView.setPoiComment(poiComment);
                        publishView.show();
                        updatePageShow(PROFILE_PAGE_MODE);
                        EventBus.getDefault().post(new EventBusModel.SwitchProfileTabEvent(1));

                    }
                }
                break;
        }
        // This branch runs only for RESULT_OK; the POI comment case above checks its own boolean
        // extra instead of the result code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // ADD_PLAN_OK, from createNewPlan, opens the detail page of the plan PlanService
                // reports as the last one.
                case ADD_PLAN_OK:
                    Plan newPlan = new PlanService().getLastPlan();
                    // 创建/编辑新行程时，最后修改的一定是本次新行程
                    if (newPlan != null) {
                        Intent intent = new Intent(this, PlanDetailActivity.class);
                        intent.putExtra("plan_id", newPlan.id);
                        intent.putExtra("plan_entity", newPlan);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        BrinenexApplication.mPlanCache.resetCache();
        startSync();
        // A failure while closing those screens is logged and does not stop the rest of onResume.
        try {
            AcUtils.finishClose();
            OrdersAcsUtil.finish();
        } catch (Exception e) {
            Logger.e("EMChatManager,activityResumed", e.toString());
        }
        NotificationDataHelper.resetData();
        MobclickAgent.onResume(this);
        // isFirst turns false 1.5 seconds after resume, and only then can animHideAddIcon hide the
        // add button.
        addIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFirst = false;
            }
        }, 1500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Logger.d(tag, "onDestroy");
        ConnectionManager.cancel(this);
        stopSync();
        BrinenexApplication.getMapLocationManager().destory();
        removeDownloadedFiles();
        WeatherCache.clearAll();
        ImageUploader.getInstance().destroy();
        DiscoveryIndexCache.clearAll();
        Blur.getInstance().destroy();
        ImageUtil.destroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Deletes the entries directly inside TravelApp/Download on external storage. File.delete
     * removes only files and empty folders, so a non-empty subfolder stays in place.
     */
    private void removeDownloadedFiles() {
        Logger.d(tag, "removeDownloadedFiles: clear download dirs");
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory == null) return;
        File downloadDir = new File(externalStorageDirectory.getAbsolutePath() + File.separator + "TravelApp" + File.separator + "Download");
        if (downloadDir.isDirectory()) {
            File[] files = downloadDir.listFiles();
            // listFiles returns null on an I/O error, and nothing is deleted then.
            if (files == null) {
                return;
            }
            Logger.d(tag, "initOther | " + files.length + "files");
            for (File file : files) {
                file.delete();
            }
        }
    }

    private boolean hasChatUnReadMsgCount() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (mProfileFragment.onBackPressed()) {
            return;
        }
        if (mInspirationFragment.onBackPressed()) {
            return;
        }
        // mCurPageMode changes only through updatePageShow, so this test follows the last page
        // chosen by tab or code, not by swiping.
        if (mCurPageMode != INSPIRATION_PAGE_MODE) {
            updatePageShow(INSPIRATION_PAGE_MODE);
        } else {
            long now = System.currentTimeMillis();
            if (now - mLastBackPressed > 5 * 1000) {
                mLastBackPressed = now;
                com.jalrarex.brinenex.util.Toast.show("再按一次退出");
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Background sync runs only for a logged-in user; onCreate and onResume both call this method.
     */
    private void startSync() {
        if (BrinenexApplication.getUser_2() != null) {
            ServiceManager.startSyncService(this);
        }
    }

    private void stopSync() {
        Intent syncIntent = new Intent(this, SyncService.class);
    }

    @Override
    public void OnCurrItem(int currItem) {
        viewPager.setCurrChildItem(currItem);
    }

    // Guards against overlapping show/hide animations of the "add" button
    boolean isHide = false;
    /**
     * Stays true until 1.5 seconds after onResume, so the add button cannot be hidden during that
     * first interval.
     */
    boolean isFirst = true;

    /**
     * Fades the add button in over 200 ms if it is hidden and no fade is running. isHide is set
     * for the whole fade and cleared by a 200 ms delayed post, so calls made during the fade do
     * nothing.
     */
    public void animShowAddIcon() {
        if (!isHide && addIcon.getVisibility() == View.GONE) {
            isHide = true;
            addIcon.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(addIcon, "alpha", new float[]{0f, 1f});
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(200);
            animator.start();
            addIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isHide = false;
                }
            }, 200);
        }
    }

    /**
     * Fades the add button out over 200 ms, but only after the first resume interval, when no fade
     * is running and the button is visible. The view becomes GONE 210 ms later, after the fade has
     * finished, which lets animShowAddIcon fade it in again.
     */
    public void animHideAddIcon() {
        if (!isFirst && !isHide && addIcon.getVisibility() == View.VISIBLE) {
            isHide = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(addIcon, "alpha", new float[]{1f, 0f});
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(200);
            animator.start();
            addIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isHide = false;
                    addIcon.setVisibility(View.GONE);
                }
            }, 210);
        }
    }

    /**
     * On a new chat message, updates the app-wide unread count and shows it on both badges. It
     * then posts a chat notification for the intent's "msgid" if private-message reminders are
     * turned on, and logs any failure of that step.
     */
    private BroadcastReceiver mNewMessageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BrinenexApplication.setUnReadMessageCount();
            showUnReadMessageCount(true);
            if (intent != null) {
                if (new NotificationSettingHelper(BrinenexApplication.getContext()).getPrivateMsgRemind()) {
                    try {
                        String msgId = intent.getStringExtra("msgid");
                        NotificationDataHelper.sendChatNotification(context, msgId);
                    } catch (Exception e) {
                        Logger.e("homo_activity_receive_hx_msg", e.toString());
                    }
                }
            }
        }
    };

    /**
     * Notification id used for every sync notification, so success or failure replaces the
     * "syncing" notification.
     */
    private static final int MSG_NOTIFICATION_SYNC = 100000;
    private BroadcastReceiver mCmdMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                intent.hasExtra("message");
            }
        }
    };

    private InspirationHandleView mHandleView;

    /**
     * Each handle action opens its screen and then collapses the handle view.
     */
    private InspirationHandleView.InsprirationHandleCallback mHandleCallback = new InspirationHandleView.InsprirationHandleCallback() {
        @Override
        public void custom() {
            startActivity(new Intent(HomeActivity.this, SubmitRequirementActivity.class));
            mHandleView.collapse(true);
        }

        @Override
        public void creatPlan() {
            createNewPlan();
            mHandleView.collapse(true);
        }

        @Override
        public void writeImpression() {
            createImpression();
            mHandleView.collapse(true);
        }
    };

    /**
     * Opens the impression editor in write mode; the result comes back under POI_COMMENT_RESULT
     * and is shown on the profile page.
     */
    public void createImpression() {
        Intent intent = new Intent(this, PoiCommentEditActivity.class);
        intent.putExtra(PoiCommentEditActivity.EXTRA_POI_WRITE_IMPRESSION, true);
        startActivityForResult(intent, POI_COMMENT_RESULT);
    }

    /**
     * Confirm action of the read-all dialog: marks every message as read through mMessageFragment,
     * if it exists.
     */
    private CommonDialog.OnClickListener mConfirmListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object data) {
            if (mMessageFragment != null) {
                mMessageFragment.readAll();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home_find_mine_message:
                startActivity(new Intent(HomeActivity.this, MessageActivity.class));
                return true;
            case R.id.home_find_near_menu:
                startActivity(new Intent(HomeActivity.this, LocationNearMoreActivity.class));
                return true;
            case R.id.home_find_readall_menu:
                // The read-all confirmation dialog is built once with its tip and confirm
                // listener, then shown again on later taps.
                if (mAlertDialog == null) {
                    mAlertDialog = new CommonDialog(HomeActivity.this);
                    mAlertDialog.setHasTitleBar(false).setTip("将所有消息标记为已读？").setConfirmButtonClickListener(mConfirmListener);
                }
                mAlertDialog.show();
                return true;
            case R.id.home_find_search_menu:
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private CommonDialog mAlertDialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.CreateScheduleEvent e) {
        EventBus.getDefault().post(new EventBusModel.SwitchProfileTabEvent(0));
        updatePageShow(PROFILE_PAGE_MODE);
    }

}
