/*
 * Keeps per-resource share, copy and favourite counters in RouteThemeCounter objects on AVOS
 * Cloud. Each public method queries by resId in the background. In the callback it either changes
 * one column of the first matching row or, when no row exists, creates a row with all three
 * counters set. Saves use saveEventually, so they may be sent later, and callers get no result or
 * error back.
 */
package com.jalrarex.brinenex.common.avos;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class AvosCountObject {
    /**
     * Class and column names must match the cloud schema; resId is the key every method queries
     * on.
     */
    public static final String AVOS_COUNTER_NAME = "RouteThemeCounter";
    public static final String AVOS_COUNTER_SHARE = "share";
    public static final String AVOS_COUNTER_COPY = "copy";
    public static final String AVOS_COUNTER_FAVOR = "fav";
    public static final String AVOS_COUNTER_RESID = "resId";

    public static void addShareCount(final String resId) {

        // Exceptions thrown while building or starting the query are swallowed, so a failed call
        // silently leaves the counter as it was.
        try {
            AVQuery<AVObject> query = new AVQuery<AVObject>(AVOS_COUNTER_NAME);

            query.whereEqualTo(AVOS_COUNTER_RESID, resId);
            // The lookup runs in the background. A failed query leaves the counter rows untouched
            // instead of taking the create branch.
            query.findInBackground(new FindCallback<AVObject>() {

                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e != null) return;
                    // A null or empty list means nothing matched; both cases take the create
                    // branch.
                    if (list != null && list.size() > 0) {
                        // When several rows share a resId, only the first one returned is changed.
                        AVObject avObject = list.get(0);
                        avObject.increment(AVOS_COUNTER_SHARE, 1);
                        avObject.saveEventually();
                    } else {
                        AVObject avObject = new AVObject(AVOS_COUNTER_NAME);
                        avObject.put(AVOS_COUNTER_SHARE, 1);
                        avObject.put(AVOS_COUNTER_COPY, 0);
                        avObject.put(AVOS_COUNTER_FAVOR, 0);
                        avObject.put(AVOS_COUNTER_RESID, resId);
                        avObject.saveEventually();
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Same flow as addShareCount, acting on the copy column.
     */
    public static void addCopyCount(final String resId) {

        try {
            AVQuery<AVObject> query = new AVQuery<AVObject>(AVOS_COUNTER_NAME);

            query.whereEqualTo(AVOS_COUNTER_RESID, resId);
            query.findInBackground(new FindCallback<AVObject>() {

                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e != null) return;
                    if (list != null && list.size() > 0) {
                        AVObject avObject = list.get(0);
                        avObject.increment(AVOS_COUNTER_COPY, 1);
                        avObject.saveEventually();
                    } else {
                        AVObject avObject = new AVObject(AVOS_COUNTER_NAME);
                        avObject.put(AVOS_COUNTER_COPY, 1);
                        avObject.put(AVOS_COUNTER_RESID, resId);
                        avObject.put(AVOS_COUNTER_SHARE, 0);
                        avObject.put(AVOS_COUNTER_FAVOR, 0);
                        avObject.saveEventually();
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Same flow for fav. For example, the first favourite of resId "r1" creates a row with share
     * 0, copy 0 and fav 1.
     */
    public static void addFavorCount(final String resId) {

        try {
            AVQuery<AVObject> query = new AVQuery<AVObject>(AVOS_COUNTER_NAME);
            query.whereEqualTo(AVOS_COUNTER_RESID, resId);
            query.findInBackground(new FindCallback<AVObject>() {

                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e != null) return;
                    if (list != null && list.size() > 0) {
                        AVObject avObject = list.get(0);
                        avObject.increment(AVOS_COUNTER_FAVOR, 1);
                        avObject.saveEventually();
                    } else {
                        AVObject avObject = new AVObject(AVOS_COUNTER_NAME);
                        avObject.put(AVOS_COUNTER_FAVOR, 1);
                        avObject.put(AVOS_COUNTER_RESID, resId);
                        avObject.put(AVOS_COUNTER_SHARE, 0);
                        avObject.put(AVOS_COUNTER_COPY, 0);
                        avObject.saveEventually();
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Lowers fav by 1 on an existing row.
     */
    public static void deleteFavorCount(final String resId) {

        try {
            AVQuery<AVObject> query = new AVQuery<AVObject>(AVOS_COUNTER_NAME);
            query.whereEqualTo(AVOS_COUNTER_RESID, resId);
            query.findInBackground(new FindCallback<AVObject>() {

                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e != null) return;
                    if (list != null && list.size() > 0) {
                        AVObject avObject = list.get(0);
                        avObject.increment(AVOS_COUNTER_FAVOR, -1);
                        avObject.saveEventually();
                    } else {
                        // With no row to decrement, a row is still created with all three counters
                        // at 0, so a later addFavorCount increments it instead of creating
                        // another.
                        AVObject avObject = new AVObject(AVOS_COUNTER_NAME);
                        avObject.put(AVOS_COUNTER_RESID, resId);
                        avObject.put(AVOS_COUNTER_SHARE, 0);
                        avObject.put(AVOS_COUNTER_COPY, 0);
                        avObject.put(AVOS_COUNTER_FAVOR, 0);
                        avObject.saveEventually();
                    }
                }
            });
        } catch (Exception e) {
        }

    }
}
