/*
 * Holds the action strings and extra keys that screens use to announce and receive changes such as
 * likes, comments, stars, favourites, plans, login and logout. The values are plain strings, so a
 * sender and a receiver match only when both use the same constant.
 */
package com.jalrarex.brinenex.util;

/**
 * Local broadcast actions and intent extras shared by the screens.
 */
public class Contants {
    /**
     * Each action starts with the package name, which keeps it apart from other apps' actions that
     * share the same ending.
     */
    public static final String INTENT_ACTION_PC_LIKE_CHANGED = "com.jalrarex.brinenex.action.PC_LIKE_CHANGED";
    public static final String INTENT_ACTION_POI_COMMENT_CHANGED = "com.jalrarex.brinenex.action.POI_COMMENT_CHANGED";
    public static final String INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS = "com.jalrarex.brinenex.action.LOGIN_AND_SYNC_SUCCESS";
    public static final String INTENT_ACTION_POI_STAR_CHANGED = "com.jalrarex.brinenex.action.POI_STAR_CHANGED";
    public static final String INTENT_ACTION_USER_LOGOUT = "com.jalrarex.brinenex.action.USER_LOGOUT";
    public static final String INTENT_ACTION_FAVOURITE_CHANGED = "com.jalrarex.brinenex.action.FAVOURITE_CHANGED";
    public static final String INTENT_ACTION_JOURNAL_STATUS_CHANGED = "com.jalrarex.brinenex.action.JOURNAL_STATUS_CHANGED";
    public static final String INTENT_ACTION_NEW_FEEDS_HAVE_BEEN_READ = "com.jalrarex.brinenex.action.NEW_FEEDS_HAVE_BEEN_READ";
    public static final String INTENT_ACTION_PLAN_CHANGED = "com.jalrarex.brinenex.action.PLAN_CHANGED";
    public static final String INTENT_ACTION_LEAVE_PARTNERS = "com.jalrarex.brinenex.action.LEAVE_PARTNERS";
    public static final String INTENT_EXTRA_PLAN_SERVER_ID = "plan_server_id";
    public static final String INTENT_EXTRA_PLAN_SUBSCRIBED = "plan_subscribed";
}
