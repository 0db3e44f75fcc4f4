/*
 * Drives the add-places screen under Robolectric. Each test builds a plan through PlanTestData,
 * registers a canned search or favourites reply on the TestBackend server, and starts
 * LocationListAddActivity. It then clicks through result rows and the day dialog, and reads the
 * stored places back with day(). Each path given to server.put must match the sent request text
 * exactly, including the destinations JSON and the (0,0) position, or no row ever appears and the
 * wait fails. The @After step resets the add-mode manager and the application user, because both
 * are static and would otherwise carry over into the next test.
 */
package com.jalrarex.brinenex.moudles.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LocationListAddActivityTest {

    /**
     * Destinations JSON that search requests are expected to carry. It is spliced unescaped into
     * the registered paths, so it must match the sent text character for character.
     */
    private static final String TOKYO = "[{\"country\":\"日本\",\"city\":\"东京\"}]";

    /**
     * Builds a reply in the hits.hits._source shape. Ids run 300, 301 and so on in argument order,
     * and every hit gets the same city, country and sort value 500; for example, hits("东京塔",
     * "上野公园") gives ids 300 and 301.
     */
    private static String hits(String... names) {
        StringBuilder json = new StringBuilder("{\"hits\":{\"hits\":[");
        for (int i = 0; i < names.length; i++) {
            // A comma goes before every entry but the first, so calling with no names gives an
            // empty hits array.
            json.append(i > 0 ? "," : "").append("{\"_source\":{\"id\":").append(300 + i).append(",\"name\":\"")
                    .append(names[i]).append("\",\"city\":\"东京\",\"country\":\"日本\"},\"sort\":[500]}");
        }
        return json.append("]}}").toString();
    }

    /** The places stored on a day of the plan, in order. */
    static List<String> day(Plan plan, int day) {
        // Reads straight from the database rather than from any screen, so the assertions see what
        // was really stored; day is a zero-based index.
        List<String> names = new ArrayList<>();
        // The query returns every day of the plan, ordered by day and then by seqofday. The filter
        // below keeps one day without disturbing that order.
        for (Location l : new DBHelper<Location>().queryForAllOrderby(Location.class, "plan_id", plan.id, "whichday", "seqofday")) {
            if (l.whichday == day) names.add(l.name);
        }
        return names;
    }

    @Test
    public void checksAListedPlaceAndAddsItToTheChosenDay() {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"});
        BackendServer server = TestBackend.server();
        // the location stand-in has no fix: the app sends its initial (0,0) position
        server.put("/pois/search?category=景点&distance=0&destinations=" + TOKYO + "&location={\"lat\":0,\"lon\":0}",
                hits("东京塔", "上野公园"));
        // The add screen is reached the way a user reaches it, from the plan detail's add action,
        // so it receives the intent that PlanDetailActivity builds.
        PlanDetailActivity detail = Robolectric.buildActivity(PlanDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class)
                        .putExtra("plan_id", plan.id).putExtra("plan_entity", plan)).setup().get();
        detail.findViewById(R.id.action_location_add).performClick();
        // Pops the intent that the click started; the next line builds the add screen from it.
        Intent add = shadowOf(detail).getNextStartedActivity();
        LocationListAddActivity activity = Robolectric.buildActivity(LocationListAddActivity.class, add).setup().get();
        View pager = activity.findViewById(R.id.view_pager);

        // Results are loaded in the background, so the test polls until the first row's check box
        // exists before clicking it.
        assertTrue(TestBackend.waitFor(() -> pager.findViewById(R.id.location_search_item_check_layout) != null));
        pager.findViewById(R.id.location_search_item_check_layout).performClick();
        // The add button's label lists the checked names, so finding the text "添加 东京塔" also shows
        // that exactly that one place was checked.
        assertTrue(PlanTestData.clickText(activity.getWindow().getDecorView(), "添加 东京塔"));
        // DAY 2 is stored as day index 1, which is why day(plan, 1) is read below.
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "DAY 2"));

        assertEquals("[东京塔]", day(plan, 1).toString());
        // After adding, the screen returns to PlanDetailActivity and passes the chosen zero-based
        // day as add_location_to_day.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("add_location_to_day", -1));
    }

    @Test
    public void searchesByKeywordAndCreatesACustomPlaceAndAddsBoth() throws Exception {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"});
        // Here the screen is started directly with only a plan_id, after the plan has been loaded
        // into the application's plan cache.
        BrinenexApplication.mPlanCache.init(plan);
        // A keyword search carries no category or distance parameter, so its path differs from the
        // listing path in the first test.
        TestBackend.server().put("/pois/search?destinations=" + TOKYO + "&keyword=浅草&location={\"lat\":0,\"lon\":0}",
                hits("浅草花屋敷"));
        LocationListAddActivity activity = Robolectric.buildActivity(LocationListAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationListAddActivity.class).putExtra("plan_id", plan.id)).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_search);
        ((EditText) activity.getWindow().getDecorView().findViewById(R.id.search_title_text)).setText("浅草");
        View results = activity.findViewById(R.id.search_layout);
        assertTrue(TestBackend.waitFor(() -> results.findViewById(R.id.location_search_list_view)
                .findViewById(R.id.location_search_item_check_layout) != null));
        results.findViewById(R.id.location_search_list_view).findViewById(R.id.location_search_item_check_layout).performClick();
        // Creates a custom place named after the typed keyword, alongside the result that was just
        // checked.
        activity.findViewById(R.id.location_list_add_create_poi_tv).performClick();

        // The label lists the found place first and the created one second, and the two are stored
        // on day index 2 in that same order.
        assertTrue(PlanTestData.clickText(activity.getWindow().getDecorView(), "添加 浅草花屋敷、浅草"));
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "DAY 3"));
        assertEquals("[浅草花屋敷, 浅草]", day(plan, 2).toString());
        // The last change-log entry belongs to the custom place; its attributes JSON marks it
        // useradd and carries the keyword as its name.
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        JSONObject custom = new JSONObject(logs.get(logs.size() - 1).attributes);
        assertTrue(custom.getBoolean("useradd"));
        assertEquals("浅草", custom.getString("name"));
    }

    @Test
    public void aSearchRetriedAfterAFailureShowsItsResults() {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"});
        BrinenexApplication.mPlanCache.init(plan);
        LocationListAddActivity activity = Robolectric.buildActivity(LocationListAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationListAddActivity.class).putExtra("plan_id", plan.id)).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_search);
        ((EditText) activity.getWindow().getDecorView().findViewById(R.id.search_title_text)).setText("浅草");
        View results = activity.findViewById(R.id.search_layout);
        // The network error tip is also the button that retries the search.
        View retry = results.findViewById(R.id.location_list_net_error_tip);
        assertTrue(TestBackend.waitFor(() -> retry.getVisibility() == View.VISIBLE)); // nothing found at the server yet

        // The reply is registered only after the first failure, so the retry is the only request
        // that can succeed.
        TestBackend.server().put("/pois/search?destinations=" + TOKYO + "&keyword=浅草&location={\"lat\":0,\"lon\":0}",
                hits("浅草花屋敷"));
        retry.performClick();
        View list = results.findViewById(R.id.location_search_list_view);
        assertTrue(TestBackend.waitFor(() -> list.findViewById(R.id.location_search_item_check_layout) != null));
        // A successful retry hides the tip again.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void listsFavouritePlacesOfThePlanDestinationsAndOpensOneToAdd() {
        Plan plan = PlanTestData.plan();
        BrinenexApplication.mPlanCache.init(plan);
        // Favourites are requested for a signed-in user; the @After step signs out again.
        PlanTestData.signIn(5);
        // The request maps each city name to the plan's destinations. The reply groups items by
        // city, and 皇居 carries id 77.
        TestBackend.server().put("/users/favourites_by_destinations.json?destinations={\"东京\":" + TOKYO + "}",
                "[{\"name\":\"东京\",\"items\":[{\"type\":4,\"id\":77,\"name\":\"皇居\",\"city\":\"东京\"}]}]");
        LocationListAddActivity activity = Robolectric.buildActivity(LocationListAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationListAddActivity.class).putExtra("plan_id", plan.id)).setup().get();
        PlanTestData.clickText(activity.findViewById(R.id.tab_layout), activity.getString(R.string.common_collect));
        // Index 2 relies on the favourites page being the third fragment the manager holds once
        // its tab has been opened.
        Fragment favourites = activity.getSupportFragmentManager().getFragments().get(2);
        StickyListHeadersListView list = favourites.getView().findViewById(R.id.location_list_recommend_fragment_listview);
        assertTrue(TestBackend.waitFor(() -> PlanTestData.shows(list, "皇居")));
        ListView rows = list.getWrappedList();
        // Tapping a favourite opens its detail screen instead of adding it; the id is passed as a
        // string, together with the plan id.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("77", detail.getStringExtra("location_id"));
        assertEquals((int) plan.id, detail.getIntExtra("plan_id", 0));
    }

    @After
    public void leaveAddModeAndSignOut() {
        LocationAddManager.getInstance().closeAddMode(); // as the screen's onDestroy does
        BrinenexApplication.setUser(null);
    }
}
