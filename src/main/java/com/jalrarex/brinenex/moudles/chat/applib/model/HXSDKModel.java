/*
 * Stores the chat notification switch in a private SharedPreferences file, so the choice lasts
 * across restarts. Subclasses supply the Context that is used to open it.
 */
package com.jalrarex.brinenex.moudles.chat.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chat settings kept by the chat helper: whether new-message notifications are shown.
 */
public abstract class HXSDKModel {
    private static final String PREFS_NAME = "chat_sdk_settings";
    private static final String KEY_NOTIFICATION = "setting_msg_notification";

    protected Context context;

    public HXSDKModel(Context context) {
        this.context = context;
    }

    public void setSettingMsgNotification(boolean enabled) {
        getPreferences().edit().putBoolean(KEY_NOTIFICATION, enabled).apply();
    }

    /**
     * The switch defaults to true until setSettingMsgNotification has been called once.
     */
    public boolean getSettingMsgNotification() {
        return getPreferences().getBoolean(KEY_NOTIFICATION, true);
    }

    /**
     * The file is looked up on each call. Within a process the same instance comes back, so a
     * value saved with apply can be read at once.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
