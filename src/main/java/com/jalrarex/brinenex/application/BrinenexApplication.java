/*
 * Starts the app: it initialises the LeanCloud, ShareSDK and image-loading libraries, runs the
 * app's own init modules, seeds local data on the first launch and restores the stored user from
 * the database. It also holds static app-wide state and builds per-user preference keys for the
 * cached revision number.
 */
package com.jalrarex.brinenex.application;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.framework.ShareSDK;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVOnlineConfigureListener;
import com.avos.avoscloud.PushService;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.setting.NotificationActivity;
import com.jalrarex.brinenex.core.AppInitializer;
import com.jalrarex.brinenex.db.DbHelper;
import com.jalrarex.brinenex.db.LocalDataLoader;
import com.jalrarex.brinenex.util.DisplayUtil;
import com.jalrarex.brinenex.util.LogUtil;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.model.User;

import java.util.List;

public class BrinenexApplication extends BaseApplication {

    public static AppHelper appHelper = new AppHelper();
    public static User currentUser;
    public static UserHelper userHelper = new UserHelper();
    private static Context appContext;
    private static Boolean firstUseFlag = true;
    private final String logTag = BrinenexApplication.class.getSimpleName();
    private AVOnlineConfigureListener onlineConfigListener = new OnlineConfigListener(this);

    @Override
    public void onCreate() {
        // Must run first, because BaseApplication.onCreate fills the preferences that
        // checkFirstUse reads later in initModules.
        super.onCreate();
        LogUtil.info(logTag, "onCreate");

        // Set before initImageLoader, whose builders take appContext.
        appContext = this;

        // 初始化LeanCloud
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        AVAnalytics.enableCrashReport(this, true);
        AVAnalytics.setAnalyticsEnabled(true);
        AVAnalytics.setOnlineConfigureListener(onlineConfigListener);
        // 设置默认打开的 Activity
        PushService.setDefaultPushCallback(this, NotificationActivity.class);
        // 保持 Installation 数据一致
        AVInstallation.getCurrentInstallation().saveInBackground();

        // 初始化ShareSDK
        ShareSDK.initSDK(this);

        initModules();

        initImageLoader();
    }

    private void initModules() {
        DisplayUtil.init(this);
        AppInitializer.init(this);
        ToastUtil.init(this);
        initOnFirstUse();
        loadCurrentUser();
    }

    private void initOnFirstUse() {
        if (checkFirstUse()) {
            // 初始化app数据
            startLocalLoaders();
        }
    }

    private void startLocalLoaders() {
        LocalDataLoader loader = new LocalDataLoader(this);
        loader.load();
        loader.loadAll();
    }

    private void loadCurrentUser() {
        DbHelper dbHelper = new DbHelper();
        List<User> users = dbHelper.query(User.class);
        // Only the first stored row becomes the current user; with no rows currentUser stays null,
        // and the revision methods fall back to the shared key.
        if (users.size() > 0) {
            currentUser = users.get(0);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds options and a configuration through the c_2 and e_2 builders and passes the result to
     * d_2.a(); the cache size below is 104,857,600 bytes.
     */
    private static void initImageLoader() {
        c_2 options = new c_2.a()
                .b(true)
                .a(true)
                .a(com.d.a.b.a.d.IN_SAMPLE_INT)
                .a(Bitmap.Config.RGB_565)
                .a(R.drawable.image_default)
                .b(R.drawable.image_default)
                .a();
        e_2 imageConfig = new e_2.a(appContext)
                .a(3)
                .a(options)
                .b(100 * 1024 * 1024) // 100MB
                .a(new com.d.a.a.a.b.c())
                .a(com.d.a.b.a.g.LIFO)
                .a(new com.d.a.b.d.a(appContext))
                .a();
        d_2.a().a(imageConfig);
    }

    /**
     * 检查是否是第一次使用
     *
     * @return true: 是第一次使用 false: 非第一次使用
     */
    public static Boolean checkFirstUse() {
        // The key defaults to true when missing, and false is then written, so only the very first
        // call on an install returns true; a second call, even in the same process, returns false.
        firstUseFlag = BaseApplication.loadBoolean("app_is_first_used", true);
        if (firstUseFlag) {
            BaseApplication.saveBoolean("app_is_first_used", !firstUseFlag);
        }
        return firstUseFlag;
    }

    /**
     * 返回本地缓存的当前版本号
     */
    public static int getCurrentRevision() {
        String key;
        if (currentUser == null) {
            key = "current_revision";
        } else {
            // Per-user key: for example, main_account 42 gives "current_revision42". A missing key
            // reads as 0.
            key = "current_revision" + currentUser.main_account;
        }
        return loadInt(key, 0);
    }

    /**
     * 设置当前版本号到SharedPrefrences中
     */
    public static void setCurrentRevision(int key, int value) {
        // Key 0 writes 0 under the shared key and ignores value; any other key writes value under
        // "current_revision" plus the key, matching the per-user key that getCurrentRevision
        // reads.
        if (key != 0) {
            saveInt("current_revision" + key, value);
        } else {
            saveInt("current_revision", 0);
        }
    }

    @Override
    public void onLowMemory() {
        LogUtil.warn("BrinenexApplication", "onLowMemory: dangerous！！！");
        super.onLowMemory();
    }
}
