/*
 * Exercises the plan-editing list screen. Tests remove rows with their delete buttons, and move
 * rows by calling reorderLocation and moveLocationToDay after a long press has recorded
 * mFocusFromPosition. Each test then checks the database and the change log. The first test writes
 * its edits by closing through the home button; the second shows that a deletion is still in place
 * after the activity is recreated.
 */
package com.jalrarex.brinenex.moudles.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;
import com.jalrarex.brinenex.moudles.sync.ChangedType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationListEditActivityTest {

    /** The row of the shown day that holds name. */
    private static View row(LocationListEditActivity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.location_edit_content_listview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out its new rows
        // Only rows that are currently laid out are searched, so a name that has scrolled off the
        // list counts as not shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (PlanTestData.shows(list.getChildAt(i), name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void reordersDeletesAndMovesPlacesAndStoresThemOnClose() {
        // Two days: 浅草寺, 银座 and 东京塔 on the first, and 新宿 on the second.
        Plan plan = PlanTestData.plan(new String[]{"浅草寺", "银座", "东京塔"}, new String[]{"新宿"});
        // The uuid is read before the delete so that the change-log entry can be matched to it
        // afterwards.
        String asakusa = new DBHelper<Location>().query(Location.class, "name", "浅草寺").uuid;
        // as PlanDetailActivity.openEdit starts it
        LocationListEditActivity activity = Robolectric.buildActivity(LocationListEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationListEditActivity.class).putExtra("plan_id", plan.id)).setup().get();

        // drag 东京塔 to the top of the day
        row(activity, "东京塔").findViewById(R.id.swipe_view).performLongClick();
        // The long press stores the dragged row's position in mFocusFromPosition; calling
        // reorderLocation with it replaces the drag gesture itself.
        activity.reorderLocation(activity.mFocusFromPosition, 0);
        row(activity, "浅草寺").findViewById(R.id.id_remove).performClick();
        // drag 银座 onto DAY 2
        row(activity, "银座").findViewById(R.id.swipe_view).performLongClick();
        // Moving to day index 1 places 银座 ahead of 新宿, as the expected [银座, 新宿] shows.
        activity.moveLocationToDay(activity.mFocusFromPosition, 1);
        // Closing through home is the step after which the stored days are checked.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
        assertEquals("[东京塔]", LocationListAddActivityTest.day(plan, 0).toString());
        assertEquals("[银座, 新宿]", LocationListAddActivityTest.day(plan, 1).toString());
        boolean deleteLogged = false;
        // Looks through all logged changes for a DELETE on 浅草寺's uuid, so the order of the logs
        // does not matter.
        for (ChangeLog log : new ChangeLogService().getLogs(0)) {
            deleteLogged |= asakusa.equals(log.uniqueId) && log.changeType == ChangedType.DELETE.value();
        }
        assertTrue(deleteLogged);
    }

    @Test
    public void aPlaceDeletedBeforeARotationStaysDeleted() {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺", "银座"});
        ActivityController<LocationListEditActivity> controller = Robolectric.buildActivity(LocationListEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationListEditActivity.class).putExtra("plan_id", plan.id)).setup();
        row(controller.get(), "浅草寺").findViewById(R.id.id_remove).performClick();
        // recreate runs the full destroy and create cycle, so the rebuilt screen must not bring
        // the deleted row back.
        LocationListEditActivity recreated = controller.recreate().get();

        row(recreated, "银座");
        assertFalse(PlanTestData.shows(recreated.findViewById(R.id.location_edit_content_listview), "浅草寺"));
        // The deletion is already in storage, even though the screen was never closed.
        assertEquals("[银座]", LocationListAddActivityTest.day(plan, 0).toString());
    }
}
