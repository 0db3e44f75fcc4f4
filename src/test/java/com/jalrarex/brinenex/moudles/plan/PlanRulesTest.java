/*
 * Robolectric tests check three things about plans: the day index counted from a plan's departure
 * date in local time, the Location rows left after the plan screens drag, delete or shorten, and
 * the change log a drag writes. Every plan comes from PlanTestData.plan, which stores a 3-day plan
 * through the app's services. stored() reads the plan's places back, sorted by day and then by
 * sequence, as "day.seq name" strings, so each test compares one string. detail() opens
 * PlanDetailActivity fully set up, with the plan's id and the entity in its intent.
 */
package com.jalrarex.brinenex.moudles.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.model.service.PlanService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Day arithmetic, the order of a plan's places and the sync records of their changes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // whole itineraries on screen
public class PlanRulesTest {

    /**
     * Days and sequences are zero-based, so "0.1 浅草寺" means the second place of the first day;
     * ordering by whichday and then seqofday makes the string's order follow the itinerary.
     */
    private static List<String> stored(Plan plan) {
        List<String> rows = new ArrayList<>();
        for (Location l : new DBHelper<Location>().queryForAllOrderby(Location.class, "plan_id", plan.id, "whichday", "seqofday")) {
            rows.add(l.whichday + "." + l.seqofday + " " + l.name);
        }
        return rows;
    }

    private static PlanDetailActivity detail(Plan plan) {
        // setup() runs the activity through creation and layout, so its adapter, listItems and
        // recyclerView rows exist when the test touches them.
        return Robolectric.buildActivity(PlanDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PlanDetailActivity.class).putExtra("plan_id", plan.id).putExtra("plan_entity", plan)).setup().get();
    }

    @Test
    public void todayIsCountedInLocalDaysFromTheDeparture() {
        TimeZone zone = TimeZone.getDefault();
        // Calendar.getInstance() and computeDayIndex must judge day boundaries in the same zone;
        // the finally block restores the old default so later tests keep their own.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Plan plan = new Plan();
            plan.duration = 3;
            plan.departure_date = "2024/05/01";
            Calendar now = Calendar.getInstance();
            // 9:30 on the departure day is day index 0.
            now.set(2024, Calendar.MAY, 1, 9, 30);
            assertEquals(0, PlanDetailActivity.computeDayIndex(plan, now.getTime()));
            // The last minute of the third day still falls inside the 3-day plan and gives index
            // 2.
            now.set(2024, Calendar.MAY, 3, 23, 59);
            assertEquals(2, PlanDetailActivity.computeDayIndex(plan, now.getTime()));
            // One minute past the last day falls outside the plan, which the method reports as -1.
            now.set(2024, Calendar.MAY, 4, 0, 1);
            assertEquals(-1, PlanDetailActivity.computeDayIndex(plan, now.getTime()));
            // The dashed date parses the same way; departing a day later makes that same minute
            // the third day, index 2 again.
            plan.departure_date = "2024-05-02"; // the server's form
            assertEquals(2, PlanDetailActivity.computeDayIndex(plan, now.getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void draggingPlacesReordersThemAcrossDaysAndRecordsTheItinerary() throws Exception {
        // Day 1 gets two places, day 2 gets one, and day 3 stays empty.
        Plan plan = PlanTestData.plan(new String[]{"浅草寺", "银座"}, new String[]{"新宿"});
        PlanDetailActivity activity = detail(plan);
        // [DAY 1, 浅草寺, 银座, DAY 2, 新宿, DAY 3]: 银座 up one, then 新宿 up over the DAY 2 header
        activity.listAdapter.onItemMove(2, 1);
        // After the first move the rows read [DAY 1, 银座, 浅草寺, DAY 2, 新宿, DAY 3], so moving row 4
        // to row 3 lifts 新宿 above the DAY 2 header and into day 1.
        activity.listAdapter.onItemMove(4, 3);
        // The assertions below expect the stored rows and the change log to be updated once this
        // end-of-drag call has run.
        activity.listAdapter.onItemMoveOver();

        // All three places now sit on day 0 with sequences 0, 1 and 2.
        assertEquals("[0.0 银座, 0.1 浅草寺, 0.2 新宿]", stored(plan).toString());
        // The newest log is taken to be the one the drag wrote.
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        // The itinerary holds one array per day: 3 days, with all 3 places in the first and none
        // in the second.
        JSONArray itinerary = new JSONObject(logs.get(logs.size() - 1).attributes).getJSONArray("itinerary");
        assertEquals(3, itinerary.length());
        assertEquals(3, itinerary.getJSONArray(0).length());
        assertEquals(0, itinerary.getJSONArray(1).length());
    }

    @Test
    public void deletingAPlaceClosesTheGapInItsDay() {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺", "银座", "东京塔"});
        PlanDetailActivity activity = detail(plan);
        // the first place's row (the list's header comes first, then DAY 1)
        activity.recyclerView.getChildAt(2).findViewById(R.id.plan_detail_item_delete).performClick();

        // 东京塔 moves from sequence 2 to sequence 1, so the day keeps no gap.
        assertEquals("[0.0 银座, 0.1 东京塔]", stored(plan).toString());
        assertEquals(5, activity.listItems.size()); // DAY 1, 银座, 东京塔, DAY 2, DAY 3
    }

    @Test
    public void shorteningThePlanDropsThePlacesOfTheRemovedDays() {
        // One place on each of the three days.
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"}, new String[]{"新宿"}, new String[]{"箱根"});
        PlanEdittingActivity activity = Robolectric.buildActivity(PlanEdittingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PlanEdittingActivity.class).putExtra(PlanEdittingActivity.PLAN_ENTITY, plan)).setup().get();
        ((TextView) activity.findViewById(R.id.plan_activity_setting_day_num)).setText("2");
        // Saving with 2 days first asks before dropping the third day's places.
        activity.findViewById(R.id.plan_editting_activity_save).performClick();
        // clickText taps the dialog's confirm button and idles the main looper, so the deletion
        // has run before the checks.
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除"));

        assertEquals(2, new PlanService().getPlan(plan.id).duration);
        // Only the place on day index 2 is gone; days 0 and 1 keep theirs.
        assertEquals("[0.0 浅草寺, 1.0 新宿]", stored(plan).toString());
    }
}
