/*
 * Application subclass that, only in the app's main process, sets up crash handling, analytics,
 * push, the local database, the stored user, chat and the sync handler registry, then serves the
 * rest of the app through static helpers. Static state is shared by all helpers: mContext is set
 * in onCreate and backs getContext and the single SharedPreferences file named APP_NAME, and
 * mCurUser is loaded lazily from the User table; several preference keys get that user's
 * main_account appended. A main-thread Handler merges repeated local broadcasts and delays sync
 * starts. Lifecycle callbacks track started activities, so the login-record reply can show a fund
 * dialog on the most recent one.
 */
package com.jalrarex.brinenex.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.wildfirechat.push.PushService;
import cn.wildfirechat.remote.ChatManager;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVOnlineConfigureListener;
import com.avos.avoscloud.AVUncaughtExceptionHandler;
import com.brinenex.chatuikit.EventBusEvent;
import com.brinenex.chatuikit.IMConfig;
import com.brinenex.chatuikit.WfcUIKit;
import com.brinenex.chatuikit.conversation.message.viewholder.MessageViewHolderManager;
import com.brinenex.chatuikit.custom.CfbMessageContent;
import com.brinenex.chatuikit.custom.CfbMessageContentViewHolder;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.logic.factory.SyncTaskTypeFactory;
import com.jalrarex.brinenex.common.logic.impl.JournalCoverSyncTaskHandler;
import com.jalrarex.brinenex.common.logic.impl.MemoSyncTaskHandler;
import com.jalrarex.brinenex.common.logic.impl.PoiCommentSyncTaskHandler;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.db.DBManager;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.NotificationService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.chat.DemoHXSDKHelper;
import com.jalrarex.brinenex.moudles.chat.applib.controller.HXSDKHelper;
import com.jalrarex.brinenex.moudles.custom.view.HomeRecommendAdapter;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.moudles.welcome.WelcomeActivity;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.task.AlarmTimeTask;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.task.NotificationSettingTask;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseApplication;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.BaseTaskListener;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.NetWorkReceiver;
import com.jalrarex.common.base.TaskListener;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.SourceConfig;
import com.jalrarex.pushservice.common.PushConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrinenexApplication extends BaseApplication {
    /**
     * Also the name of the SharedPreferences file that every save/get helper below reads and
     * writes.
     */
    public static final String APP_NAME = "brinenex";

    /**
     * Message codes handled by the main thread handler
     */
    private final static int NORMAL_BROADCAST_CODE = 201;
    /**
     * Handled by InnerHandler as a request to start the sync service; sendSyncMessageDelayed
     * removes any pending one first, so at most one is queued.
     */
    private final static int SYNC_CODE = 202;

    /**
     * Set only in onCreate in the main process; getContext, prefs() and every helper built on them
     * need it set first.
     */
    private static Context mContext;
    private final String tag = BrinenexApplication.class.getSimpleName();

    public static final String POI_UPDATE = "poi_update";
    private static final String APP_IS_FIRST_USED = "app_is_first_used";
    private static final String CURRENT_REVISION = "current_revision";
    public static final String TOP_PLAN_ID = "top_plan_id";
    private static final String POI_LATITUDE = "poi_latitude";
    private static final String POI_LONGITUDE = "poi_longitude";
    private static final String POI_IMPRESS = "poi_impress";
    private static final String USER_UNREAD_PLAN_SET = "user_unread_plan_set";
    private static final String JOURNAL_HAS_READ = "journal_has_read";
    /**
     * Assigned in the static block below, because the value is built from the class name.
     */
    private static final String KEY_GETUI_CLIENT_ID;
    public static String WX_APP_ID;

    public static float imageScale = (float) 1.0;

    /**
     * Cached current user. Loaded from the first row of the User table when null, and its
     * main_account is appended to the per-user preference keys.
     */
    private static User mCurUser; // current user

    public static final String ORDER_MASK = "order_mask";
    public static final String HAS_FUND = "has_fund";
    public static final String JOURNAL_EDIT_FUND_MASK = "journal_edit_fund_mask";
    public static final String REMIND_FOLLOW = "remind_follow";

    public static PlanCache mPlanCache = new PlanCache();

    public static AMapLocation locaiton;

    /**
     * Refreshed by each isFirstUsed call from the stored flag.
     */
    private static Boolean mIsFirstUsed = true;

    public static final String UN_READ_MESSAGE = "un_read_message";

    /**
     * Created on the first getMapLocationManager call and reused afterwards.
     */
    private static MapLocationManager mLocationManager = null;

    public static final int TIMELINE_SUPPORTED_VERSION = 553779201;

    public static final String
            HTTP_SECRET = "YOUR_HTTP_SECRET";

    static {
        // The key is built from the fully qualified class name, giving
        // "com.jalrarex.brinenex.app.BrinenexApplication_getui_cid". Renaming or moving this class
        // changes the key and loses the stored client id.
        KEY_GETUI_CLIENT_ID = BrinenexApplication.class.getName() + "_getui_cid";
    }

    //----------------- new environment method and property ---------------

    private static final String USER_OBJECT = "user_object";
    /**
     * Both history keys hold a JSON array of strings, newest first.
     */
    private static final String SEARCH_HISTORY = "search_history";
    private static final String SEARCH_DESTINATION_HISTORY = "search_destination_history";

    /**
     * The no-argument Handler constructor binds to the looper of the thread that first loads this
     * class, which is the main thread when the system creates the application. So broadcasts and
     * sync starts always run there.
     */
    private static final Handler mMainThreadHandler = new InnerHandler();

    /**
     * Static so the handler holds no reference to the application instance; it reaches the context
     * through getContext instead.
     */
    private static class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NORMAL_BROADCAST_CODE) {
                // msg.obj is the action string given to the send methods, and the intent carries
                // that action and nothing else.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(msg.obj.toString()));
            } else if (msg.what == SYNC_CODE) {
                ServiceManager.startSyncService(getContext());
            }
        }
    }

    private NetWorkReceiver receiver;

    /**
     * Both methods do nothing, so any MemoryTrimmable handed to this registry is never asked to
     * trim.
     */
    private MemoryTrimmableRegistry mMemoryTrimmableRegistry = new MemoryTrimmableRegistry() {
        @Override
        public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        }

        @Override
        public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        }
    };

    @Override
    public void onCreate() {
        // Only initialize in the main process
        if (!getPackageName().equals(AndroidPlatformUtil.getProcessName(this))) {
            return;
        }

        super.onCreate();

        Logger.IS_OPEN = true;

        mContext = this;
        // The isRegistered guard keeps this instance from being registered twice; onEvent below is
        // its subscriber method.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        MyUncaughtExceptionHandler handler = new MyUncaughtExceptionHandler(this);
        handler.enableCrashHanlder(true);
        // Replaces the thread default handler for the whole process, so any uncaught exception
        // goes to MyUncaughtExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(handler);

        AVOSCloud.initialize(this, "YOUR_AVOS_APP_ID", "YOUR_AVOS_APP_KEY");
        AVAnalytics.enableCrashReport(this, true);
        AVAnalytics.setAnalyticsEnabled(false);
        // 600 * 1000 = 600000 ms, so a return within ten minutes continues the same analytics
        // session.
        AVAnalytics.setSessionContinueMillis(600 * 1000);
        AVAnalytics.setAppChannel(SourceConfig.getSourceName(this));
        // The listener stores the update-check parameter into preferences when online config data
        // arrives.
        AVAnalytics.setOnlineConfigureListener(mAvOnlineConfigureListener);
        // Unregistered in onTerminate; the callbacks feed mActivitys and trigger the login-record
        // request.
        registerActivityLifecycleCallbacks(callbacks);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.updateOnlineConfig(this, "YOUR_UMENG_APP_KEY", SourceConfig.getSourceName(this));
        // Runs before the installation save below, because init() calls initUser, which loads
        // mCurUser from the database; the branch at 205 then sees the stored user.
        init();
        PushConfig.init(this, new PushCallBackImpl());
        try {
            // With a stored user, the installation record is tagged with that user's main_account
            // before saving. A failure is only logged, so startup goes on.
            if (mCurUser == null) {
                AVInstallation.getCurrentInstallation().saveInBackground();
            } else {
                AVInstallation.getCurrentInstallation().put("user_id", mCurUser.main_account);
                AVInstallation.getCurrentInstallation().saveInBackground();
            }
        } catch (Exception e) {
            Logger.e("AVInstallation_save_user", "AV_installation_save_user_failed");
        }
        initForDebug();

        // Listen for network connectivity changes
        receiver = new NetWorkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(receiver, filter);

        Toast.init(this);

        DailyCache cache = new DailyCache();
        cache.init(this);

        // Kept in the inherited caches map under the key "dailyCache", where other code looks it
        // up.
        caches.put("dailyCache", cache);

        // Chat setup comes last, after the user and push are in place.
        initIM();
    }

    /**
     * The custom message content class and its view holder are registered together, so messages of
     * that type can be decoded and also shown in a conversation.
     */
    private void initIM() {
        WfcUIKit wfcUIKit = new WfcUIKit();
        wfcUIKit.init(this);

        ChatManager.Instance().registerMessageContent(CfbMessageContent.class);

        MessageViewHolderManager.getInstance().registerMessageViewHolder(CfbMessageContentViewHolder.class);

        setupWFCDirs();
    }

    /**
     * Each chat save directory that does not yet exist is created together with its missing
     * parents; existing ones are left as they are.
     */
    private void setupWFCDirs() {
        File saveDir = new File(IMConfig.AUDIO_SAVE_DIR);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        saveDir = new File(IMConfig.AUDIO_SAVE_DIR);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        saveDir = new File(IMConfig.FILE_SAVE_DIR);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        saveDir = new File(IMConfig.PHOTO_SAVE_DIR);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }

    /**
     * The framework does not call onTerminate on real devices, so this unregistration only runs in
     * emulated environments.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void init() {
        super.init();
        ViewUtils.init();
        MainContext.initial();
        Toast.init(this);
        if (isFirstUsed()) {
            initDataBase();
            AlarmTimeTask.setAlarmTime(this);
        }
        initUser();
        ImageUploader.init();

        // Sync handler types 1, 2 and 3 are registered at every start; the uploads they handle
        // wait for Wi-Fi on their own.
        initSyncTaskTypeFactory();
    }

    /**
     * Runs before onCreate and has no process check, so the push service is attached in every
     * process of the app, not only the main one.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PushService.attachApplication(this);
    }

    private void initDataBase() {
        copyDataBase();
    }

    /**
     * The work is left to DBManager.openDatabase; the database is closed again right away so no
     * handle stays open.
     */
    private void copyDataBase() {
        DBManager dBManager = new DBManager(this);
        dBManager.openDatabase();
        dBManager.closeDatabase();
    }

    /**
     * Initialization of the user
     */
    private void initUser() {
        if (mCurUser == null) {
            DBHelper<User> userDBHelper = new DBHelper<User>();
            List<User> list = userDBHelper.queryForAll(User.class);
            if (list.size() > 0) mCurUser = list.get(0);
        }
        if (mCurUser != null) {
            String geTuiClientId = getGeTuiClientId();
            if (!TextUtils.isEmpty(geTuiClientId)) {
                UserConnectionManager.bindGeTuiCid(this, mCurUser.auth_token, geTuiClientId);
            }
            ServiceManager.startNotificationService(this);
        }
        initHxUser();
    }

    /**
     * getter and setter of current user. (Named getUser_2: a static getUser_2() would clash with
     * Context.getUser().)
     */
    public static User getUser_2() {
        if (mCurUser != null) {
            return mCurUser;
        }
        DBHelper<User> userDBHelper = new DBHelper<User>();
        List<User> list = userDBHelper.queryForAll(User.class);
        if (list.size() > 0) mCurUser = list.get(0);
        return mCurUser;
    }

    /**
     * Changes only the in-memory cache; nothing is written to the database. Per-user preference
     * keys follow the new user's main_account from then on.
     */
    public static void setUser(User curUser) {
        mCurUser = curUser;
    }

    /**
     * The current user when it holds an auth token, else null.
     */
    public static User getAuthUser() {
        // A stored user with an empty auth_token counts as not logged in here, for example after a
        // logout that kept the row.
        User user = getUser_2();
        return user != null && !TextUtils.isEmpty(user.auth_token) ? user : null;
    }

    // Preferences of the app, in the file named APP_NAME.
    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return getContext().getSharedPreferences(APP_NAME, MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after a save sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void save(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void save(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void save(String key, Set<String> value) {
        // A copy is stored so later changes to the caller's set do not touch the cached value;
        // passing null removes the key.
        prefs().edit().putStringSet(key, value == null ? null : new HashSet<String>(value)).apply();
    }

    /**
     * null when the key has no value.
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    /**
     * A copy that may be changed, or null when the key has no value.
     */
    public static Set<String> getSet(String key) {
        Set<String> set = prefs().getStringSet(key, null);
        // Copied because the set returned by SharedPreferences must not be modified; callers such
        // as addUserUnReadPlan change the copy and save it back.
        return set == null ? null : new HashSet<String>(set);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Errors are caught and logged so a chat SDK failure cannot stop application startup.
     * NotificationSettingTask is only set up when a user is stored.
     */
    private void initHxUser() {
        try {
            DemoHXSDKHelper hxsdkHelper = new DemoHXSDKHelper();
            boolean initResult = hxsdkHelper.onInit(this);
            if (mCurUser != null) {
                if (initResult) {
                    HXSDKHelper.getInstance().isLogined();
                }
                NotificationSettingTask.init(mContext);
            }
        } catch (Exception e) {
            Logger.e("hxInit", e.toString());
        }
    }

    /**
     * Adds the chat count and the notification service's unread count; with no user the total is
     * 0.
     */
    public static int getUnReadMessageTotalCount() {
        int totalCount = 0;
        if (getUser_2() != null) {
            int chatUnReadMsgCount = getUnReadChatMessageCount();
            int nomalUnReadMsgCount = new NotificationService().getNotificationUnReadCount(getUser_2());
            totalCount = chatUnReadMsgCount +nomalUnReadMsgCount;
        }
        return totalCount;
    }

    /**
     * add the unread message count
     */
    public static void setUnReadMessageCount() {
        // Reads the stored counter and writes it back plus one; for example 4 becomes 5. A missing
        // key counts as 0, so the first call stores 1.
        Logger.d("TAG", "number:" + (getUnReadMessageCount()+1));
        save(UN_READ_MESSAGE, getUnReadMessageCount() + 1);
    }

    /**
     * get the unread message count
     */
    public static int getUnReadMessageCount() {
        Logger.d("TAG", "getNumber:" + getInt(UN_READ_MESSAGE, 0));
        return getInt(UN_READ_MESSAGE, 0);
    }

    /**
     * set the unread message count
     */
    public static void setUnReadMessageCount(int count) {
        save(UN_READ_MESSAGE, count);
    }

    public static int getUnReadChatMessageCount() {
        int chatUnReadMsgCount = 0;
        try {
            HXSDKHelper.getInstance().isLogined();
        } catch (Exception e) {
            Logger.e("getChatUnReadMsgCount", e.toString());
        }
        return chatUnReadMsgCount;
    }

    /**
     * Created on the first call and returned on every call after that.
     */
    public static MapLocationManager getMapLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = new MapLocationManager(getContext());
        }
        return mLocationManager;
    }

    /**
     * Registers the handlers for each sync task type
     */
    private void initSyncTaskTypeFactory() {
        // Sync tasks of type 1, 2 or 3 are handled by the memo, POI comment and journal cover
        // handlers; a task with any other type number has no handler registered here.
        SyncTaskTypeFactory.register(1, MemoSyncTaskHandler.class);
        SyncTaskTypeFactory.register(2, PoiCommentSyncTaskHandler.class);
        SyncTaskTypeFactory.register(3, JournalCoverSyncTaskHandler.class);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Activities that are started and not yet stopped, in start order, with WelcomeActivity left
     * out; the last element is the most recently started one.
     */
    private List<Activity> mActivitys = new ArrayList<Activity>();

    Application.ActivityLifecycleCallbacks callbacks = new android.app.Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // An empty list means no tracked activity is visible, so this start brings the app to
            // the foreground. With a stored user and a BaseActivity, a login-record request (task
            // id 100) is queued through app.addTask.
            if (mActivitys.size() <= 0) {
                if (getUser_2() != null) {
                    if (activity instanceof BaseActivity) {
                        HttpTask task = HttpTask.optTask(100, "httpGet", String.class, taskListener,
                                HttpClient.HOST_URL + "/v2/users/login_record");
                        app.addTask(task);
                    }
                }
            }
            // Leaving out the welcome screen means the activity opened after it still finds the
            // list empty and sends the login record. It also keeps the fund dialog off the welcome
            // screen.
            if (!(activity instanceof WelcomeActivity)) {
                mActivitys.add(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When A starts B, B starts before A stops, so the list briefly holds both; it is
            // empty only once every tracked activity has stopped.
            mActivitys.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }    };

    /**
     * Receives the login-record reply; onComplate sends it to onSuccess or onFail depending on
     * whether an exception came back.
     */
    TaskListener taskListener = new BaseTaskListener() {
        @Override
        public void onComplate(BaseTask task, Exception e, Object result) {
            if (e == null) {
                onSuccess(task, result);
            } else {
                onFail(task, e);
            }
        }

        @Override
        public void onSuccess(BaseTask task, Object result) {
            super.onSuccess(task, result);
            try {
                JSONObject jsonObject = new JSONObject(result.toString());

                // The dialog needs status "ok", both amount and reason, and a BaseActivity as the
                // last tracked activity. For example {"status":"ok","amount":5,"reason":"r"} saves
                // HAS_FUND as true and shows "r" with 5.0. A reply that does not parse as JSON is
                // only printed.
                if (jsonObject.optString("status").equals("ok") &&
                        jsonObject.has("amount") && jsonObject.has("reason") &&
                        mActivitys != null && mActivitys.size() > 0 &&
                        mActivitys.get(mActivitys.size() - 1) instanceof BaseActivity) {
                    save(HAS_FUND, true);
                    ((BaseActivity) mActivitys.get(mActivitys.size() - 1)).
                            showFundDialog(jsonObject.optString("reason"), jsonObject.optDouble("amount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(BaseTask task, Exception e) {
            super.onFail(task, e);
        }
    };

    /**
     * Any pending message for the same action is removed and a new one posted 300 ms later, so
     * calls 100 ms apart send a single broadcast 300 ms after the last one. Pending messages are
     * matched by object identity, so equal actions merge only when they are the same String
     * instance, as string constants are.
     */
    public static void sendUpdateViewLocalBroadcastDelayed(String action) {
        Logger.w("sendUpdateViewLocalBroadcast", "Delayed: " + action);
        if (!TextUtils.isEmpty(action)) {
            mMainThreadHandler.removeMessages(NORMAL_BROADCAST_CODE, action);
            mMainThreadHandler.sendMessageDelayed(
                    mMainThreadHandler.obtainMessage(NORMAL_BROADCAST_CODE, action), 300);
        }
    }

    /**
     * Cancels a pending delayed broadcast for this action and queues one now. It still runs
     * through the handler's message queue, so it is not delivered within this call.
     */
    public static void sendUpdateViewLocalBroadcastImmediately(String action) {
        Logger.w("sendUpdateViewLocalBroadcast", "Immediately: " + action);
        if (!TextUtils.isEmpty(action)) {
            mMainThreadHandler.removeMessages(NORMAL_BROADCAST_CODE, action);
            mMainThreadHandler.obtainMessage(NORMAL_BROADCAST_CODE, action).sendToTarget();
        }
    }

    /**
     * The mobile check comes first: on mobile data each call restarts a 60000 ms (one minute)
     * timer, so repeated calls keep pushing the sync back. On Wi-Fi the service starts at once
     * unless it is already running. When neither check passes, nothing happens.
     */
    public static void sendSyncMessageDelayed() {
        if (NetWork.isMobileAvailable()) {
            mMainThreadHandler.removeMessages(SYNC_CODE);
            mMainThreadHandler.sendEmptyMessageDelayed(SYNC_CODE, 60000);
        } else if (NetWork.isWifiAvailable()) {
            if (!isSyncServiceRunning()) {
                ServiceManager.startSyncService(getContext());
            }
        }
    }

    /**
     * The flag defaults to true and is saved as false as soon as it is read as true, so only the
     * first call after install returns true. init() makes that call, so every later caller sees
     * false.
     */
    public static Boolean isFirstUsed() {
        mIsFirstUsed = getBoolean(APP_IS_FIRST_USED, true);
        if (mIsFirstUsed) {
            save(APP_IS_FIRST_USED, !mIsFirstUsed);
        }
        return mIsFirstUsed;
    }

    /**
     * Returns false when mContext is not set, when the process is not in the foreground, or when
     * there is no running task. Otherwise it compares the top activity's package with this app's
     * package, ignoring case.
     */
    public static boolean isAppInForeGround() {
        if (mContext != null) {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
            // Since Android 5 the list holds the app's own tasks even in the background, so the
            // process must be in the foreground too.
            ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(state);
            if (state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
            List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
            if (taskInfos.isEmpty()) {
                return false;
            }
            return taskInfos.get(0).topActivity.getPackageName().equalsIgnoreCase(mContext.getPackageName());
        }
        return false;
    }

    /**
     * Looks through every running service, since the limit is Integer.MAX_VALUE, and matches
     * SyncService by its fully qualified class name; it returns false when mContext is not set.
     */
    public static boolean isSyncServiceRunning() {
        if (mContext != null) {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (SyncService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the "android_config_check_update" online parameter into preferences under the same
     * key, with "" as the default. Errors are only logged.
     */
    private AVOnlineConfigureListener mAvOnlineConfigureListener = new AVOnlineConfigureListener() {
        @Override
        public void onDataReceived(JSONObject jsonObject) {
            try {
                save("android_config_check_update", AVAnalytics.getConfigParams(BrinenexApplication.this, "android_config_check_update", ""));
            } catch (Exception e) {
                Logger.e("AVOnline_configure", e.toString());
            }
        }
    };

    /**
     * Replaces the AV handler's behavior with printing the stack trace and ending the process.
     */
    class MyUncaughtExceptionHandler extends AVUncaughtExceptionHandler {
        public MyUncaughtExceptionHandler(Context context) {
            super(context);
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    // -------------------  new environment method  ---------------------

    public static String getVersionCode() {
        try {
            if (mContext != null) {
                PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                return pinfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getCurrentRevision() {
        // The key gets the current user's main_account appended. For example, user 42 reads
        // "current_revision42", and with no user it reads "current_revision"; a missing value
        // gives 0.
        return getInt(mCurUser != null ? CURRENT_REVISION + mCurUser.main_account : CURRENT_REVISION, 0);
    }

    public static void saveCurrentRevision(int mainAccount, int revision) {
        // Account 0 resets the shared unsuffixed key to 0, and the given revision is ignored.
        if (mainAccount != 0) {
            save(CURRENT_REVISION + mainAccount, revision);
        } else {
            save(CURRENT_REVISION, 0);
        }
    }

    public static String getUserObjectId() {
        // Uses the same per-user key scheme as getCurrentRevision; returns null when nothing is
        // stored.
        return getString(mCurUser != null ? USER_OBJECT + mCurUser.main_account : USER_OBJECT);
    }

    public static void saveGeTuiClientId(String cid) {
        // A null id is ignored, so an id already stored is kept.
        if (cid == null) {
            return;
        }
        save(KEY_GETUI_CLIENT_ID, cid);
    }

    public static String getGeTuiClientId() {
        return getString(KEY_GETUI_CLIENT_ID);
    }

    public static void saveUserObjectId(int mainAccount, String value) {
        if (mainAccount != 0) {
            save(USER_OBJECT + mainAccount, value);
        } else {
            // Account 0 writes "" to the unsuffixed key, and the given value is ignored.
            save(USER_OBJECT, "");
        }
    }

    public static void saveUserPoiLatitude(String value) {
        save(POI_LATITUDE, value);
    }

    public static void saveUserPoiLongitude(String value) {
        save(POI_LONGITUDE, value);
    }

    public static String getUserPoiLatitude() {
        return getString(POI_LATITUDE);
    }

    public static String getUserPoiLongitude() {
        return getString(POI_LONGITUDE);
    }

    public static void saveTopPlanId(int planId) {
        save(TOP_PLAN_ID, planId);
    }

    public static int getTopPlanId() {
        return getInt(TOP_PLAN_ID, 0);
    }

    public static void saveToImpress() {
        save(POI_IMPRESS, true);
    }

    public static boolean getToImpress() {
        return getBoolean(POI_IMPRESS);
    }

    public static Set<String> getUserUnreadPlanSet() {
        // Per-user key as in getCurrentRevision; returns null when no set is saved, or a copy that
        // the caller may change.
        return getSet(mCurUser != null ? USER_UNREAD_PLAN_SET + mCurUser.main_account : USER_UNREAD_PLAN_SET);
    }

    public static void saveUserUnreadPlanSet(Set<String> set) {
        save(mCurUser != null ? USER_UNREAD_PLAN_SET + mCurUser.main_account : USER_UNREAD_PLAN_SET, set);
    }

    /**
     * Writes only when the id is new, so adding an id that is already there causes no write.
     */
    public static void addUserUnReadPlan(String planLocalId) {
        Set<String> set = getUserUnreadPlanSet();
        if (set == null) {
            set = new HashSet<String>();
        }
        if (!set.contains(planLocalId)) {
            set.add(planLocalId);
            saveUserUnreadPlanSet(set);
        }
    }

    /**
     * Does nothing when no set is stored or the id is not in it.
     */
    public static void deleteUserUnReadPlan(String planLocalId) {
        Set<String> set = getUserUnreadPlanSet();
        if (set != null && set.contains(planLocalId)) {
            set.remove(planLocalId);
            saveUserUnreadPlanSet(set);
        }
    }

    public static boolean getJournalNeedRead(String localId) {
        // The key is "journal_has_read" followed by the local id; a journal with no stored value
        // gives false.
        return getBoolean(JOURNAL_HAS_READ + localId);
    }

    public static void setJournalNeedRead(String localId, boolean isNeedRead) {
        save(JOURNAL_HAS_READ + localId, isNeedRead);
    }

    // Moves the value to the front of the search history and returns the history
    public static List<String> saveAndGetSearchHistory(String value) {
        List<String> result = null;
        try {
            result = JSON.parseArray(getString(SEARCH_HISTORY), String.class);
        } catch (Exception e) {
        }
        if (result == null) {
            result = new ArrayList<String>();
        }
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        if (result.size() < 1) {
            result.add(value);
        } else {
            int pos = result.indexOf(value);
            if (pos >= 0) {
                result.remove(pos);
            }
            result.add(0, value);
        }

        while (result.size() >= 10) {
            result.remove(result.size() - 1);
        }
        JSONArray ja = new JSONArray();
        for (int i = 0; i < result.size(); i++) {
            try {
                // Writes each entry at its index, so the saved JSON array keeps the newest-first
                // order.
                ja.put(i, result.get(i));
            } catch (JSONException e) {
            }
        }
        save(SEARCH_HISTORY, ja.toString());
        return result;
    }

    // Moves the value to the front of the destination search history and returns the history
    public static List<String> saveAndGetDestinationHistory(String value) {
        List<String> result = null;
        try {
            result = JSON.parseArray(getString(SEARCH_DESTINATION_HISTORY), String.class);
        } catch (Exception e) {
        }
        if (result == null) {
            result = new ArrayList<String>();
        }
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        if (result.size() < 1) {
            result.add(value);
        } else {
            int pos = result.indexOf(value);
            if (pos >= 0) {
                result.remove(pos);
            }
            result.add(0, value);
        }

        while (result.size() >= 10) {
            result.remove(result.size() - 1);
        }
        JSONArray ja = new JSONArray();
        for (int i = 0; i < result.size(); i++) {
            try {
                ja.put(i, result.get(i));
            } catch (JSONException e) {
            }
        }
        save(SEARCH_DESTINATION_HISTORY, ja.toString());
        return result;
    }

    public static void clearAllHistories() {
        // Writes an empty value to the search history key only; the next saveAndGetSearchHistory
        // call then starts from an empty list.
        save(SEARCH_HISTORY, "");
    }

    public static void setFontApe(TextView textView) {
        // A new Typeface is loaded from the asset file on every call.
        Typeface typeFaceApe = Typeface.createFromAsset(getContext().getAssets(), "fonts/APE.ttf");
        if (typeFaceApe != null) {
            textView.setTypeface(typeFaceApe);
        }
    }

    @Subscribe
    public void onEvent(EventBusEvent.ViewReserveEvent event) {
        int id = 0;
        if (mCurUser != null) {
            id = mCurUser.getId();
        }

        String path = "pages/bind_cfb_booking" + event.params + "&login_user_id=" + id;
        HomeRecommendAdapter.enterMiniProgram(this, getString(R.string.mini_program_app_id), path);
    }

    private void initForDebug() {
    }

    //----------------- end new environment method  ---------------
}
