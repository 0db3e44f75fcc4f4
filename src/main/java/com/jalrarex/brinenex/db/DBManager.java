package com.jalrarex.brinenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Daily;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.model.Partner;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.SyncTask;
import com.jalrarex.brinenex.model.User;

import java.io.File;
import java.sql.SQLException;

public class DBManager {

    /**
     * The stored entities; each gets its table (named by its DatabaseTable) on first run.
     */
    private static final Class<?>[] TABLES = {User.class, Plan.class, PlanDestination.class, Location.class,
            Daily.class, ChangeLog.class, CustomPoi.class, Favourite.class, Journal.class, Partner.class,
            PoiComment.class, SyncTask.class, Notification.class};

    private SQLiteDatabase database;
    private Context context;

    public DBManager(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void openDatabase() {
        this.database = openDatabase(DBConstants.DATABASE_NAME, DBConstants.DATABASE_VERSION);
    }

    /**
     * Creates the tables that are missing, so rows already stored survive a reopen.
     */
    private SQLiteDatabase openDatabase(String dbName, int version) {
        File dbFile = context.getDatabasePath(dbName);
        // The databases directory may not exist yet, and openOrCreateDatabase does not create
        // parent directories.
        if (!dbFile.exists() && !dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
        createTables(database);
        // Stamps DATABASE_VERSION so that an open helper at the same version finds no upgrade to
        // run on the created schema.
        database.setVersion(version);
        DBInit.generateUUID();
        return database;
    }

    public void closeDatabase() {
        this.database.close();
    }

    private void createTables(SQLiteDatabase database) {
        ConnectionSource connectionSource = new AndroidConnectionSource(database);
        for (Class<?> table : TABLES) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, table);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
