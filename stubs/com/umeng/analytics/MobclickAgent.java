/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics; no registry serves it): records the
 * calls in order and sends nothing. No online configuration is ever fetched.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    private static final List<String> CALLS = new ArrayList<String>();

    /** The calls recorded so far, in order, e.g. "onEvent share_postcard". */
    public static synchronized List<String> getCalls() {
        return Collections.unmodifiableList(new ArrayList<String>(CALLS));
    }

    private static synchronized void record(String call) {
        CALLS.add(call);
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onPageStart(String page) {
        record("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        record("onPageEnd " + page);
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }

    public static void updateOnlineConfig(Context context) {
        record("updateOnlineConfig");
    }

    public static void updateOnlineConfig(Context context, String appKey, String channel) {
        record("updateOnlineConfig " + channel);
    }
}
