/*
 * Keeps the default SharedPreferences in a static field from application start and offers static
 * typed save and load helpers over it; each save commits at once.
 */
package com.jalrarex.brinenex.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BaseApplication extends Application {
    /**
     * Null until onCreate runs, so every helper must be called only after the application has been
     * created.
     */
    private static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public static void saveString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        editor.commit();
    }

    public static String loadString(String key) {
        // A missing key returns null; loadBoolean(String) likewise falls back to false.
        return preferences.getString(key, null);
    }

    public static void saveBoolean(String key, boolean b) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, b);
        editor.commit();
    }

    public static void saveInt(String key, int i) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, i);
        editor.commit();
    }

    public static int loadInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static boolean loadBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean loadBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
