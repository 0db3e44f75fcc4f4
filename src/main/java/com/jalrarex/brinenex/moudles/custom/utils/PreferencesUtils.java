/*
 * Reads and writes one private SharedPreferences file through the application context.
 * Single-value puts open a new editor and commit at once, returning whether the write succeeded.
 * The NoCommit puts all go into one shared pending editor that stays open until commit writes them
 * together, so a batch reaches storage at once.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrarex.brinenex.app.BrinenexApplication;

/**
 * 定制模块的本地设置 (键见 SharePreferencesTag). put* 立即写入; put*NoCommit 先积攒, 由 commit() 一次写入.
 */
public class PreferencesUtils {

    private static final String PREFERENCES_NAME = "custom_preferences";

    /**
     * Shared by every NoCommit call until commit clears it; the synchronized methods guard it.
     */
    private static SharedPreferences.Editor pendingEditor;

    private static SharedPreferences getPreferences() {
        // Looked up on each call; the platform returns the same preferences object for the same
        // name within a process.
        return BrinenexApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static boolean putString(String key, String value) {
        // commit writes to disk on the calling thread and returns its result, unlike apply.
        return getPreferences().edit().putString(key, value).commit();
    }

    public static boolean putBoolean(String key, boolean value) {
        return getPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean putLong(String key, long value) {
        return getPreferences().edit().putLong(key, value).commit();
    }

    public static synchronized void putStringNoCommit(String key, String value) {
        getPendingEditor().putString(key, value);
    }

    public static synchronized void putBooleanNoCommit(String key, boolean value) {
        getPendingEditor().putBoolean(key, value);
    }

    /**
     * 写入之前 put*NoCommit 积攒的值.
     */
    public static synchronized boolean commit() {
        if (pendingEditor == null) {
            return true;
        }
        // Cleared even when the commit fails, so the failed values are not retried by a later
        // commit.
        boolean result = pendingEditor.commit();
        pendingEditor = null;
        return result;
    }

    private static SharedPreferences.Editor getPendingEditor() {
        // Created lazily on the first NoCommit put after a commit.
        if (pendingEditor == null) {
            pendingEditor = getPreferences().edit();
        }
        return pendingEditor;
    }
}
