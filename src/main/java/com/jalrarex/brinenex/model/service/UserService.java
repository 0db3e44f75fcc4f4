/*
 * Same user persistence as Service, plus updating a user and lookup by account id. createUser
 * moves Plan rows with uid 0 and ChangeLog rows with user 0 to the new user's main_account, the
 * value getUser(int) later matches on.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;

import java.util.List;

public class UserService {
    private DBHelper<User> mDBHelper = new DBHelper<User>();
    private DBHelper<Plan> mPlanDbHelper = new DBHelper<Plan>();
    private DBHelper<ChangeLog> mChangeLogDbHelper = new DBHelper<ChangeLog>();

    /**
     * Returns the first stored User, or null for a null or empty result.
     */
    public User getUser() {
        List<User> users = mDBHelper.queryForAll(User.class);
        if (users != null && users.size() > 0) {
            return users.get(0);
        } else {
            return null;
        }
    }

    public void createUser(User u) {
        mDBHelper.create(u);
        // Move records stored without a user (uid 0) over to the new account
        mPlanDbHelper.update(Plan.class, "uid", u.main_account, "uid", 0);
        mChangeLogDbHelper.update(ChangeLog.class, "user", u.main_account, "user", 0);
    }

    public void removeUser(User u) {
        mDBHelper.removeAll(User.class);
    }

    public int update(User u) {
        return mDBHelper.update(u);
    }

    /**
     * Looks the user up by the main_account column.
     */
    public User getUser(int uid) {
        return mDBHelper.query(User.class, "main_account", uid);
    }

    public void syncPlansOfUser() {
    }
}
