package com.jalrarex.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, and the ones that close together with the home activity.
 */
public class AcUtils {

    private static final List<Activity> activities = new ArrayList<Activity>();
    private static final List<Activity> closeActivities = new ArrayList<Activity>();

    public static void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void addClose(Activity activity) {
        if (!closeActivities.contains(activity)) {
            closeActivities.add(activity);
        }
    }

    public static void removeClose(Activity activity) {
        closeActivities.remove(activity);
    }

    /**
     * Finishes every activity on the close list. Each one removes itself as it finishes.
     */
    public static void finishClose() {
        for (Activity activity : new ArrayList<Activity>(closeActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        closeActivities.clear();
    }

    /**
     * A copy of the open activities, oldest first.
     */
    public static List<Activity> getActivities() {
        return new ArrayList<Activity>(activities);
    }
}
