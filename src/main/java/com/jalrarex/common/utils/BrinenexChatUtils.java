package com.jalrarex.common.utils;

import android.content.Context;

import cn.wildfirechat.remote.ChatManager;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.SharePreferencesTag;

/**
 * Connection of the chat client.
 */
public class BrinenexChatUtils {

    /**
     * Connects the chat client as the given user, or the signed-in one when user is null, with the
     * stored IM token; its id is stored as the IM user id. Without a user nothing happens, and a
     * client already connected as that user is left as it is.
     */
    public static void connectIM(Context context, User user) {
        if (user == null) {
            user = BrinenexApplication.getUser_2();
        }
        if (user == null) {
            return;
        }
        String imUserId = String.valueOf(user.main_account);
        if (imUserId.equals(ChatManager.Instance().getUserId())) {
            return;
        }
        PreferencesUtils.putString(SharePreferencesTag.KEY_IM_USER_ID, imUserId);
        ChatManager.Instance().connect(imUserId, PreferencesUtils.getString(SharePreferencesTag.KEY_IM_TOKEN));
    }
}
