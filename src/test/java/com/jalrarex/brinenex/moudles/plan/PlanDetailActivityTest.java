/*
 * These tests cover the plan detail screen. They check the day-by-day rendering of places,
 * transport and memos, and joining a plan from an invitation id. They also check that each
 * navigation tap targets the tapped place, and that a drop after the plan cache was reset still
 * hides the loading indicator. open() starts the screen the way the plan list does. The @After
 * method clears the signed-in user and resets the shared device location that one test changes.
 */
package com.jalrarex.brinenex.moudles.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the whole itinerary on screen
public class PlanDetailActivityTest {

    @Test
    public void showsTheItineraryByDayWithPlacesTransportAndMemos() {
        // The entries land under DAY 1 and DAY 2 below. DAY 3 is still listed because the header
        // shows a 3-day plan.
        Plan plan = PlanTestData.plan(new String[]{"浅草寺", "memo:记得带伞"}, new String[]{"train:N700"});
        PlanDetailActivity activity = open(plan);
        View list = activity.findViewById(R.id.plan_detail_activity_listview);

        assertEquals("东京之行", ((TextView) list.findViewById(R.id.plan_detail_header_name)).getText().toString());
        // The description joins the departure date, the day count and the city with " / ".
        assertEquals("2024/05/01 / 3天 / 东京", ((TextView) list.findViewById(R.id.plan_detail_header_desc)).getText().toString());
        assertTrue(PlanTestData.shows(list, "DAY 1"));
        assertTrue(PlanTestData.shows(list, "浅草寺"));
        assertTrue(PlanTestData.shows(list, "记得带伞"));
        assertTrue(PlanTestData.shows(list, "DAY 2"));
        assertTrue(PlanTestData.shows(list, "N700"));
        assertTrue(PlanTestData.shows(list, "DAY 3"));
    }

    @Test
    public void joinsAnInvitedPlanAndKeepsItWithItsPlaces() {
        PlanTestData.signIn(9);
        BackendServer server = TestBackend.server();
        // The invitation describes plan server id 7, owned by user 5, lasting 2 days, with one
        // place on day 0 and an empty day 1.
        server.put("/invitations/abc.json", "{\"id\":7,\"uuid\":\"u7\",\"user_id\":5,\"name\":\"东京之行\",\"duration\":2,"
                + "\"itinerary\":[[{\"uuid\":\"l1\",\"name\":\"浅草寺\",\"city\":\"东京\",\"whichday\":0,\"seqofday\":0}],[]]}");
        // The join response supplies the group id that must be stored on the joined plan.
        server.put("/invitations/abc/join.json", "{\"hx_group_id\":\"g7\"}");
        // as an invitation notification starts it
        PlanDetailActivity activity = Robolectric.buildActivity(PlanDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class)
                        .putExtra(PlanDetailActivity.EXTRA_PLAN_INVITATION_ID, "abc")).setup().get();
        // The invitation loads asynchronously and then opens a join dialog; its itinerary is
        // already rendered behind the dialog.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(PlanTestData.shows(activity.findViewById(R.id.plan_detail_activity_listview), "浅草寺"));
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入"));

        // Joining saves the plan locally under server id 7; the test polls because the join
        // request is asynchronous.
        assertTrue(TestBackend.waitFor(() -> new PlanService().getPlanByServerId(7) != null));
        Plan joined = new PlanService().getPlanByServerId(7);
        assertEquals("g7", joined.hx_group_id);
        assertEquals("浅草寺", new DBHelper<Location>().query(Location.class, "plan_id", joined.id).name);
        // The signed-in user 9 must be recorded once as a partner of plan 7.
        assertEquals(1, new PartnerService().countOfPlanServerIdAndUserId(7, 9));
    }

    @Test
    public void navigatesToTheTappedPlaceEachTime() {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺", "银座"});
        // Only the latitudes are set, by place name, so the two destinations can be told apart by
        // latitude in the URL.
        new DBHelper<Location>().update(Location.class, "latitude", 35.7148, "name", "浅草寺");
        new DBHelper<Location>().update(Location.class, "latitude", 35.6717, "name", "银座");
        PositionVO here = BrinenexApplication.getMapLocationManager().getLocation(); // the device's fix
        // This gives navigation a fixed origin; signOut puts it back to 0,0.
        here.latitude = 35.68;
        here.longitude = 139.76;
        PlanDetailActivity activity = open(plan);
        ViewGroup list = activity.findViewById(R.id.plan_detail_activity_listview);
        // For each place in turn, the test taps the navigate button on the row showing it and then
        // picks the web map option from the dialog.
        for (String place : new String[]{"浅草寺", "银座"}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (PlanTestData.shows(list.getChildAt(i), place)) {
                    list.getChildAt(i).findViewById(R.id.plan_detail_item_navigate).performClick();
                }
            }
            assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "谷歌地图(Web)"));
        }
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.URL); // the latest
        // The URL must target 银座's latitude 35.6717, which shows the second tap did not reuse the
        // first place.
        assertTrue(url, url.contains("&daddr=35.6717,"));
    }

    @Test
    public void aDropAfterTheCacheWasClearedElsewhereEndsTheLoading() {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"});
        PlanDetailActivity activity = open(plan);
        BrinenexApplication.mPlanCache.resetCache(); // as deleting a plan on another plan page does
        activity.listAdapter.onItemMoveOver(); // a long press let go in place
        // Running the posted main-thread work lets the adapter's refresh finish before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        // The progress layer has to be hidden even though the cache was emptied under the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_layout).getVisibility());
        // the rows shown are those of the list the adapter now holds
        assertFalse(PlanTestData.shows(activity.findViewById(R.id.plan_detail_activity_listview), "浅草寺"));
    }

    /**
     * This builds and fully sets up a detail screen for a stored plan, passing its id and the
     * entity itself.
     */
    private static PlanDetailActivity open(Plan plan) {
        // as JournalListFragment starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class)
                .putExtra("plan_id", plan.id).putExtra("plan_entity", plan);
        return Robolectric.buildActivity(PlanDetailActivity.class, intent).setup().get();
    }

    /**
     * This clears the user from joinsAnInvitedPlanAndKeepsItWithItsPlaces and resets the shared
     * location fix set in navigatesToTheTappedPlaceEachTime, so neither leaks into later tests.
     */
    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
        PositionVO here = BrinenexApplication.getMapLocationManager().getLocation();
        here.latitude = 0;
        here.longitude = 0;
    }
}
