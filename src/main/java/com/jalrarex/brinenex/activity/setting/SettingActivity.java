/*
 * Settings screen with rows that depend on the account, cache size, app version and an update
 * notice, all routed through one click listener. onCreate finds and wires the views, and for a
 * user with an email it shows the password rows and fetches user info. It then sets the logged-in
 * rows, cache size and version, compares the version in remote config with the installed one, and
 * registers a local receiver for download broadcasts, which onDestroy removes. showLogoutDialog,
 * openOfficialChat and stopSync are package-visible and are not called within this class.
 */
package com.jalrarex.brinenex.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.androidservice.DownloadService;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.chat.activity.ChatActivity;
import com.jalrarex.brinenex.chat.base.helper.ChatManager;
import com.jalrarex.brinenex.connection.UserApi;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.dialog.FindItemService;
import com.jalrarex.brinenex.dialog.ShareHelper;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.sync.SyncService;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StringUtils;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    final String TAG = SettingActivity.class.getSimpleName();

    /**
     * A snapshot taken by refreshUserState. It is not updated when the application's user changes
     * later.
     */
    User currentUser;

    UserService userService = new UserService();

    private FindItemService verifyDialog;

    /**
     * -1 means no code is recorded. showVerifyDialog stores the requested code here before showing
     * the dialog.
     */
    int pendingRequestCode = -1;

    boolean enabled = true;

    private Button logoutButton;

    private ConfirmDialog logoutDialog;

    private ConfirmDialog updateDialog;


    private RelativeLayout feedbackLayout;

    private LinearLayout notificationLayout;

    private RelativeLayout clearCacheLayout;

    private TextView cacheSizeText;

    private TextView versionText;

    private TextView updateTipText;

    /**
     * Set only by checkUpdate when the remote version is newer, and null until then.
     */
    String downloadUrl;   // 下载链接

    String updateDetails;  // 更新详情

    ShareHelper shareHelper;

    /**
     * Registered in onCreate for DownloadService.ACTION_DOWNLOAD through LocalBroadcastManager,
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

    /**
     * 监听器类，点击事件
     */
    View.OnClickListener clickListener = new SettingClickListener(this);


    private FindItemService.FollowResultListener verifyListener = new VerifyResultListener(this);

    /**
     * 分享成功与失败的监听事件
     */
    PlatformActionListener shareListener = new SharePlatformListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_center));
        setContentView(R.layout.setting_activity);
        // initViews must come first, because refreshUserState and checkUpdate write to views it
        // finds.
        initViews();
        refreshUserState();
        checkUpdate();
        registerReceiver();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        feedbackLayout = (RelativeLayout) findViewById(R.id.personal_center_feedback_layout);
        notificationLayout = (LinearLayout) findViewById(R.id.personal_center_notification_setting_layout);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.personal_center_clear_cache_layout);

        cacheSizeText = (TextView) findViewById(R.id.personal_center_current_cache_size);
        versionText = (TextView) findViewById(R.id.personal_center_about_brinenex_version_name);
        logoutButton = (Button) findViewById(R.id.personal_center_logout_btn);

        feedbackLayout.setOnClickListener(clickListener);
        notificationLayout.setOnClickListener(clickListener);
        clearCacheLayout.setOnClickListener(clickListener);


        updateTipText = (TextView) findViewById(R.id.personal_center_check_update_tip);

        // 关于
        findViewById(R.id.personal_center_about_brinenex_layout).setOnClickListener(clickListener);
        // 常见问题
        findViewById(R.id.personal_center_common_problem_layout).setOnClickListener(clickListener);
        // 推荐
        findViewById(R.id.personal_center_recommand_brinenex_layout).setOnClickListener(clickListener);
        // 评价
        findViewById(R.id.personal_center_evaluate_brinenex_layout).setOnClickListener(clickListener);
        // 更新
        findViewById(R.id.personal_center_check_update_layout).setOnClickListener(clickListener);

        // The password, email-verify and two divider rows start hidden. For a user with an email,
        // three of them are shown again below, and the verify-email row stays hidden.
        findViewById(R.id.personal_center_change_pwd_layout).setVisibility(View.GONE);
        findViewById(R.id.personal_center_verify_email_layout).setVisibility(View.GONE);
        findViewById(R.id.personal_center_change_pwd_layout_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.setting_check_update_bottom_line).setVisibility(View.GONE);

        if (BrinenexApplication.getCurrentUser() != null && !TextUtils.isEmpty(BrinenexApplication.getCurrentUser().email)) {
            findViewById(R.id.personal_center_change_pwd_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.personal_center_change_pwd_layout_bottom_line).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_check_update_bottom_line).setVisibility(View.VISIBLE);
            // 修改密码
            findViewById(R.id.personal_center_change_pwd_layout).setOnClickListener(clickListener);
            // Requests fresh user info with the current user's auth token, and the result goes to
            // UserInfoCallback.
            fetchUserInfo();  // 拉取更新用户信息
        }

        logoutButton.setOnClickListener(clickListener);
    }

    private void checkUpdate() {
        // Cleared first so no notice remains when any check below returns early.
        updateTipText.setText("");
        String updateConfig = BrinenexApplication.getConfig("android_config_check_update");
        if (!StringUtils.isEmpty(updateConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(updateConfig);
                String version = jsonObject.optString("version_code");
                // Both versions must be exactly three dot-separated numbers. optString gives a
                // non-matching string for a missing key, so the method returns.
                if (version == null || !version.matches("\\d+\\.\\d+\\.\\d+")) {
                    return;
                }
                String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                if (appVersion == null || !appVersion.matches("\\d+\\.\\d+\\.\\d+")) {
                    return;
                }
                String[] versionSplits = version.split("\\.");
                String[] appVersionSplits = appVersion.split("\\.");
                // Compares major, then minor, then patch, and stops at the first difference.
                // Remote 2.3.0 against installed 2.2.9: major differs by 0, minor by 1, so the tip
                // is shown. Remote 2.3.0 against installed 2.3.0: patch differs by 0, so it
                // returns.
                int result = Integer.parseInt(versionSplits[0]) - Integer.parseInt(appVersionSplits[0]);
                if (result < 0) {
                    return;
                } else if (result == 0) {
                    result = Integer.parseInt(versionSplits[1]) - Integer.parseInt(appVersionSplits[1]);
                    if (result < 0) {
                        return;
                    } else if (result == 0) {
                        result = Integer.parseInt(versionSplits[2]) - Integer.parseInt(appVersionSplits[2]);
                        if (result <= 0) {
                            return;
                        }
                    }
                }
                updateTipText.setText(R.string.personal_center_find_update);
                // Kept for showUpdateDialog, which does nothing when either value is empty.
                downloadUrl = jsonObject.optString("download_url");
                updateDetails = jsonObject.optString("details");
            } catch (JSONException | PackageManager.NameNotFoundException ignored) {
            }
        }
    }

    private void fetchUserInfo() {
        if (BrinenexApplication.getCurrentUser() != null) {
            UserApi.getUserInfo(SettingActivity.this, BrinenexApplication.getCurrentUser().auth_token, new UserInfoCallback(this));
        }
    }

    private void showUpdateDialog(String updateDetails, final String downloadUrl) {
        if (StringUtils.isEmpty(updateDetails) || StringUtils.isEmpty(downloadUrl)) {
            return;
        }
        // The dialog is built once, so its message comes from the details passed on the first
        // call. Later calls reuse that dialog.
        if (updateDialog == null) {
            updateDialog = new ConfirmDialog(this);
            updateDialog.setTitle("版本更新");
            updateDialog.setMessage(updateDetails);
            updateDialog.setPositiveText("下载");
            updateDialog.setNegativeText("以后再说");
            updateDialog.setOnConfirmListener(new UpdateDialogListener(this));
        }
        if (updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateDialog.show();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(DownloadService.ACTION_DOWNLOAD);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The unread flag is always saved as false, before the base class saves its own state.
        outState.putBoolean("notification_have_unread", false);
        super.onSaveInstanceState(outState);
    }

    /**
     * 刷新用户账号是否存在，并显示相关信息
     */
    final void refreshUserState() {
        currentUser = BrinenexApplication.getCurrentUser();
        // The logout button and notification settings row are shown only when a user is logged in.
        // Cache size and version are refreshed either way.
        if (currentUser != null) {
            logoutButton.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
            notificationLayout.setVisibility(View.GONE);

        }
        updateCacheSize();
        showVersion();
    }

    /**
     * 刷新缓存信息
     */
    final void updateCacheSize() {
        cacheSizeText.setText("0 M");
        float size = Fresco.b().f().a();
        // The value from Fresco is divided by 1024 × 1024, with negatives clamped to zero, and
        // shown with two decimals. For example, 5242880 gives "5.00 M".
        float cacheSize = (size / (1024f * 1024f));
        if (cacheSize <= 0) {
            cacheSize = 0;
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String formatText = decimalFormat.format(cacheSize) + " M";
        cacheSizeText.setText(formatText);
    }


    /**
     * 刷新版本号信息
     */
    private void showVersion() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The version is shown as "V" plus the name when present and is hidden when empty. If
            // the package is not found, the view is left unchanged.
            if (StringUtils.isEmpty(version)) {
                versionText.setVisibility(View.GONE);
            } else {
                versionText.setVisibility(View.VISIBLE);
                versionText.setText("V" + version);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }


    /**
     * 加入官方人员的信息，显示在【消息】里
     */
    private void addOfficialMessage() {
        try {
            // Acts only when the chat client is logged in. It scans all conversations for the
            // official assistant's id and stops there if one is found.
            if (ChatManager.getInstance().isLoggedIn()) {
                Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
                EMConversation conversation;
                boolean found = false;
                for (EMConversation c : conversations.values()) {
                    if ("kefu1".equals(c.getUserName())) {
                        found = true;
                    }
                }
                if (!found) {
                    conversation = EMChatManager.getInstance().getConversation("kefu1");
                    // Builds a local incoming, unread text message with the welcome text plus name
                    // and avatar attributes. Saving it and adding it to the conversation makes the
                    // official conversation appear in the message list.
                    EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    message.setAttribute("fn", "官方助手");
                    message.setAttribute("fa", "http://assets.example/share/logo.png");
                    message.setUnread(true);
                    message.setReceipt(ChatManager.getInstance().getUserName());
                    TextMessageBody body = new TextMessageBody(getString(R.string.brinenex_welcome_word));
                    message.addBody(body);
                    message.setFrom("kefu1");
                    // The id joins Packet.nextID() with the current time in milliseconds as hex,
                    // minus its first six hex digits.
                    message.setMsgId(Packet.nextID() + "-" + Long.toHexString(System.currentTimeMillis()).substring(6));
                    EMChatManager.getInstance().saveMessage(message);
                    conversation.addMessage(message);
                }
            }
        } catch (Exception e) {
            // Any failure while seeding the conversation is logged and not rethrown, so
            // openOfficialChat still opens the chat.
            Logger.error("checkOfficialConversations", e.toString());
        }
    }

    /**
     * 打开官方聊天室
     */
    final void openOfficialChat() {
        // 把官方人员的信息加入【消息】中
        addOfficialMessage();

        // Opens ChatActivity for the official assistant, passing the display name, user id and
        // avatar as extras.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("tn", "官方助手");
        intent.putExtra("to_user_id", "kefu1");
        intent.putExtra("ta", "http://assets.example/share/logo.png");
        intent.putExtra(ChatActivity.EXTRA_IS_OFFICIAL, false);
        startActivity(intent);
    }


    private void showVerifyDialog(int requestCode) {
        pendingRequestCode = requestCode;
        // The dialog is created once with verifyListener and shown only if it is not already
        // showing. pendingRequestCode is updated on every call.
        if (verifyDialog == null) {
            verifyDialog = new FindItemService(this, verifyListener);
        }
        if (!verifyDialog.isShowing()) {
            verifyDialog.show();
        }
    }

    final void showLogoutDialog() {
        // Built once with cancel disabled and LogoutDialogListener, then reused. A visible dialog
        // is dismissed before show is called again.
        if (logoutDialog == null) {
            logoutDialog = new ConfirmDialog(this);
            logoutDialog.setCancelEnabled(false);
            logoutDialog.setMessage(getString(R.string.personal_center_logout_tip));
            logoutDialog.setPositiveText("确定退出");
            logoutDialog.setOnConfirmListener(new LogoutDialogListener(this));
        }
        if (logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        logoutDialog.show();
    }

    final void stopSync() {
        // Stops SyncService through an explicit intent for that class.
        Intent syncServiceIntent = new Intent(this, SyncService.class);
        stopService(syncServiceIntent);
    }

}
