/*
 * Describes one pending background sync job, such as an upload, as a row of the sync_task table.
 * The row is keyed by uuidName in the filename column. The COL_NAME constants give query code the
 * same column names that the annotations use. Status is stored as an enum ordinal and attempts
 * counts tries. The handler field is kept only in memory and is not stored.
 */
package com.jalrarex.brinenex.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.Date;

@DatabaseTable(tableName = "sync_task")
public class SyncTask extends BaseEntity {

    public static final String COL_NAME_UUID = "uuid";

    public static final String COL_NAME_TYPE = "type";

    public static final String COL_NAME_STATUS = "status";

    public static final String COL_NAME_ATTEMPTS = "attempts";

    public static final String COL_NAME_FILENAME = "filename";

    public static final String COL_NAME_RUN_AT = "run_at";

    public static final String COL_NAME_UPLOAD = "upload";

    /**
     * Stored in the column named "uuid", while the key uuidName is stored in "filename".
     */
    @DatabaseField(columnName = COL_NAME_UUID)
    public String ownerUuid;

    @DatabaseField(columnName = COL_NAME_TYPE, canBeNull = false, defaultValue = "0")
    public int type;

    /**
     * Primary key, so saving a second task with the same uuidName targets the same row.
     */
    @DatabaseField(columnName = COL_NAME_FILENAME, canBeNull = false, id = true)
    public String uuidName;

    @DatabaseField(columnName = COL_NAME_STATUS, canBeNull = false)
    public int status = Status.INIT.value();

    @DatabaseField(columnName = COL_NAME_ATTEMPTS, canBeNull = false)
    public int attempts = 0;

    /**
     * Stored in the column named "upload".
     */
    @DatabaseField(columnName = COL_NAME_UPLOAD, canBeNull = false)
    public boolean onlyWifi;

    /**
     * The column format keeps only the day, so the time of day set in the constructor is not kept
     * when the row is written.
     */
    @DatabaseField(columnName = COL_NAME_RUN_AT, dataType = DataType.DATE,
            format = "yyyy-MM-dd")
    public Date runAt;

    public SyncTask() {
    }

    /**
     * A task created here is wifi-only, in the INIT state, with no attempts, and due today.
     */
    public SyncTask(String uuidName) {
        this.uuidName = uuidName;
        this.onlyWifi = true;
        this.status = SyncTask.Status.INIT.value();
        this.attempts = 0;
        this.runAt = new Date();
    }

    /**
     * Identity rests only on uuidName, matching the primary key. A task whose uuidName is null or
     * empty equals nothing, not even itself. hashCode below uses the same field, giving 0 for
     * null.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof SyncTask) {
            SyncTask syncTask = (SyncTask) o;
            if (!StrUtils.isEmpty(uuidName)) {
                return uuidName.equals(syncTask.uuidName);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return uuidName != null ? uuidName.hashCode() : 0;
    }

    /**
     * INIT is stored as 0 and PROCESSING as 1, so reordering or inserting constants would change
     * what existing rows mean.
     */
    public static enum Status {
        INIT,
        PROCESSING;

        // stored in the database as the ordinal
        public int value() {
            return this.ordinal();
        }
    }

    public ISyncTaskHandler mSyncTaskHandler;
}
