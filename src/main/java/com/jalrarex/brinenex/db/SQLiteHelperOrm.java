/*
 * Upgrades an existing brinenex.db schema step by step when the open helper finds the file at a
 * lower version than DATABASE_VERSION. onUpgrade holds one guarded block per target version, 2
 * through 11, so a file at version k gets every block numbered above k, in ascending order. Each
 * block wraps its statements in a transaction that is marked successful only if every statement in
 * it returns. Exceptions are caught inside each block, so the remaining blocks still run.
 */
package com.jalrarex.brinenex.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.util.Logger;

/**
 * Open helper for brinenex.db at DATABASE_VERSION. It creates no tables itself; onUpgrade only
 * alters a schema that already exists.
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

    public static String TAG = SQLiteHelperOrm.class.getName();

    /**
     * Uses the application-wide context from BrinenexApplication, so a helper can be built where
     * no Context is at hand.
     */
    public SQLiteHelperOrm() {
        this(BrinenexApplication.getContext());
    }

    /**
     * Passing DATABASE_VERSION here is what makes the framework call onUpgrade for files stamped
     * with a lower version.
     */
    public SQLiteHelperOrm(Context context) {
        super(context, DBConstants.DATABASE_NAME, null, DBConstants.DATABASE_VERSION);
    }

    /**
     * Only logs. A file opened first by DBManager.openDatabase already holds the tables and
     * carries DATABASE_VERSION, so the framework calls neither onCreate nor onUpgrade for it.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Logger.d(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger.d(TAG, "onUpgrade");

        Logger.d(TAG, "oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // Blocks are cumulative, not exclusive: oldVersion 8 skips the blocks for 2 through 8 and
        // runs those for 9, 10 and 11 in that order.
        if (oldVersion < 2) {
            try {
                // endTransaction in finally always closes the transaction;
                // setTransactionSuccessful is reached only when every execSQL before it returned.
                sqLiteDatabase.beginTransaction();
                // SQLite rejects ADD COLUMN for a column that already exists; that error lands in
                // the empty catch, so the transaction is left unmarked.
                sqLiteDatabase.execSQL("ALTER TABLE location ADD COLUMN alarm_time DATETIME DEFAULT null");
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {

            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        if (oldVersion < 3) {
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("ALTER TABLE 'sync_task' ADD COLUMN 'type' INTEGER NOT NULL DEFAULT 0");
                sqLiteDatabase.execSQL("ALTER TABLE 'sync_task' ADD COLUMN 'uuid' VARCHAR");
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {

            } finally {
                sqLiteDatabase.endTransaction();
            }
            // poi_comment and journal are created in transactions separate from the sync_task
            // changes, each with its own catch, so a failure in one does not stop the others from
            // being attempted.
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("CREATE TABLE 'poi_comment' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "'user_id' INTEGER, 'uuid' VARCHAR, 'plan_uuid' VARCHAR,  'location_uuid' VARCHAR, 'status' INTEGER, " +
                        "'rating' INTEGER, 'desc' TEXT, 'images' TEXT,  'created_at' DATETIME, 'updated_at' DATETIME, 'poi_id' INTEGER," +
                        " 'poi_name' VARCHAR, 'custom_poi_uuid' VARCHAR,'poi_category' VARCHAR, 'revision' INTEGER NOT NULL DEFAULT 0)");
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {

            } finally {
                sqLiteDatabase.endTransaction();
            }

            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("CREATE TABLE 'journal' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "'user_id' INTEGER NOT NULL, 'plan_uuid' NOT NULL, 'status' INTEGER, 'summary' TEXT, 'revision' INTEGER NOT NULL DEFAULT 0)");
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {

            } finally {
                sqLiteDatabase.endTransaction();
            }
        }

        if (oldVersion < 4) {
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("ALTER TABLE location ADD COLUMN custom_poi_uuid VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN gender INTEGER DEFAULT 0");
                sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN intro VARCHAR");
                // journal exists only if the version-3 block created it; any failing statement
                // here skips setTransactionSuccessful for the whole block, including the daily and
                // notification tables.
                sqLiteDatabase.execSQL("ALTER TABLE journal ADD COLUMN intro VARCHAR");
                sqLiteDatabase.execSQL("CREATE  TABLE 'daily' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "'day' INTEGER, 'uuid' VARCHAR, " +
                        "'plan_uuid' VARCHAR, 'desc' TEXT, 'revision' INTEGER NOT NULL DEFAULT 0 )");
                sqLiteDatabase.execSQL("ALTER TABLE favourite ADD COLUMN created_at DATETIME");
                // Recreating notification discards every stored notification row; the new id is a
                // plain INTEGER PRIMARY KEY, without AUTOINCREMENT.
                sqLiteDatabase.execSQL("DROP TABLE notification");
                sqLiteDatabase.execSQL("CREATE TABLE 'notification' ('id' INTEGER PRIMARY KEY, 'message' VARCHAR," +
                        " 'category' INTEGER, 'user_id' INTEGER, 'from_user_id' INTEGER, " +
                        " 'avatar' VARCHAR, 'time' DATETIME, 'link' VARCHAR, 'reference' VARCHAR," +
                        "'image' VARCHAR, 'hasread' BOOL)");

                sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN email VARCHAR");
                sqLiteDatabase.setTransactionSuccessful();
                // Called after the block is marked successful and after location gains
                // custom_poi_uuid; a SQLException thrown from it is caught below like a statement
                // failure.
                new LocationService().checkAllLocationCustomPoiUUID();
            } catch (SQLException e) {

            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        // notification here is the table recreated in the version-4 block, so these columns extend
        // that new schema.
        if (oldVersion < 5) {
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("ALTER TABLE notification ADD COLUMN sub_category INTEGER");
                sqLiteDatabase.execSQL("ALTER TABLE notification ADD COLUMN from_user_name VARCHAR");
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {

            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        if (oldVersion < 6) {
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("ALTER TABLE poi_comment ADD COLUMN topic VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN vip_intro TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN vip BOOL");
                sqLiteDatabase.execSQL("ALTER TABLE journal ADD COLUMN hot INTEGER");
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {

            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        if (oldVersion < 7) {
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN max_revision INTEGER");
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN partner_count INTEGER");
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN hx_group_id VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN group_avatar VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN owner VARCHAR");
                sqLiteDatabase.execSQL("CREATE TABLE 'partner' ( 'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'plan_id' INTEGER," +
                        " 'user_id' INTEGER, 'subscribed_status' INTEGER )");
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                // From this block on, failures are printed through printStackTrace instead of
                // being dropped.
                e.printStackTrace();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        if (oldVersion < 8) {
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("ALTER TABLE location ADD COLUMN node_type INTEGER DEFAULT 0");
                sqLiteDatabase.execSQL("ALTER TABLE poi_comment ADD COLUMN topics VARCHAR");
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        if(oldVersion < 9){
            try{
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN departure_time VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN compact_degree VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN capita_spending VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN with_whom VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE plan ADD COLUMN plan_label VARCHAR");
                sqLiteDatabase.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                sqLiteDatabase.endTransaction();
            }
        }
        if(oldVersion < 10){
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("ALTER TABLE poi_comment ADD COLUMN pintu BOOL");
                sqLiteDatabase.execSQL("ALTER TABLE poi_comment ADD COLUMN travel_date VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE poi_comment ADD COLUMN extra_info VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE poi_comment ADD COLUMN city VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE poi_comment ADD COLUMN country VARCHAR");
                sqLiteDatabase.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                sqLiteDatabase.endTransaction();
            }
        }
        // A higher DATABASE_VERSION needs a further oldVersion < N block after this one; without
        // it the upgrade would add nothing to the schema.
        if(oldVersion < 11){
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN bind_phone VARCHAR");
                sqLiteDatabase.execSQL("ALTER TABLE location ADD COLUMN dianping VARCHAR");
                sqLiteDatabase.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

}
