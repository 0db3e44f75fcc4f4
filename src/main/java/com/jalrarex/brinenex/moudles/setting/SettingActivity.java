/*
 * Settings screen: one click listener serves every settings row, opening other screens and dialogs
 * or running actions such as clearing the image cache, sharing, checking for an update and logging
 * out. On creation it binds the views, shows the rows that depend on the logged-in user, shows
 * cache size and version, starts an update check and registers a local receiver for download
 * results. When the check finds an update, its URL and details are stored in fields. Confirming
 * the update dialog downloads that URL through the download service, and the receiver installs the
 * file only if it came from that URL and carries this app's package name and signatures.
 * Complaints need a logged-in user, so without one the requested task is recorded, a login dialog
 * is shown and the login callback runs the task.
 */
package com.jalrarex.brinenex.moudles.setting;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.brinenex.chatuikit.ChatManagerHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.base.UpdateEntity;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.model.updateInfo.UpdateInfo;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.chat.activity.ChatActivity;
import com.jalrarex.brinenex.moudles.chat.applib.controller.HXSDKHelper;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.service.DownloadService;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.UpdateUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {

    private final String tag = SettingActivity.class.getSimpleName();

    /**
     * Task id passed to HttpTask for the update-info request in checkUpdate.
     */
    private static final int GET_UPDATE_INFO = 0;
    /**
     * Pending-task codes stored in mTaskAfterLogin by showLoginDialog and matched in
     * mLoginCallBack.success; the field's initial -1 means no task is pending.
     */
    private static final int TASK_SHOW_FEEDBACK = 101;
    private static final int TASK_SHOW_COMPLAIN = 102;

    private Button mUserLogoutBtn;
    private TextView mCacheSizeTv;
    private TextView mVersionName;
    private TextView mCheckUpdateTip;
    /**
     * Set by showUpdateInfo only when an update is needed and null until then, so the URL match in
     * the receiver and the guard in showUpdateDialog both fail before an update is found.
     */
    private String mDownloadUpdateUrl;
    private String mUpdateDetails;
    private RelativeLayout mFeedBackLayout;
    private RelativeLayout mComplainLayout;
    private LinearLayout mNotificationSettingLayout;
    private RelativeLayout mClearCacheLayout;
    private CommonDialog mLogoutDialog;
    private CommonDialog mUpdateDialog;
    private LoginDialog mLoginDialog;
    private RepostDialog mRepostDialog;

    private UserService mUserService = new UserService();

    /**
     * Holds TASK_SHOW_FEEDBACK, TASK_SHOW_COMPLAIN or -1; reset to -1 after a pending task runs.
     */
    private int mTaskAfterLogin = -1;

    private User mUser;

    private static final String COMMON_PROBLEM_URL = "http://travel-app.example/faq";
    private static final String COMMON_PROBLEM_TITLE = "常见问题";

    /**
     * Starts true so the verify-email row does nothing until getEmailVerifiedStatus reports the
     * email as unverified.
     */
    private boolean mHasVerifiedEmail = true;

    /**
     * Listens for local download broadcasts and starts the APK install for the update this screen
     * asked for.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.d(tag, "onReceive: " + intent);

            if (intent != null) {
                String action = intent.getAction();
                if (DownloadService.INTENT_ACTION.equals(action)) {
                    // 下载完成
                    String downloadUrl = intent.getStringExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_URL);
                    boolean result = intent.getBooleanExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_RESAULT, false);
                    String fileName = intent.getStringExtra(DownloadService.INTENT_EXTRA_DOWNLOADED_FILE_NAME);
                    // Acts only on a successful download whose URL equals the stored update URL;
                    // downloads of other URLs, failures and a null update URL are ignored.
                    if (result && downloadUrl != null && downloadUrl.equals(mDownloadUpdateUrl)) {
                        if (!StrUtils.isEmpty(fileName)) {
                            File file = new File(fileName);
                            // The file must exist and pass the package-name and signature check
                            // before the installer is started.
                            if (file.exists() && isSignedUpdatePackage(fileName)) {
                                Intent installIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive");
                                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(installIntent);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns true only when the archive can be parsed, its package name equals this app's, it has
     * at least one signature, and its signature array equals the installed app's. Arrays.equals
     * compares length and each element in order, so a different count or order of signatures gives
     * false; a missing installed package also gives false.
     */
    private boolean isSignedUpdatePackage(String fileName) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(fileName, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Single listener for every clickable row; it dispatches on the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.personal_center_feedback_layout://意见反馈
                {
                    // Shown before its tip and button are set; the confirm action copies the text
                    // of the wechat_no string resource to the clipboard and closes the dialog.
                    final CommonDialog dialog = new CommonDialog(SettingActivity.this);
                    dialog.show();
                    dialog.setHasTitleBar(false).setTip(getString(R.string.message_tips));
                    dialog.setConfirmButtonText(getString(R.string.copy_wechat_no)).setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Object object) {
                            // 复制微信号到剪贴板
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.wechat_no)));
                            Toast.show("复制成功");
                            dialog.dismiss();
                        }
                    });
                }
                break;
                case R.id.complain_layout://客户投诉
                    complain();
                    break;
                case R.id.personal_center_notification_setting_layout://通知设置
                    startActivity(new Intent(SettingActivity.this, NotificationSettingActivity.class));
                    break;
                case R.id.personal_center_change_pwd_layout://修改密码
                    Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.TITLE, "修改密码");
                    intent.putExtra(WebViewActivity.URL, getString(R.string.change_pwd_url));
                    startActivity(intent);
                    break;
                case R.id.personal_center_verify_email_layout://验证邮箱
                {
                    // A verified or not-yet-checked email makes the row a no-op.
                    if (mHasVerifiedEmail) {
                        return;
                    }
                    CommonDialog commonDialog = new CommonDialog(SettingActivity.this);
                    commonDialog.setHasTitleBar(false).setTip("验证邮箱是找回密码的重要途径").setCancelButtonText("稍后").setConfirmButtonText("立即验证").setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Object object) {
                            // Requests a new verification email and shows the notice right after;
                            // no handler for the request's result is passed here, so the notice
                            // does not depend on it.
                            UserConnectionManager.resendEmail(SettingActivity.this, BrinenexApplication.getUser_2().auth_token);
                            CommonDialog dialog = new CommonDialog(SettingActivity.this);
                            dialog.setHasTitleBar(false).setHasConfirmButton(false).setTip("已经向你的注册邮箱发送验证邮件，点击邮件中的链接即可完成验证。").setCancelButtonText("我知道了").show();
                        }
                    }).show();
                }
                break;
                case R.id.personal_center_clear_cache_layout://清空缓存
                    // The cache is cleared before setCacheSize runs, so the label shows the
                    // emptied size.
                    Fresco.getImagePipelineFactory().getMainFileCache().clearAll();
                    setCacheSize();
                    Toast.show("已清空缓存");
                    break;
                case R.id.protocol_layout://使用协议
                    Intent protocolIntent = new Intent(SettingActivity.this, ProtocolActivity.class);
                    startActivity(protocolIntent);
                    break;
                case R.id.personal_center_common_problem_layout://常见问题
                    Intent commonProblemIntent = new Intent(SettingActivity.this, WebViewActivity.class);
                    commonProblemIntent.putExtra(WebViewActivity.TITLE, COMMON_PROBLEM_TITLE);
                    commonProblemIntent.putExtra(WebViewActivity.URL, COMMON_PROBLEM_URL);
                    commonProblemIntent.putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);
                    startActivity(commonProblemIntent);
                    break;
                case R.id.personal_center_recommand_brinenex_layout:
                {
                    // The share dialog is created once and reused; its title, links, text, image
                    // and callback are set again on every click.
                    if (mRepostDialog == null) {
                        mRepostDialog = new RepostDialog(SettingActivity.this);
                    }
                    mRepostDialog.setTitle("出发吧-旅行计划");
                    mRepostDialog.setUrl(getString(R.string.share_host_url));
                    mRepostDialog.setSiteUrl(getString(R.string.share_host_url));
                    mRepostDialog.setTitleUrl(getString(R.string.share_host_url));
                    mRepostDialog.setSite(getString(R.string.share_host_url));
                    mRepostDialog.setCallback(mOnekeyCallBack);
                    mRepostDialog.setText("#出发吧-旅行计划#，用手机计划旅行，随时查看修改行程安排，简单、高效、省心，推荐之：http://travel-app.example ");
                    mRepostDialog.setImageUrl("http://assets.travel-app.example/share/share_app.jpg");
                    mRepostDialog.show();
                }
                break;
                case R.id.personal_center_check_update_layout:
                {
                    // Does nothing unless an update was found, because showUpdateDialog needs both
                    // details and URL to be non-empty.
                    showUpdateDialog(mUpdateDetails, mDownloadUpdateUrl);
                }
                case R.id.personal_center_evaluate_brinenex_layout:
                    break;//评价出发吧
                case R.id.personal_center_about_brinenex_layout://关于出发吧
                    startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
                    break;
                case R.id.personal_center_logout_btn://退出登录
                    showLogoutDialog();
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before initView looks them up, initData uses the logout
        // button and notification row bound in initView, and checkUpdate clears the tip view.
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_center));
        setContentView(R.layout.setting_activity);
        initView();
        initData();
        checkUpdate();
        registerDownloadReceiver();
    }

    private void initView() {
        mFeedBackLayout = (RelativeLayout) findViewById(R.id.personal_center_feedback_layout);
        mComplainLayout = (RelativeLayout) findViewById(R.id.complain_layout);
        mNotificationSettingLayout = (LinearLayout) findViewById(R.id.personal_center_notification_setting_layout);
        mClearCacheLayout = (RelativeLayout) findViewById(R.id.personal_center_clear_cache_layout);

        mCacheSizeTv = (TextView) findViewById(R.id.personal_center_current_cache_size);

        mVersionName = (TextView) findViewById(R.id.personal_center_about_brinenex_version_name);
        mUserLogoutBtn = (Button) findViewById(R.id.personal_center_logout_btn);

        mFeedBackLayout.setOnClickListener(mOnClickListener);
        mComplainLayout.setOnClickListener(mOnClickListener);
        mNotificationSettingLayout.setOnClickListener(mOnClickListener);
        mClearCacheLayout.setOnClickListener(mOnClickListener);

        mCheckUpdateTip = (TextView) findViewById(R.id.personal_center_check_update_tip);

        findViewById(R.id.personal_center_about_brinenex_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.personal_center_common_problem_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.personal_center_recommand_brinenex_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.personal_center_evaluate_brinenex_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.personal_center_check_update_layout).setOnClickListener(mOnClickListener);

        findViewById(R.id.protocol_layout).setOnClickListener(mOnClickListener);

        // These rows start hidden and are shown again below only for a user with an email address.
        findViewById(R.id.personal_center_change_pwd_layout).setVisibility(View.GONE);
        findViewById(R.id.personal_center_verify_email_layout).setVisibility(View.GONE);
        findViewById(R.id.personal_center_change_pwd_layout_bottom_line).setVisibility(View.GONE);


        findViewById(R.id.setting_check_update_bottom_line).setVisibility(View.GONE);

        // Only a logged-in user with a non-empty email gets the change-password row, its divider,
        // and the verification-status query.
        if (BrinenexApplication.getUser_2() != null && !TextUtils.isEmpty(BrinenexApplication.getUser_2().email)) {
            findViewById(R.id.personal_center_change_pwd_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.personal_center_change_pwd_layout_bottom_line).setVisibility(View.VISIBLE);

            findViewById(R.id.setting_check_update_bottom_line).setVisibility(View.VISIBLE);

            findViewById(R.id.personal_center_change_pwd_layout).setOnClickListener(mOnClickListener);

            // Asynchronous; the verify-email row appears only if the server later reports the
            // email as unverified.
            getEmailVerifiedStatus();
        }

        mUserLogoutBtn.setOnClickListener(mOnClickListener);
    }

    private void checkUpdate() {
        mCheckUpdateTip.setText("");
        // A cached UpdateInfo under "UPDATE_INFO" is used directly; otherwise an HTTP task fetches
        // it and the result arrives as a task result.
        if (!BrinenexApplication.app.caches.containsKey("UPDATE_INFO")) {
            HttpTask task = HttpTask.optTask(GET_UPDATE_INFO, "httpGet", UpdateInfo.class, taskListener,
                    "https://api.travel-app.example/v1/android_update");
            BrinenexApplication.app.addTask(task);
        } else {
            showUpdateInfo((UpdateInfo) BrinenexApplication.app.caches.get("UPDATE_INFO"));
        }
    }

    /**
     * Asks UpdateUtils whether the fetched info calls for an update; when it does not, the tip
     * stays empty and the stored URL and details keep their previous values.
     */
    public void showUpdateInfo(UpdateInfo updateInfo) {
        UpdateEntity updateEntity = UpdateUtils.checkUpdate(this, updateInfo);

        if (updateEntity.needUpdate) {

            mCheckUpdateTip.setText(R.string.personal_center_find_update);

            mDownloadUpdateUrl = updateEntity.url;
            mUpdateDetails = updateEntity.details;
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        // Base handling runs first; only UpdateInfo results are handled here, and any exception
        // while showing them is printed and swallowed.
        super.onSuccess(task, result);
        if (result != null) {
            try {
                if (result instanceof UpdateInfo) {
                    showUpdateInfo((UpdateInfo) result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getEmailVerifiedStatus() {
        if (BrinenexApplication.getUser_2() == null) {
            return;
        }

        // The callback sets mHasVerifiedEmail from the server's answer; a false answer reveals the
        // verify row, attaches the click listener and marks it as unverified.
        UserConnectionManager.emailVerified(SettingActivity.this, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Boolean success) {
                mHasVerifiedEmail = success;

                if (!mHasVerifiedEmail) {
                    findViewById(R.id.personal_center_verify_email_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.personal_center_verify_email_layout).setOnClickListener(mOnClickListener);
                    ((TextView) findViewById(R.id.personal_center_verify_email_tip)).setText("未验证");
                }
            }

            // A failed request leaves the flag true, so the verify row stays hidden and
            // unclickable.
            @Override
            public void onFailure(int statusCode, Throwable error) {

            }
        });
    }

    private void showUpdateDialog(String updateDetails, final String downloadUrl) {
        // Both details and URL must be non-empty, otherwise nothing is shown.
        if (!StrUtils.isEmpty(updateDetails) && !StrUtils.isEmpty(downloadUrl)) {
            // Built once; later calls reuse the dialog, so its tip keeps the details passed on the
            // first call.
            if (mUpdateDialog == null) {
                mUpdateDialog = new CommonDialog(this);
                mUpdateDialog.setTitle("版本更新");
                mUpdateDialog.setTip(updateDetails);
                mUpdateDialog.setConfirmButtonText("下载");
                mUpdateDialog.setCancelButtonText("以后再说");
                mUpdateDialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object obj) {
                        // Reads the field at click time rather than the parameter, so the URL
                        // stored most recently by showUpdateInfo is downloaded.
                        ServiceManager.startDownloadService(SettingActivity.this, mDownloadUpdateUrl);
                    }
                });
            }

            // An already visible dialog is dismissed and shown again rather than stacked.
            if (mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }

            mUpdateDialog.show();
        }
    }

    //注册广播
    private void registerDownloadReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same local
        // manager in this process reach the receiver.
        IntentFilter filter = new IntentFilter(DownloadService.INTENT_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    //注销广播
    private void unregisterDownloadReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores false under "notification_have_unread" in the saved state before the base class
        // saves its own.
        outState.putBoolean("notification_have_unread", false);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With no logged-in user, the logout button and notification settings are hidden, so the
        // logout confirm path, which reads mUser's token, can only be reached with a user present.
        mUser = BrinenexApplication.getUser_2();
        if (mUser != null) {
            mUserLogoutBtn.setVisibility(View.VISIBLE);
            mNotificationSettingLayout.setVisibility(View.VISIBLE);
        } else {
            mUserLogoutBtn.setVisibility(View.GONE);
            mNotificationSettingLayout.setVisibility(View.GONE);
        }
        setCacheSize();
        showVersionName();
    }

    /**
     * 设置缓存大小
     */
    private void setCacheSize() {
        // Placeholder label, replaced below once the size is computed.
        mCacheSizeTv.setText("0 M");

        // Bytes to megabytes: 3,670,016 bytes / 1,048,576 = 3.5, shown as "3.50 M" by the 0.00
        // pattern.
        float cacheSize = ((float) Fresco.getImagePipelineFactory().getMainFileCache().getSize()) / (1024 * 1024);
        // A negative size reported by the cache is shown as 0.00 M.
        cacheSize = cacheSize > 0 ? cacheSize : 0;

        mCacheSizeTv.setText(new DecimalFormat("0.00").format(cacheSize) + " M");
    }

    /**
     * 显示应用版本号
     */
    private void showVersionName() {
        try {
            // A null or empty version name hides the label; a version name of "2.1" is shown as
            // "V2.1". A missing package leaves the label unchanged.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            if (StrUtils.isEmpty(versionName)) {
                mVersionName.setVisibility(View.GONE);
            } else {
                mVersionName.setVisibility(View.VISIBLE);
                mVersionName.setText("V" + versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Only calls isLogined and discards the result; any exception is logged rather than thrown, so
     * the caller always continues.
     */
    private void checkOfficialConversations() {
        try {
            HXSDKHelper.getInstance().isLogined();
        } catch (Exception e) {
            Logger.e("checkOfficialConversations", e.toString());
        }
    }

    /**
     * 打开客服对话
     */
    private void showFeedBack() {
        // Runs before the chat screen starts; the extras name the recipient, its display name and
        // avatar, and hide the operation menu.
        checkOfficialConversations();
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("tn", "出发君");
        intent.putExtra("to_user_id", "kefu1");
        intent.putExtra("ta", "http://assets.travel-app.example/share/logo.png");
        intent.putExtra(ChatActivity.SHOW_OPERATION_MENU, false);
        startActivity(intent);
    }

    /**
     * 客户投诉
     */
    private void complain() {
        // A logged-in user goes straight to the complaint screen; otherwise a login dialog is
        // shown with the complaint recorded as the task to run afterwards.
        if (BrinenexApplication.getUser_2() != null) {
            Intent intent = new Intent(this, ComplainActivity.class);
            startActivity(intent);
        } else {
            showLoginDialog(TASK_SHOW_COMPLAIN);
        }
    }

    /**
     * 显示登陆提示
     *
     * @param task 登录后要执行的任务
     */
    private void showLoginDialog(int task) {
        // The pending task is overwritten even when the dialog is already visible, so the latest
        // request wins.
        mTaskAfterLogin = task;

        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(SettingActivity.this, mLoginCallBack);
        }

        // The dialog is created once and not shown a second time while visible.
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object o) {

        }

        @Override
        public void success(Object o) {
            // 刷新用户信息
            mUser = BrinenexApplication.getUser_2();

            // Each case refreshes the login-dependent rows with initData before continuing, then
            // clears the pending task so a later login does not repeat it; any other value leaves
            // the task unchanged and does nothing.
            switch (mTaskAfterLogin) {
                case TASK_SHOW_FEEDBACK:
                    initData();
                    showFeedBack();
                    mTaskAfterLogin = -1;
                    break;
                case TASK_SHOW_COMPLAIN:
                    initData();
                    startActivity(new Intent(SettingActivity.this, ComplainActivity.class));
                    mTaskAfterLogin = -1;
                    break;
            }
        }

        @Override
        public void cancel(Object o) {

        }
    };

    /**
     * 显示退出提示
     */
    private void showLogoutDialog() {
        // The confirm action is attached once when the dialog is first built; later calls only
        // reshow it.
        if (mLogoutDialog == null) {
            mLogoutDialog = new CommonDialog(this);
            mLogoutDialog.setHasTitleBar(false);
            mLogoutDialog.setTip(getString(R.string.personal_center_logout_tip));
            mLogoutDialog.setConfirmButtonText("确定退出");
            mLogoutDialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                @Override
                public void onClick(Object o) {
                    // 断开与chat server的连接
                    if (ChatManagerHolder.gChatManager != null) {
                        // The chat manager disconnects only if one exists.
                        ChatManagerHolder.gChatManager.disconnect(true);
                    }
                    // 清除与IM相关信息
                    PreferencesUtils.putString("key_im_token", "");
                    // Logs the stored IM token after it has been cleared.
                    Log.i("IM", " token==" + PreferencesUtils.getString("key_im_token"));
                    // Uses mUser's auth token before the user is removed and nulled below;
                    // reversing these steps would dereference null.
                    UserConnectionManager.unbindGeTuiCid(getApplicationContext(), mUser.auth_token, BrinenexApplication.getGeTuiClientId());
                    // The user is removed from storage, the local reference and the
                    // application-wide user are cleared, and the sync service is stopped.
                    mUserService.removeUser(mUser);
                    mUser = null;
                    BrinenexApplication.setUser(null);
                    stopSync();
                    // 重置第三方平台登录状态
                    Platform[] tmpPlatform = ShareSDK.getPlatformList();
                    // Removes the stored account of every ShareSDK platform so the next login
                    // starts without third-party sessions.
                    for (Platform p : tmpPlatform) {
                        p.removeAccount();
                    }
                    // The activity finishes, then a logout broadcast goes out through
                    // LocalBroadcastManager for other local receivers to react to.
                    finish();
                    Intent broadCastIntent = new Intent();
                    broadCastIntent.setAction(Contants.INTENT_ACTION_USER_LOGOUT);
                    LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(broadCastIntent);
                }
            });
        }

        // An already visible dialog is dismissed and shown again rather than stacked.
        if (mLogoutDialog.isShowing()) {
            mLogoutDialog.dismiss();
        }

        mLogoutDialog.show();
    }

    private void stopSync() {
        // Stops the sync service by its class.
        Intent serviceIntent = new Intent(this, SyncService.class);
        stopService(serviceIntent);
    }


    /**
     * Each outcome of a share shows a toast and closes the share dialog if it has been created.
     */
    private PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Toast.show("分享失败");
            if (mRepostDialog != null) {
                mRepostDialog.dismiss();
            }
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Toast.show("分享成功");
            if (mRepostDialog != null) {
                mRepostDialog.dismiss();
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Toast.show("分享取消");
            if (mRepostDialog != null) {
                mRepostDialog.dismiss();
            }
        }
    };
}
