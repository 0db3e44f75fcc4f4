/*
 * Drives the settings screen. onCreateView inflates the layout, attaches one shared click listener
 * to the rows, fills in the version, cache size and preference-backed texts, starts an update
 * check, and registers a local broadcast receiver that onDestroy removes. Which account rows are
 * visible depends on whether BrinenexApplication.getUser_2() returns a user when the view is
 * built. Update info comes from the app cache or an HTTP task and goes through showUpdateInfo,
 * which stores the download URL that both the check-update row and the download receiver compare
 * against. Logout and account deletion both end in clearData. Photo picking passes through an
 * AspectJ permission aspect before the picker opens.
 */
package com.jalrarex.brinenex.moudles.setting.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.jalrarex.brinenex.common.view.UserInfoView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.base.UpdateEntity;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.model.updateInfo.UpdateInfo;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.chat.activity.ChatActivity;
import com.jalrarex.brinenex.moudles.chat.applib.controller.HXSDKHelper;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.moudles.contact.ContactActivity;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.fund.InviteVoucherActivity;
import com.jalrarex.brinenex.moudles.setting.AboutUsActivity;
import com.jalrarex.brinenex.moudles.setting.ComplainActivity;
import com.jalrarex.brinenex.moudles.setting.NotificationSettingActivity;
import com.jalrarex.brinenex.moudles.setting.ProtocolActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.moudles.user.ProfilePhoneActivity;
import com.jalrarex.brinenex.moudles.user.SocialRelationListActivity;
import com.jalrarex.brinenex.moudles.user.UserEditIntroActivity;
import com.jalrarex.brinenex.moudles.user.UserEditNameActivity;
import com.jalrarex.brinenex.service.DownloadService;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.UpdateUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.TaskListener;
import com.jalrarex.pushservice.common.PushConfig;
import com.sxu.permission.CheckPermission;
import com.sxu.permission.PermissionAspect;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Description: 设置的信息
 */
public class SettingFragment extends BaseFragment {
    /**
     * Log tag used by the download receiver, giving "SettingFragment_tag".
     */
    private final String tag = SettingFragment.class.getSimpleName() + "_tag";

    private LinearLayout mNotificationSettingLayout;
    private RelativeLayout mClearCacheLayout;
    private Button mUserLogoutBtn;
    private TextView mCacheSizeTv;
    private CommonDialog mLogoutDialog;
    private RepostDialog mRepostDialog;

    private TextView mVersionName;

    private UserService mUserService = new UserService();
    private User mUser;
    private LoginDialog mLoginDialog;
    /**
     * Pending action to run after a successful login from the dialog; -1 means nothing is pending
     * and is restored after each handled action.
     */
    private int mTaskAfterLogin = -1;
    private RelativeLayout mFeedBackLayout;
    private RelativeLayout mComplainLayout;
    private TextView mCheckUpdateTip;
    private String mUpdateDetails, mDownloadUpdateUrl;
    private CommonDialog mUpdateDialog;
    private View mVerifyEmailLayout;
    private TextView mVerifyEmailTip;
    private View deleteAccountLayout;
    /**
     * Starts true, so the verify-email row stays hidden and inert until the server reports the
     * address as unverified.
     */
    private boolean mHasVerifiedEmail = true;

    /**
     * These codes only drive mLoginCallBack's switch. They are not request codes, even though 101
     * and 102 repeat the values of the activity request codes below.
     */
    private static final int TASK_SHOW_FEEDBACK = 101;
    private static final int TASK_SHOW_COMPLAIN = 102;
    public UserInfoView userInfoView;


    private Button btnExit;
    private SettingHelper settingHelper;
    private TextView badInfoReportText;
    private TextView travelComplainText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_activity, null);
        // Created before initView because the click listener and onActivityResult both delegate to
        // this helper.
        settingHelper = new SettingHelper(this);

        // initView must run first, since initData, checkUpdate and the email check all write into
        // views it looks up.
        initView(view);
        initData();
        checkUpdate();
        registerDownloadReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        userInfoView = (UserInfoView) view.findViewById(R.id.personal_center_user_info);
        userInfoView.setOnClick(mOnClickListener);
        btnExit = (Button) view.findViewById(R.id.setting_btn_exit);
        btnExit.setOnClickListener(mOnClickListener);


        mFeedBackLayout = (RelativeLayout) view.findViewById(R.id.personal_center_feedback_layout);
        mComplainLayout = (RelativeLayout) view.findViewById(R.id.complain_layout);
        mNotificationSettingLayout = (LinearLayout) view.findViewById(R.id.personal_center_notification_setting_layout);
        mClearCacheLayout = (RelativeLayout) view.findViewById(R.id.personal_center_clear_cache_layout);
        mCacheSizeTv = (TextView) view.findViewById(R.id.personal_center_current_cache_size);
        mVersionName = (TextView) view.findViewById(R.id.personal_center_about_brinenex_version_name);
        mUserLogoutBtn = (Button) view.findViewById(R.id.personal_center_logout_btn);
        deleteAccountLayout = view.findViewById(R.id.delete_account_layout);
        // The delete-account row is offered only when a user is logged in at the moment the view
        // is built.
        deleteAccountLayout.setVisibility(BrinenexApplication.getUser_2()!=null?View.VISIBLE:View.GONE);
        badInfoReportText = (TextView)view.findViewById(R.id.report_text);
        travelComplainText = (TextView)view.findViewById(R.id.travel_complain_text);
        mFeedBackLayout.setOnClickListener(mOnClickListener);
        mComplainLayout.setOnClickListener(mOnClickListener);
        mNotificationSettingLayout.setOnClickListener(mOnClickListener);
        mClearCacheLayout.setOnClickListener(mOnClickListener);
        deleteAccountLayout.setOnClickListener(mOnClickListener);

        mCheckUpdateTip = (TextView) view.findViewById(R.id.personal_center_check_update_tip);
        view.findViewById(R.id.personal_center_about_brinenex_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.personal_center_common_problem_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.personal_center_recommand_brinenex_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.personal_center_evaluate_brinenex_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.personal_center_check_update_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.protocol_layout).setOnClickListener(mOnClickListener);
        // The change-password row and its two divider lines start hidden and are shown only for a
        // user with a non-empty email below.
        view.findViewById(R.id.personal_center_change_pwd_layout).setVisibility(View.GONE);
        mVerifyEmailLayout = view.findViewById(R.id.personal_center_verify_email_layout);
        mVerifyEmailLayout.setVisibility(View.GONE);
        mVerifyEmailTip = (TextView) view.findViewById(R.id.personal_center_verify_email_tip);

        view.findViewById(R.id.personal_center_change_pwd_layout_bottom_line).setVisibility(View.GONE);
        view.findViewById(R.id.setting_check_update_bottom_line).setVisibility(View.GONE);
        // For a logged-out user the exit button and user card are hidden. For a logged-in user
        // without an email, nothing extra is shown.
        if (BrinenexApplication.getUser_2() != null) {
            // 有邮箱时显示修改密码并检查邮箱验证状态
            if (!TextUtils.isEmpty(BrinenexApplication.getUser_2().email)) {
                view.findViewById(R.id.personal_center_change_pwd_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.personal_center_change_pwd_layout_bottom_line).setVisibility(View.VISIBLE);
                view.findViewById(R.id.setting_check_update_bottom_line).setVisibility(View.VISIBLE);

                view.findViewById(R.id.personal_center_change_pwd_layout).setOnClickListener(mOnClickListener);
                // Starts an asynchronous request, so the verify-email row can appear some time
                // after the view is returned.
                getEmailVerifiedStatus();
            }
        } else {
            btnExit.setVisibility(View.GONE);
            userInfoView.setVisibility(View.GONE);
        }
        mUserLogoutBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * Reuses an UpdateInfo already kept in the application-wide caches map under "UPDATE_INFO".
     * Otherwise it queues an HTTP GET whose UpdateInfo result is picked up by onSuccess below.
     */
    private void checkUpdate() {
        // Clears the tip first, so the "update found" text only appears once showUpdateInfo
        // confirms a newer build.
        mCheckUpdateTip.setText("");
        if (!BrinenexApplication.app.caches.containsKey("UPDATE_INFO")) {
            HttpTask task = HttpTask.optTask(0, "httpGet", UpdateInfo.class, taskListener, "https://api.travel.example/v1/android_update");
            BrinenexApplication.app.addTask(task);
        } else {
            showUpdateInfo((UpdateInfo) BrinenexApplication.app.caches.get("UPDATE_INFO"));
        }
    }

    /**
     * UpdateUtils.checkUpdate decides whether an update is needed. Only then are the tip, URL and
     * details set; when no update is needed the previous values stay untouched.
     */
    public void showUpdateInfo(UpdateInfo info) {
        UpdateEntity entity = UpdateUtils.checkUpdate(getActivity(), info);
        if (entity.needUpdate) {
            mCheckUpdateTip.setText(R.string.personal_center_find_update);
            // The check-update row and the download receiver both read this URL. The receiver
            // ignores downloads of any other URL.
            mDownloadUpdateUrl = entity.url;
            mUpdateDetails = entity.details;
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object retObj) {
        super.onSuccess(task, retObj);
        if (retObj != null && retObj instanceof UpdateInfo) {
            showUpdateInfo((UpdateInfo) retObj);
        }
    }

    /**
     * Does nothing when logged out. Otherwise it asks the server, with the user's auth token,
     * whether the email has been verified.
     */
    private void getEmailVerifiedStatus() {
        if (BrinenexApplication.getUser_2() == null) {
            return;
        }
        UserConnectionManager.emailVerified(getActivity(), BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Boolean data) {
                // An unverified answer reveals the row and attaches the click listener. A failure
                // leaves the flag at true, so the row stays hidden.
                mHasVerifiedEmail = data;
                if (!mHasVerifiedEmail && mVerifyEmailLayout != null) {
                    mVerifyEmailLayout.setVisibility(View.VISIBLE);
                    mVerifyEmailLayout.setOnClickListener(mOnClickListener);
                    mVerifyEmailTip.setText("未验证");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
            }
        });
    }

    /**
     * Does nothing until showUpdateInfo has stored both details and a link. The dialog is built
     * once with the values at that moment and reused afterwards.
     */
    private void showUpdateDialog(String details, String downloadLink) {
        if (StrUtils.isEmpty(details) || StrUtils.isEmpty(downloadLink)) {
            return;
        }
        if (mUpdateDialog == null) {
            mUpdateDialog = UpdateUtils.showUpdateDialog(getActivity(), details, downloadLink);
        }
        // Dismissing before showing lets a repeated tap re-show the same dialog instance.
        if (mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        mUpdateDialog.show();
    }

    /**
     * Listens only on the local broadcast manager for DownloadService.INTENT_ACTION. It is paired
     * with the unregister call in onDestroy.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter(DownloadService.INTENT_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterDownloadReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before super.onDestroy so it cannot fire into a destroyed
        // fragment.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Caches the current user. Only logged-in users see the notification-settings row.
        mUser = BrinenexApplication.getUser_2();
        if (mUser != null) {
            mNotificationSettingLayout.setVisibility(View.VISIBLE);
        } else {
            mNotificationSettingLayout.setVisibility(View.GONE);
        }
        setCacheSize();
        showVersionName();

        //不良信息举报的文案
        String badInfoReport = PreferencesUtils.getString("key_bad_info_report");
        // Text saved in preferences replaces the layout's default text only when non-empty.
        // Otherwise the inflated text stays.
        if(!TextUtils.isEmpty(badInfoReport)){
            badInfoReportText.setText(badInfoReport);
        }
        //旅行的投诉
        String travelComplain = PreferencesUtils.getString("key_travel_complain");
        if(!TextUtils.isEmpty(travelComplain)){
            travelComplainText.setText(travelComplain);
        }
    }

    /**
     * Shows Fresco's main disk cache size in megabytes with two decimals.
     */
    private void setCacheSize() {
        // Placeholder shown before the size is read.
        mCacheSizeTv.setText("0 M");
        // Bytes become megabytes by dividing by 1024 twice. For example, 1,572,864 bytes gives
        // 1.5, shown as "1.50 M".
        float cacheSize = (float) Fresco.getImagePipelineFactory().getMainFileCache().getSize() / 1024f / 1024f;
        // A negative size is clamped, so the label never shows a value below "0.00 M".
        if (cacheSize <= 0.0f) {
            cacheSize = 0.0f;
        }
        DecimalFormat fnum = new DecimalFormat("0.00");
        mCacheSizeTv.setText(fnum.format(cacheSize) + " M");
    }

    /**
     * Builds the logout confirmation once and reuses it. Both the logout button and the exit
     * button end here.
     */
    private void showLogoutDialog() {
        if (mLogoutDialog == null) {
            mLogoutDialog = new CommonDialog(getActivity());
            mLogoutDialog.setHasTitleBar(false);
            mLogoutDialog.setTip(getString(R.string.personal_center_logout_tip));
            mLogoutDialog.setConfirmButtonText("确定退出");
            mLogoutDialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                @Override
                public void onClick(Object o) {
                    //注销im
                    clearData();
                }
            });
        }

        if (mLogoutDialog.isShowing()) {
            mLogoutDialog.dismiss();
        }
        mLogoutDialog.show();
    }

    /**
     * Tears down the session. The chat link is disconnected and the IM token cleared even when no
     * user is stored, but everything else, including finishing the activity, only happens for a
     * logged-in user.
     */
    private void clearData() {
        if(ChatManagerHolder.gChatManager != null){
            ChatManagerHolder.gChatManager.disconnect(true);
        }
        PreferencesUtils.putString("key_im_token", "");
        if (BrinenexApplication.getUser_2() != null) {
            // Uses the user's auth token, so it has to run before setUser(null) removes the user
            // below.
            UserConnectionManager.unbindGeTuiCid(getActivity().getApplicationContext(), BrinenexApplication.getUser_2().auth_token, BrinenexApplication.getGeTuiClientId());
            UserService userService = new UserService();
            userService.removeUser(BrinenexApplication.getUser_2());
            if (PushConfig.pushCallBack != null) {
                PushConfig.pushCallBack.onLogout();
            }
            // From here on, getUser_2() returns null for every other screen.
            BrinenexApplication.setUser(null);
            stopSync();

            //退出分享平台
            Platform[] pfs = ShareSDK.getPlatformList();
            for (Platform platform : pfs) {
                platform.removeAccount();
            }
            // Other screens learn of the logout through this local broadcast before the host
            // activity closes.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Contants.INTENT_ACTION_USER_LOGOUT));
            // Also drops the cached "UPDATE_INFO", so the next settings screen fetches update info
            // again.
            BrinenexApplication.app.caches.clear();
            getActivity().finish();
        }
    }

    /**
     * 获取并显示版本号
     */
    private void showVersionName() {
        // Prefixes the package version name with "V"; for example "2.4.1" becomes "V2.4.1". An
        // empty name hides the label. A lookup failure is ignored and leaves the label as
        // inflated.
        final PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (StrUtils.isEmpty(versionName)) {
                mVersionName.setVisibility(View.GONE);
            } else {
                mVersionName.setVisibility(View.VISIBLE);
                mVersionName.setText("V" + versionName);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    //跳转到用户关系界面
    private void showRelationActivity() {
        Intent intent = new Intent(getActivity(), SocialRelationListActivity.class);
        // Reads main_account from the current user, so getUser_2() must be non-null here.
        intent.putExtra(SocialRelationListActivity.EXTRA_UID, BrinenexApplication.getUser_2().main_account);
        startActivity(intent);
    }

    /**
     * One listener serves every clickable row and dispatches on the view id. The user is read once
     * per click, and profile-editing cases refuse to act without one.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = BrinenexApplication.getUser_2();
            switch (v.getId()) {
                case R.id.personal_center_clear_cache_layout:
                    // Empties the disk cache, then re-reads its size so the label reflects the
                    // cleared state.
                    Fresco.getImagePipelineFactory().getMainFileCache().clearAll();
                    setCacheSize();
                    Toast.show("已清空缓存");
                    break;
                case R.id.personal_center_feedback_layout:
                    // A new dialog is built on every tap and configured after show(). Its confirm
                    // button copies a string resource to the clipboard and then closes the dialog.
                    final CommonDialog commonDialog = new CommonDialog(getActivity());
                    commonDialog.show();
                    commonDialog.setHasTitleBar(false).setTip(getActivity().getString(R.string.message_tips));

                    commonDialog.setConfirmButtonText(getActivity().getString(R.string.copy_wechat_no)).setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Object o) {
                            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText(null, getActivity().getString(R.string.wechat_no)));
                            Toast.show("复制成功");
                            commonDialog.dismiss();
                        }
                    });
                    break;
                case R.id.complain_layout:
                    // Logged-out users get the login dialog with TASK_SHOW_COMPLAIN recorded, so
                    // the complaint screen opens after a successful login.
                    if (user == null) {
                        showLoginDialog(TASK_SHOW_COMPLAIN);
                    } else {
                        startActivity(new Intent(getActivity(), ComplainActivity.class));
                    }
                    break;

                case R.id.personal_center_notification_setting_layout:
                    Intent intentNotify = new Intent(getActivity(), NotificationSettingActivity.class);
                    startActivity(intentNotify);
                    break;
                case R.id.personal_center_about_brinenex_layout:
                    Intent startAboutUsActivityIntent = new Intent(getActivity(), AboutUsActivity.class);
                    startActivity(startAboutUsActivityIntent);
                    break;
                case R.id.personal_center_common_problem_layout:
                    Intent startCommonProblemActivityIntent = new Intent(getActivity(), WebViewActivity.class);
                    // Opens the FAQ page in the in-app web view, without its navigation bar.
                    startCommonProblemActivityIntent.putExtra(WebViewActivity.TITLE, COMMON_PROBLEM_TITLE);
                    startCommonProblemActivityIntent.putExtra(WebViewActivity.URL, COMMON_PROBLEM_URL);
                    startCommonProblemActivityIntent.putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);
                    startActivity(startCommonProblemActivityIntent);
                    break;
                case R.id.personal_center_recommand_brinenex_layout:
                    // The share dialog is created once and reused. Its content and callback are
                    // reset on every tap.
                    if (mRepostDialog == null) {
                        mRepostDialog = new RepostDialog(getActivity());
                    }
                    mRepostDialog.setTitle("出发吧-旅行计划");
                    mRepostDialog.setUrl(getString(R.string.share_host_url));
                    mRepostDialog.setSiteUrl(getString(R.string.share_host_url));
                    mRepostDialog.setTitleUrl(getString(R.string.share_host_url));
                    mRepostDialog.setSite(getString(R.string.share_host_url));
                    mRepostDialog.setCallback(mOnekeyCallBack);
                    mRepostDialog.setText("#出发吧-旅行计划#，用手机计划旅行，随时查看修改行程安排，简单、高效、省心，推荐之：http://travel.example ");
                    mRepostDialog.setImageUrl("http://assets.travel.example/share/share_app.jpg");
                    mRepostDialog.show();
                    break;
                case R.id.personal_center_check_update_layout:
                    // Uses whatever details and URL showUpdateInfo stored. It does nothing when no
                    // update was found.
                    showUpdateDialog(mUpdateDetails, mDownloadUpdateUrl);
                    break;
                case R.id.personal_center_verify_email_layout:
                    // Guards the row for the case where it is clicked while the email is already
                    // considered verified.
                    if (mHasVerifiedEmail) {
                        return;
                    }
                    new CommonDialog(getActivity()).setHasTitleBar(false)
                            .setTip("验证邮箱是找回密码的重要途径")
                            .setCancelButtonText("稍后")
                            .setConfirmButtonText("立即验证")
                            .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(Object o) {
                                    // Asks the server to resend the verification mail, then shows
                                    // an information-only dialog with no confirm button.
                                    UserConnectionManager.resendEmail(getActivity(), BrinenexApplication.getUser_2().auth_token);
                                    new CommonDialog(getActivity()).setHasTitleBar(false)
                                            .setHasConfirmButton(false)
                                            .setTip("已经向你的注册邮箱发送验证邮件，点击邮件中的链接即可完成验证。")
                                            .setCancelButtonText("我知道了").show();
                                }
                            }).show();
                    break;
                case R.id.protocol_layout:
                    // mContext comes from BaseFragment.
                    startActivity(new Intent(mContext, ProtocolActivity.class));
                    break;
                case R.id.personal_center_logout_btn:
                    showLogoutDialog();
                    break;
                case R.id.setting_btn_exit:
                    showLogoutDialog();
                    break;
                // Each profile row below shows a login prompt toast and stops when no user is
                // logged in.
                case R.id.profile_edit_avatar:
                    // "修改头像";
                    if (user == null) {
                        Toast.show("请先登录!");
                        return;
                    }
                    choosePhoto();
                    break;
                case R.id.profile_edit_name_layout:
                    // "修改姓名";
                    if (user == null) {
                        Toast.show("请先登录!");
                        return;
                    }
                    Intent intentUserInfo = new Intent(getActivity(), UserEditNameActivity.class);
                    // Passes the name currently shown on the user card, so the editor starts from
                    // it. The result comes back through onActivityResult.
                    intentUserInfo.putExtra(UserEditNameActivity.EXTRA_NAME, userInfoView.getNameText().getText().toString());
                    startActivityForResult(intentUserInfo, USER_EDIT_NAME_REQUEST_CODE);
                    break;
                case R.id.profile_edit_desc_layout:
                    // "修改简介";
                    if (user == null) {
                        Toast.show("请先登录!");
                        return;
                    }
                    Intent intentIntro = new Intent(getActivity(), UserEditIntroActivity.class);
                    intentIntro.putExtra(UserEditIntroActivity.EXTRA_INTRO, userInfoView.getIntroView().getText().toString());
                    startActivityForResult(intentIntro, USER_EDIT_INTO_REQUEST_CODE);
                    break;
                case R.id.profile_edit_gender_layout:
                    // "修改性别";
                    if (user == null) {
                        Toast.show("请先登录!");
                        return;
                    }
                    // Gender selection is handled entirely by SettingHelper.
                    settingHelper.showGenderSelectDialog();
                    break;
                case R.id.profile_edit_phone_layout:
                    // "修改电话";
                    if (user == null) {
                        Toast.show("请先登录!");
                        return;
                    }
                    Intent startProfilePhoneActivityIntent = new Intent(getActivity(), ProfilePhoneActivity.class);
                    startActivityForResult(startProfilePhoneActivityIntent, UPDATE_PHONE_REQUEST_CODE);
                    break;
                case R.id.profile_edit_traveller:
                    // "修改常用联系人";
                    if (user == null) {
                        Toast.show("请先登录!");
                        return;
                    }
                    Intent intentTravel = new Intent(getActivity(), ContactActivity.class);
                    startActivity(intentTravel);
                    break;
                case R.id.personal_center_change_pwd_layout:
                    Intent startWebViewActivityIntent = new Intent(getActivity(), WebViewActivity.class);
                    startWebViewActivityIntent.putExtra(WebViewActivity.TITLE, "修改密码");
                    startWebViewActivityIntent.putExtra(WebViewActivity.URL, getString(R.string.change_pwd_url));
                    startActivity(startWebViewActivityIntent);
                    break;
                case R.id.profile_followers_layout:
                    // Records an analytics event before opening the relation list.
                    MobclickAgent.onEvent(getActivity(), "view_friends");
                    showRelationActivity();
                    break;
                case R.id.profile_invite_friends_layout:
                    Intent intentInvite = new Intent(getActivity(), InviteVoucherActivity.class);
                    startActivity(intentInvite);
                    break;
                case R.id.delete_account_layout:
                    // Starts the two-step confirmation; true marks the first prompt.
                    deleteAccount("确定删除出发吧账号么，此操作将删除该账号下所有数据且不可恢复", true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Title and page used by the common-problem row.
     */
    private static final String COMMON_PROBLEM_TITLE = "常见问题";
    private static final String COMMON_PROBLEM_URL = "http://travel.example/faq";

    /**
     * Confirms account deletion in two rounds. Confirming the first dialog calls this method again
     * with isFirstConfirm false, and only confirming that second dialog sends the delete request.
     */
    private void deleteAccount(String msg, final boolean isFirstConfirm) {
        new CommonDialog(mContext).setHasTitleBar(false)
                .setTip(msg)
                .setCancelButtonText("取消")
                .setConfirmButtonText("确定删除")
                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object o) {
                        if (isFirstConfirm) {
                            deleteAccount("请最后确认，删除出发吧账号将删除该账号下所有数据且不可恢复 ", false);
                        } else {
                            realDeleteAccount();
                        }
                    }
                }).show();
    }

    /**
     * Sends the delete-account GET as task 123, with the response read as a plain string.
     */
    private void realDeleteAccount() {
        HttpTask task = new HttpTask<String>(123, "httpGet", String.class, new TaskListener() {
            @Override
            public void onStart(BaseTask task) {

            }

            @Override
            public void onFail(BaseTask task, Exception e) {
                Toast.show("账号删除失败");
            }

            @Override
            public void onSuccess(BaseTask task, Object retObj) {
                // Success is only logged here. The local logout happens in onComplate, which
                // covers the error-free case.
                Log.i("out", "retObj==" + retObj + " result=onSuccess");
            }

            @Override
            public void onComplate(BaseTask task, Exception e, Object retObj) {
                Log.i("out", "e==" + e + " retObj==" + retObj);
                // A null exception means the request completed, so the session is cleared exactly
                // as on logout, and the host activity finishes.
                if(e == null)
                    clearData();
            }
        }, "https://api.travel.example/users/delete_account");
        // Makes the task deliver the raw response body as a String.
        task.httpmodel = BaseTask.HTTPMODEL.String;
        BrinenexApplication.app.addTask(task);
    }


    /**
     * Runs the action saved by showLoginDialog once the login succeeds. initData refreshes the
     * login-dependent rows before the target screen opens.
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {

        @Override
        public void start(Object obj) {

        }

        @Override
        public void success(Object obj) {
            mUser = BrinenexApplication.getUser_2();
            // With -1 or any unknown value, nothing happens beyond refreshing mUser.
            switch (mTaskAfterLogin) {
                case TASK_SHOW_FEEDBACK:
                    initData();
                    showFeedBack();
                    // Reset after running, so a later login from another path does not repeat the
                    // action.
                    mTaskAfterLogin = -1;
                    break;
                case TASK_SHOW_COMPLAIN:
                    initData();
                    Intent intent = new Intent(getActivity(), ComplainActivity.class);
                    startActivity(intent);
                    mTaskAfterLogin = -1;
                    break;
                default:
                    break;
            }
        }

        // Cancelling leaves mTaskAfterLogin as it was. The next showLoginDialog call overwrites it
        // anyway.
        @Override
        public void cancel(Object obj) {
        }

    };

    /**
     * Every share outcome shows a toast and closes the share dialog if one exists.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes from the name, intro, phone and photo screens are all handled by
        // SettingHelper.
        settingHelper.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Request codes for settingHelper.onActivityResult. 103 is used for the single-photo pick in
     * choosePhotoBody.
     */
    private static final int USER_EDIT_NAME_REQUEST_CODE = 101;
    private static final int USER_EDIT_INTO_REQUEST_CODE = 102;
    private static final int UPDATE_PHONE_REQUEST_CODE = 110;
    private static final int UPDATE_BACKGROUND_REQUEST_CODE = 103;

    /**
     * Static join-point description for choosePhoto, built once per class by initJoinPoints.
     */
    private static JoinPoint.StaticPart choosePhotoPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SettingFragment.java", SettingFragment.class);
        // Declares choosePhoto as a private void method with no parameters, so the aspect can read
        // the @CheckPermission annotation from its signature.
        choosePhotoPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "choosePhoto", "com.jalrarex.brinenex.moudles.setting.fragment.SettingFragment",
                        "", "", "", "void"), 602);
    }

    // 先由 PermissionAspect 检查读存储权限，再执行 choosePhotoBody
    @CheckPermission(permissions = "android.permission.READ_EXTERNAL_STORAGE")
    private void choosePhoto() {
        // A fresh runtime join point per call, with this fragment as both this and target.
        JoinPoint joinPoint = Factory.makeJP(choosePhotoPoint, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        // Index 0 holds the fragment and index 1 the join point. ChoosePhotoClosure.run
        // reads them back by these indexes.
        Object[] state = {this, joinPoint};
        // The aspect receives a closure instead of running the body directly. choosePhotoBody only
        // runs when the aspect proceeds through that closure after the storage permission check.
        aspect.checkPermission(new ChoosePhotoClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * The real body of choosePhoto, reached only through ChoosePhotoClosure. It is static, so the
     * fragment is passed in explicitly.
     */
    static final void choosePhotoBody(SettingFragment fragment, JoinPoint joinPoint) {
        Intent photoIntent = new Intent(fragment.getActivity(), PhotoPickActivity.class);
        // Limits the picker to a single photo. The picked result returns with code 103 through
        // onActivityResult.
        photoIntent.putExtra(PhotoPickActivity.EXTRA_MAX_PHOTO_NUMBER, 1);
        fragment.startActivityForResult(photoIntent, UPDATE_BACKGROUND_REQUEST_CODE);
    }

    /**
     * Reacts to DownloadService broadcasts. The installer opens only for a successful download of
     * the current update URL whose file exists and passes hasOwnSignature.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(tag, "onReceive: " + intent);
            if (intent != null && DownloadService.INTENT_ACTION.equals(intent.getAction())) {
                String downloadUrl = intent.getStringExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_URL);
                boolean downloadResult = intent.getBooleanExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_RESAULT, false);
                String downloadedFileName = intent.getStringExtra(DownloadService.INTENT_EXTRA_DOWNLOADED_FILE_NAME);
                // Comparing with mDownloadUpdateUrl skips downloads started for other URLs, and
                // skips all downloads while no update has been found.
                if (downloadResult && downloadUrl != null && downloadUrl.equals(mDownloadUpdateUrl)) {
                    if (!StrUtils.isEmpty(downloadedFileName) && new File(downloadedFileName).exists()
                            && hasOwnSignature(context, downloadedFileName)) {
                        // Hands the APK file to the system package installer in a new task,
                        // because the start comes from a receiver callback.
                        Intent intentDownload = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + downloadedFileName),
                                "application/vnd.android.package-archive");
                        intentDownload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentDownload);
                    }
                }
            }
        }
    };

    /**
     * Returns true only when the archive at apkPath declares this app's package name and carries
     * exactly the same signature array as the installed app. Missing archive info, missing or
     * empty signatures, or a lookup failure all return false.
     */
    private static boolean hasOwnSignature(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so the count and order of
            // signatures must also match.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开客服会话
     */
    private void showFeedBack(){
        // Opens the chat screen with the fixed support conversation and its operation menu
        // disabled.
        checkOfficialConversations();
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("tn", "出发君");
        intent.putExtra("to_user_id", "kefu1");
        intent.putExtra("ta", "http://assets.travel.example/share/logo.png");
        intent.putExtra(ChatActivity.SHOW_OPERATION_MENU, false);
        startActivity(intent);
    }

    /**
     * Only touches the HX SDK helper. Any exception is logged and swallowed, so the chat screen
     * still opens.
     */
    private void checkOfficialConversations(){
        try {
            HXSDKHelper.getInstance().isLogined();
        }catch (Exception e){
            Logger.e("checkOfficialConversations",e.toString());
        }
    }

    /**
     * Records the action to resume after login before showing the dialog. The dialog is created
     * once and not shown a second time while it is already visible.
     */
    private void showLoginDialog(int task) {
        mTaskAfterLogin = task;
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(getActivity(), mLoginCallBack);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    /**
     * Stops SyncService as part of logout.
     */
    private void stopSync() {
        Intent stopService = new Intent(getActivity(), SyncService.class);
        getActivity().stopService(stopService);
    }

    /**
     * Closure that AspectJ's around advice invokes to proceed. It ignores the run arguments and
     * uses the state array given to the constructor.
     */
    public static class ChoosePhotoClosure extends AroundClosure {
        public ChoosePhotoClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // state[0] is the fragment and state[1] the join point, matching the array built in
            // choosePhoto. The method returns null because choosePhoto is void.
            SettingFragment.choosePhotoBody((SettingFragment) state[0],  (JoinPoint)state[1]);    return null;
        }
    }
}
