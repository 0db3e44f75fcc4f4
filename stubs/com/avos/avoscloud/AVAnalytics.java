/*
 * Stand-in for LeanCloud's AVAnalytics (no registry serves the old SDK): records the calls and
 * sends nothing. No online configuration is ever received, so getConfigParams gives the default.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AVAnalytics {
    private static final List<String> CALLS = new ArrayList<String>();

    /** The calls recorded so far, in order, e.g. "onResume MainActivity". */
    public static synchronized List<String> getCalls() {
        return Collections.unmodifiableList(new ArrayList<String>(CALLS));
    }

    private static synchronized void record(String call) {
        CALLS.add(call);
    }

    public static void enableCrashReport(Context context, boolean enable) {
        record("enableCrashReport " + enable);
    }

    public static void setAnalyticsEnabled(boolean enable) {
        record("setAnalyticsEnabled " + enable);
    }

    public static void setSessionContinueMillis(long millis) {
        record("setSessionContinueMillis " + millis);
    }

    public static void setAppChannel(String channel) {
        record("setAppChannel " + channel);
    }

    public static void setOnlineConfigureListener(AVOnlineConfigureListener listener) {
        record("setOnlineConfigureListener");
    }

    public static String getConfigParams(Context context, String key, String defaultValue) {
        return defaultValue;
    }

    public static void trackAppOpened(Intent intent) {
        record("trackAppOpened " + (intent == null ? null : intent.getComponent()));
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }
}
