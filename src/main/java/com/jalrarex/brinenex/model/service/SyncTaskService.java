/*
 * Wraps a SyncTask DBHelper with create, update, delete, lookup and count calls. Before create and
 * update, the task's type is copied from its handler, if one is attached, so the stored type
 * matches it; the create paths also fill a missing run time.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.SyncTask;
import com.jalrarex.brinenex.util.Utils;

import java.util.Date;
import java.util.List;

public class SyncTaskService {
    private DBHelper<SyncTask> mDbHelper = new DBHelper<SyncTask>();

    /**
     * Fills runAt with the current time when it is unset, so a row written through create has a
     * run time; returns the helper's result.
     */
    public int create(SyncTask task) {
        if (task.mSyncTaskHandler != null) {
            task.type = task.mSyncTaskHandler.type();
        }
        if (task.runAt == null) {
            task.runAt = new Date();
        }
        return mDbHelper.create(task);
    }

    public int update(SyncTask task) {
        if (task.mSyncTaskHandler != null) {
            task.type = task.mSyncTaskHandler.type();
        }
        return mDbHelper.update(task);
    }

    public int createOrUpdate(SyncTask task) {
        if (task.mSyncTaskHandler != null) {
            task.type = task.mSyncTaskHandler.type();
        }
        if (task.runAt == null) {
            task.runAt = new Date();
        }
        return mDbHelper.createOrUpdate(task);
    }

    /**
     * Deletes by the filename column, so the argument is matched against stored filenames.
     */
    public void deleteByUuidName(String uuidName) {
        mDbHelper.removeAll(SyncTask.class, "filename", uuidName);
    }

    public int delete(List<SyncTask> tasks) {
        return mDbHelper.remove(tasks);
    }

    public SyncTask getByFilename(String filename) {
        List<SyncTask> ls = mDbHelper.queryForAll(SyncTask.class, "filename", filename);
        if (!Utils.emptyCollection(ls)) {
            return ls.get(0);
        } else {
            return null;
        }
    }

    /**
     * Selects tasks whose status equals INIT's value, ordered by the attempts column.
     */
    public List<SyncTask> getInitStateTaskOrderByAttempts() {
        return mDbHelper.queryForAllOrderby(SyncTask.class,
                "status", SyncTask.Status.INIT.value(),
                "attempts", true);
    }

    public List<SyncTask> getAll() {
        return mDbHelper.queryForAll(SyncTask.class);
    }

    /**
     * Counts rows whose uuid column equals the argument.
     */
    public int countOfOwnerUuid(String uuid) {
        return mDbHelper.countOfField(SyncTask.class, "uuid", uuid);
    }

    public int getCount() {
        return mDbHelper.count(SyncTask.class);
    }
}
