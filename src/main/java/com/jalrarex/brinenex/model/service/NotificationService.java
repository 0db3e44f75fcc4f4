/*
 * Reads unread notifications (hasread 0). Rows with user_id 0 are matched for every caller: with
 * no user only those are read, otherwise the user's main_account and 0 are both matched.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.model.User;

public class NotificationService {
    private DBHelper<Notification> mDBHelper = new DBHelper<Notification>();

    public Notification getNotificationUnRead(User user) {
        if (user == null) {
            return mDBHelper.query(Notification.class, "hasread", 0, "user_id", 0);
        }
        return mDBHelper.queryIn(Notification.class, "hasread", 0, "user_id", new Object[]{user.main_account, 0});
    }

    public int getNotificationUnReadCount(User user) {
        if (user == null) {
            return mDBHelper.countOfField(Notification.class, "hasread", 0, "user_id", new Object[]{0});
        }
        return mDBHelper.countOfField(Notification.class, "hasread", 0, "user_id", new Object[]{user.main_account, 0});
    }
}
