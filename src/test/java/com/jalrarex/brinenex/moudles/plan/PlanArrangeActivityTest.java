/*
 * An end-to-end test covers automatic arrangement for an empty 3-day 东京 plan. The detail screen's
 * arrange entry starts PlanArrangeActivity. That screen asks duration_for_cities for a suggestion
 * (1 day) and the user raises it to 2. Starting the arrangement requests plan_for_cities with 2
 * days, and the result opens a detail screen in adopt mode. Adopting it stores the three returned
 * places by day and order. The tall screen qualifier keeps the empty plan's footer entries on
 * screen so they can be clicked.
 */
package com.jalrarex.brinenex.moudles.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the empty plan's footer on screen
public class PlanArrangeActivityTest {

    @Test
    public void arrangesDaysPerCityAndAdoptsTheArrangedPlaces() {
        Plan plan = PlanTestData.plan();
        BackendServer server = TestBackend.server();
        // The suggestion gives 东京 1 day out of the plan's 3 days.
        server.put("/v2/recommends/duration_for_cities.json?days=3&destinations=东京", "[{\"city\":\"东京\",\"days\":1}]");
        // the user adds a day to 东京 before starting: two days are asked for
        server.put("/v2/recommends/plan_for_cities.json?destinations=[{\"city\":\"东京\",\"days\":2}]",
                "[[{\"id\":11,\"name\":\"明治神宫\",\"city\":\"东京\"}],[{\"id\":12,\"name\":\"涩谷\",\"city\":\"东京\"},"
                        + "{\"id\":13,\"name\":\"新宿\",\"city\":\"东京\"}]]");
        // The plan is passed both by id and as a parcelled entity, which is how the detail screen
        // is opened elsewhere in these tests.
        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class)
                .putExtra("plan_id", plan.id).putExtra("plan_entity", plan);
        PlanDetailActivity detail = Robolectric.buildActivity(PlanDetailActivity.class, detailIntent).setup().get();
        // The empty plan shows an arrange entry; the intent it starts is captured to build the
        // arrange screen.
        detail.findViewById(R.id.plan_detail_empty_arrange_layout).performClick();
        Intent arrangeIntent = shadowOf(detail).getNextStartedActivity();

        PlanArrangeActivity arrange = Robolectric.buildActivity(PlanArrangeActivity.class, arrangeIntent).setup().get();
        // The city rows only exist after the duration response arrives, so the test polls for the
        // day increase button.
        assertTrue(TestBackend.waitFor(() -> arrange.findViewById(R.id.arrange_city_day_increase) != null));
        arrange.findViewById(R.id.arrange_city_day_increase).performClick();
        arrange.findViewById(R.id.plan_detail_arrange_start).performClick();
        // The arrangement request is asynchronous. peekNextStartedActivity waits without consuming
        // the intent, which is then taken by getNextStartedActivity.
        assertTrue(TestBackend.waitFor(() -> shadowOf(arrange).peekNextStartedActivity() != null));
        Intent arranged = shadowOf(arrange).getNextStartedActivity();

        PlanDetailActivity adopt = Robolectric.buildActivity(PlanDetailActivity.class, arranged).setup().get();
        // The adopt button is visible only when the detail screen shows an arranged itinerary.
        View adoptButton = adopt.findViewById(R.id.plan_detail_arrange_adopt);
        assertEquals(View.VISIBLE, adoptButton.getVisibility());
        adoptButton.performClick();
        assertTrue(adopt.isFinishing());
        // Adopting finishes the detail screen, and its result is handed back to the arrange screen
        // by hand, which must then finish as well.
        shadowOf(arrange).receiveResult(arranged, Activity.RESULT_OK, null);
        assertTrue(arrange.isFinishing());

        // Ordering by whichday and then seqofday gives 明治神宫 (day 0) first, followed by 涩谷 and 新宿
        // (day 1, in response order). So index 2 is 新宿 with whichday 1.
        List<Location> stored = new DBHelper<Location>().queryForAllOrderby(Location.class, "plan_id", plan.id, "whichday", "seqofday");
        assertEquals(3, stored.size());
        assertEquals("明治神宫", stored.get(0).name);
        assertEquals(1, stored.get(2).whichday);
        assertEquals("新宿", stored.get(2).name);
    }
}
