/*
 * Collects activities in a static list so they can be finished together; the list holds strong
 * references until remove or finish.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制下单流程中打开的页面; 下单完成后 finish() 一并关闭.
 */
public class CustomOrderActUtils {

    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        // Adding the same activity twice keeps a single entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void finish() {
        // Iterates over a copy and clears first, so an activity that calls remove while finishing
        // does not change the list being walked.
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
