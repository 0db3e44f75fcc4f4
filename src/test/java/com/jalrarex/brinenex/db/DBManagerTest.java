/*
 * Checks that the database built on the application's first start is already at the current schema
 * version and has every column listed here. It also checks that rows written through PlanService
 * survive closing a separately opened DBManager. The single test stores a plan, then opens the
 * database through a new DBManager. It compares the version, checks each table's columns with the
 * columns helper, closes the manager and reads the plan back.
 */
package com.jalrarex.brinenex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.service.PlanService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info('" + table + "')", null);
        while (c.moveToNext()) {
            names.add(c.getString(1));
        }
        // The cursor is closed before the caller moves on to the next table.
        c.close();
        return names;
    }

    @Test
    public void firstRunCreatesTheCurrentSchemaAndReopenKeepsRows() {
        // the application's first start has run DBManager; the open helper must find no upgrade to do
        Plan plan = new Plan();
        // The final assertion reads this title back after the manager is closed.
        plan.title = "t";
        // The plan is stored before the second manager opens the database, so the last assertion
        // has a row that must outlive closeDatabase.
        new PlanService().create(plan, new ArrayList<PlanDestination>());

        DBManager manager = new DBManager(RuntimeEnvironment.getApplication());
        manager.openDatabase();
        SQLiteDatabase db = manager.getDatabase();
        // The stored version must already equal DATABASE_VERSION, so a new install reaches the
        // current schema without any upgrade step.
        assertEquals(DBConstants.DATABASE_VERSION, db.getVersion());
        // Each row gives a table name first and then columns that must exist in it. Only
        // containment is checked, so a table may have further columns.
        String[][] expected = {
                {"plan", "uuid", "server_id", "max_revision", "hx_group_id", "plan_label", "departure_time"},
                {"location", "plan_id", "whichday", "seqofday", "alarm_time", "custom_poi_uuid", "node_type", "dianping"},
                {"poi_comment", "uuid", "desc", "topic", "topics", "pintu", "travel_date", "country", "created_at"},
                {"journal", "plan_uuid", "summary", "intro", "hot"},
                {"daily", "uuid", "day", "plan_uuid", "desc"},
                {"favourite", "favId", "resourceId", "userId", "created_at"},
                {"notification", "hasread", "sub_category", "from_user_name"},
                {"sync_task", "filename", "uuid", "type", "status", "attempts", "run_at"},
                {"user", "main_account", "auth_token", "gender", "intro", "email", "vip", "vip_intro", "bind_phone"},
                {"partner", "plan_id", "user_id", "subscribed_status"},
                {"change_log", "user", "uniqueId", "changeType", "attributes", "timestamp"},
                {"custom_poi", "uuid", "user_id", "destination", "poi_id"},
                {"plan_destination", "plan_id", "name", "destinations"}};
        for (String[] table : expected) {
            Set<String> have = columns(db, table[0]);
            // Index 0 is the table name, so the column checks start at 1. The failure message
            // names table.column so the missing one is visible.
            for (int i = 1; i < table.length; i++) {
                assertTrue(table[0] + "." + table[i], have.contains(table[i]));
            }
        }
        // Closing this manager must not lose what PlanService wrote, because the next read goes
        // through PlanService again.
        manager.closeDatabase();
        assertEquals("t", new PlanService().getPlan(plan.id).title);
    }
}
