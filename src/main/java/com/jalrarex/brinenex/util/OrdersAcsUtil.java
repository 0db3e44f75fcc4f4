package com.jalrarex.brinenex.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens of the order flow (product, package, form, order detail), so they can be
 * closed together once an order is done.
 */
public class OrdersAcsUtil {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void finish() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
