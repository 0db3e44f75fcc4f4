/*
 * These tests cover the plan editing screen. The first picks a new cover through
 * PhotoPickActivity's result, renames the plan and saves it. It checks the stored title, the
 * unchanged departure date, the new cover name and the attributes of the newest change log entry.
 * The second shortens a 3-day plan to 1 day, confirms the warning, and checks that only the first
 * day's place remains.
 */
package com.jalrarex.brinenex.moudles.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanEdittingActivityTest {

    @Test
    public void newCoverAndTitleAreStoredAndLoggedAndTheDateIsKept() throws Exception {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"});
        // as JournalListHelper starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanEdittingActivity.class)
                .putExtra(PlanEdittingActivity.PLAN_ENTITY, plan).putExtra(PlanEdittingActivity.PLAN_DELETE_PLAN_MODE, false);
        PlanEdittingActivity activity = Robolectric.buildActivity(PlanEdittingActivity.class, intent).setup().get();

        // Tapping the cover must start the photo picker; its intent is kept so the result can be
        // delivered to it.
        activity.findViewById(R.id.plan_editting_activity_cover).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        // A real PNG is written to the cache directory so the screen has a decodable file as the
        // picked photo.
        File photo = new File(activity.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 400x300 ARGB bitmap is compressed as PNG; the quality value has no effect for
            // this lossless format.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        // The picker's result is delivered by hand as a list of one absolute path under its result
        // key.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS, picked));
        ((EditText) activity.findViewById(R.id.plan_activity_setting_name)).setText("春天的东京");
        activity.findViewById(R.id.plan_editting_activity_save).performClick();

        // Saving finishes asynchronously, so the test polls until the activity is finishing.
        assertTrue(TestBackend.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Plan stored = new PlanService().getPlan(plan.id);
        assertEquals("春天的东京", stored.title);
        // The date is the plan's original 2024/05/01, since editing the title and cover must not
        // change it.
        assertEquals("2024/05/01", stored.departure_date);
        assertTrue(stored.cover_name.startsWith("usercover_"));
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        // The newest change log entry stores the update as JSON attributes, whose title and cover
        // must match the stored plan.
        JSONObject update = new JSONObject(logs.get(logs.size() - 1).attributes);
        assertEquals("春天的东京", update.getString("title"));
        assertEquals(stored.cover_name, update.getString("cover"));
    }

    @Test
    public void shorteningByTwoDaysDeletesThePlacesOfBothDays() {
        // The plan has three days with one place each: 浅草寺, 涩谷 and 新宿.
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"}, new String[]{"涩谷"}, new String[]{"新宿"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanEdittingActivity.class)
                .putExtra(PlanEdittingActivity.PLAN_ENTITY, plan);
        PlanEdittingActivity activity = Robolectric.buildActivity(PlanEdittingActivity.class, intent).setup().get();

        activity.findViewById(R.id.plan_activity_setting_day_num).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.day_num_picker)).setValueAndNotify(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.day_num_picker_finish).performClick();
        activity.findViewById(R.id.plan_editting_activity_save).performClick();
        // Saving a shorter plan asks for confirmation first; confirming is what removes the places
        // of days 2 and 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();

        assertTrue(activity.isFinishing());
        List<Location> stored = new DBHelper<Location>().queryForAll(Location.class, "plan_id", plan.id);
        // Only the day 1 place must remain.
        assertEquals(1, stored.size());
        assertEquals("浅草寺", stored.get(0).name);
    }
}
