/*
 * Follows hotel booking from the hotel list to the database. The PlanTestData plan with one sight
 * goes into the plan cache, and the hotel search for its city is served one hotel. Tapping the
 * hotel's price line must open the location detail with the hotel check flag. There the add-hotel
 * button opens a check-in dialog, where the first two days are ticked and confirmed. The plan's
 * stored locations, read back by day and position, must then hold the hotel on both days.
 */
package com.jalrarex.brinenex.moudles.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddHotelActivityTest {

    @Test
    public void listsHotelsOfThePlanDestinationAndBooksOneForTheChosenNights() {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"});
        BrinenexApplication.mPlanCache.init(plan); // the plan being planned
        // The first page of the hotel search for the plan's city, at offset 0, is what the list
        // loads.
        TestBackend.server().put("/v2/search/hotel?city=东京&order=0&price_range=0&offset=0",
                "{\"pois\":[{\"_source\":{\"id\":901,\"name\":\"帝国酒店\",\"city\":\"东京\",\"category\":\"住宿\"}}]}");
        AddHotelActivity activity = Robolectric.buildActivity(AddHotelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddHotelActivity.class)
                        .putExtra(AddHotelActivity.ADD_HOTEL_PLAN, (int) plan.id)).setup().get();
        View list = activity.findViewById(R.id.add_hotel_recycler);
        assertTrue(TestBackend.waitFor(() -> PlanTestData.shows(list, "帝国酒店")));

        assertTrue(PlanTestData.clickText(list, "暂不支持预订")); // the row's price line
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries location_hotel_check as true and the tapped hotel as a
        // Parcelable location.
        assertTrue(detail.getBooleanExtra("location_hotel_check", false));
        assertEquals("帝国酒店", ((Location) detail.getParcelableExtra("location_entity")).name);

        // the hotel's page books it for the nights chosen in the check-in dialog
        LocationDetailActivity hotel = Robolectric.buildActivity(LocationDetailActivity.class, detail).setup().get();
        hotel.findViewById(R.id.location_btn_add_hotel).performClick();
        Dialog checkIn = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the day rows lay out
        assertTrue(PlanTestData.clickText(checkIn.getWindow().getDecorView(), "DAY 1"));
        assertTrue(PlanTestData.clickText(checkIn.getWindow().getDecorView(), "DAY 2"));
        // Confirming writes one location row for each ticked day.
        checkIn.findViewById(R.id.location_add_day_check_dialog).performClick();
        List<String> stored = new ArrayList<>();
        // Rows are read for this plan ordered by whichday, then seqofday, so on day 0 the sight
        // comes before the hotel.
        for (Location l : new DBHelper<Location>().queryForAllOrderby(Location.class, "plan_id", plan.id, "whichday", "seqofday")) {
            stored.add(l.whichday + " " + l.name);
        }
        // whichday counts from 0, so the hotel lands on days 0 and 1, after the sight already
        // stored on day 0.
        assertEquals("[0 浅草寺, 0 帝国酒店, 1 帝国酒店]", stored.toString());
    }
}
