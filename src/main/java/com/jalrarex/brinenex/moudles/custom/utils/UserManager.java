/*
 * Exposes the custom module's logged-in user from PreferencesUtils: a non-empty saved user id
 * means logged in, and updateLoginUserInfo copies a login response into the settings in one batch.
 * The instance has no fields, so all state lives in the preferences.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalrarex.brinenex.moudles.custom.model.LoginRegBean;

/**
 * 定制模块里手机号登录的用户, 存在 PreferencesUtils 里; 有用户 id 即为已登录.
 */
public class UserManager {

    private static UserManager instance;

    private UserManager() {
    }

    /**
     * context 不用于存储 (设置经由 Application 读写), 保留参数与调用方一致.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public boolean isLogin() {
        // An empty string counts as logged out, as does a missing key.
        return !TextUtils.isEmpty(getUserId());
    }

    public String getUserId() {
        return PreferencesUtils.getString(SharePreferencesTag.KEY_UID);
    }

    public String getMobile() {
        return PreferencesUtils.getString(SharePreferencesTag.KEY_MOBILE);
    }

    /**
     * 登录成功后保存用户信息; userInfo 为空则不变.
     */
    public void updateLoginUserInfo(LoginRegBean.UserInfoBean userInfo) {
        if (userInfo == null) {
            return;
        }
        // Every field is queued with a NoCommit put and written by the single commit at the end,
        // so readers do not see a half-updated user.
        PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_UID, userInfo.user_id);
        PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_MOBILE, userInfo.user_mobile);
        PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_NAME, userInfo.user_nickname);
        PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_REALNAME, userInfo.user_realname);
        PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_ICON, userInfo.user_icon);
        PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_ICON_SMALL, userInfo.icon_small);
        PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_EMAIL, userInfo.user_email);
        PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_VIP_ID, userInfo.lv_id);
        PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_VIP_END_TIME, userInfo.lv_end);
        // Only the exact text "1" marks a designer; any other value, or null, stores false.
        PreferencesUtils.putBooleanNoCommit(SharePreferencesTag.KEY_IS_DESIGNER, "1".equals(userInfo.is_designer));
        // VIP needs both lv_adviser equal to "1" and a non-null lv_info, so lv_info is non-null
        // inside the if below.
        boolean isVip = "1".equals(userInfo.lv_adviser) && userInfo.lv_info != null;
        PreferencesUtils.putBooleanNoCommit(SharePreferencesTag.KEY_IS_VIP, isVip);
        // When not VIP, any earlier name and discount entries are left as they were; only
        // KEY_IS_VIP changes to false.
        if (isVip) {
            PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_VIP_NAME, userInfo.lv_info.name);
            PreferencesUtils.putStringNoCommit(SharePreferencesTag.KEY_VIP_DISCOUNT, userInfo.lv_info.discount);
        }
        // Writes the whole batch at once; its boolean result is not checked.
        PreferencesUtils.commit();
    }
}
