/*
 * Keeps per-account on/off switches for five kinds of reminders in the app's default
 * SharedPreferences, plus a per-account flag recording whether these switches were initialised.
 * Each key is a prefix constant with the logged-in user's main_account appended, so with
 * main_account 42 the follow reminder lives under "follow_you42". The instance getters and savers
 * build that key and pass it to getBoolean and save, which use the Context given to the
 * constructor. The static isInit and setInit use the application context instead. Turning private
 * messages on or off also switches notifications in the chat SDK helper.
 */
package com.jalrarex.brinenex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.chat.DemoHXSDKHelper;

// 通知设置的帮助类
public class NotificationSettingHelper {

    /**
     * Key prefixes for the five reminder switches; in this class each is used only with
     * main_account appended, so every account on the device keeps its own settings.
     */
    public static String PRIVATE_MSG = "private_msg"; // 私信
    public static String FOLLOW_YOU = "follow_you";   //关注你的
    public static String COMMENT_REPLY = "comment_reply"; // 评论和回复
    public static String COLLECT_JOURNAL = "collect_journal"; // 收藏你的文章
    public static String COMMENT_USEFUL = "comment_useful"; // 评论有用
    /**
     * Prefix for the per-account initialisation flag, read by isInit and written by setInit.
     */
    private static String IS_NOTIFICATION_INIT = "is_notification_init"; // 是否已经初始化了通知设置

    /**
     * Context for the instance reads and writes; when it is null, save does nothing and both
     * getBoolean overloads return false.
     */
    private Context mContext;

    public NotificationSettingHelper(Context context) {
        this.mContext = context;
    }


    /**
     * Returns false when there is no application context, no logged-in user, or no flag stored yet
     * for that account.
     */
    public static boolean isInit() {
        Context context = BrinenexApplication.getContext();
        if (context == null) {
            return false;
        }

        if (BrinenexApplication.getUser_2() == null) {
            return false;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_NOTIFICATION_INIT + BrinenexApplication.getUser_2().main_account, false);
    }

    /**
     * Does nothing without an application context or a logged-in user; commit writes
     * synchronously, so an isInit call made afterwards sees the new value.
     */
    public static void setInit(Boolean isInit) {

        Context context = BrinenexApplication.getContext();

        if (context == null) {
            return;
        }
        if (BrinenexApplication.getUser_2() == null) {
            return;
        }


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_NOTIFICATION_INIT + BrinenexApplication.getUser_2().main_account, isInit);
        editor.commit();
    }

    /**
     * An account with nothing saved reads as true, so reminders start enabled, while having no
     * logged-in user reads as false; the other four getters follow the same rule.
     */
    public boolean getFollowYouRemind() {

        if (BrinenexApplication.getUser_2() != null) {
            return getBoolean(FOLLOW_YOU + BrinenexApplication.getUser_2().main_account, true);
        } else {
            return false;
        }
    }

    public boolean getCommentReplyRemind() {
        if (BrinenexApplication.getUser_2() != null) {
            return getBoolean(COMMENT_REPLY + BrinenexApplication.getUser_2().main_account, true);
        } else {
            return false;
        }
    }

    public boolean getPrivateMsgRemind() {
        if (BrinenexApplication.getUser_2() != null) {

            return getBoolean(PRIVATE_MSG + BrinenexApplication.getUser_2().main_account, true);
        } else {
            return false;
        }
    }

    public boolean getCollectJournalRemind() {
        if (BrinenexApplication.getUser_2() != null) {

            return getBoolean(COLLECT_JOURNAL + BrinenexApplication.getUser_2().main_account, true);
        } else {
            return false;
        }
    }

    public boolean getCommentUsefulRemind() {
        if (BrinenexApplication.getUser_2() != null) {

            return getBoolean(COMMENT_USEFUL + BrinenexApplication.getUser_2().main_account, true);
        } else {
            return false;
        }
    }

    /**
     * Without a logged-in user the value is dropped; the other savers behave the same way.
     */
    public void saveFollowYouRemind(boolean isRemaind) {

        if (BrinenexApplication.getUser_2() != null) {
            save(FOLLOW_YOU + BrinenexApplication.getUser_2().main_account, isRemaind);
        }

    }

    public void saveCommentReplyRemind(boolean isRemaind) {

        if (BrinenexApplication.getUser_2() != null) {
            save(COMMENT_REPLY + BrinenexApplication.getUser_2().main_account, isRemaind);
        }
    }

    public void savePrivateMsgRemind(boolean isRemaind) {

        if (BrinenexApplication.getUser_2() != null) {
            save(PRIVATE_MSG + BrinenexApplication.getUser_2().main_account, isRemaind);
        }

        // The chat SDK notification switch is applied even when no user is logged in and nothing
        // was saved.
        if (isRemaind) {
            DemoHXSDKHelper.getInstance().openNotification();
        } else {
            DemoHXSDKHelper.getInstance().closeNotification();
        }

    }

    public void saveCollectJournalRemind(boolean isRemaind) {
        if (BrinenexApplication.getUser_2() != null) {
            save(COLLECT_JOURNAL + BrinenexApplication.getUser_2().main_account, isRemaind);
        }
    }

    public void saveCommentUsefulRemind(boolean isRemaind) {
        if (BrinenexApplication.getUser_2() != null) {
            save(COMMENT_USEFUL + BrinenexApplication.getUser_2().main_account, isRemaind);
        }
    }

    /**
     * The key is stored exactly as given, with no account suffix added here.
     */
    public void save(String key, boolean isRemaind) {
        if (mContext != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, isRemaind);
            editor.commit();
        }
    }

    /**
     * Missing keys read as false here, unlike the reminder getters, which pass true as the
     * default.
     */
    public boolean getBoolean(String key) {
        if (mContext != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            return preferences.getBoolean(key, false);
        } else {
            return false;
        }
    }

    public boolean getBoolean(String key, boolean defaultBoolean) {
        if (mContext != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            return preferences.getBoolean(key, defaultBoolean);
        } else {
            // A null context yields false even when the caller's default is true.
            return false;
        }
    }

}
