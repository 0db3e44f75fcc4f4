/*
 * A test opens the recommendation screen from an empty plan's detail view. The stubbed endpoint
 * returns one route and one theme for 东京. The test checks that both are listed and that the
 * request body is keyed by the plan's city. It then checks that tapping the first row opens
 * RoutesDetailActivity in location-select mode for this plan. Afterwards the add mode held by
 * LocationAddManager is closed.
 */
package com.jalrarex.brinenex.moudles.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the empty plan's footer on screen
public class PlanRecommendActivityTest {

    @Test
    public void showsRoutesAndThemesOfThePlanDestinationsAndOpensARouteToPickFrom() {
        Plan plan = PlanTestData.plan();
        BackendServer server = TestBackend.server();
        // Routes and themes are each keyed by city name in the response.
        server.put("/destination_lists/routes_and_themes_for_cities",
                "{\"routes\":{\"东京\":[{\"id\":5,\"title\":\"东京经典三日游\",\"destinations\":\"东京\"}]},"
                        + "\"themes\":{\"东京\":[{\"id\":6,\"title\":\"东京赏樱\"}]}}");
        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class)
                .putExtra("plan_id", plan.id).putExtra("plan_entity", plan);
        PlanDetailActivity detail = Robolectric.buildActivity(PlanDetailActivity.class, detailIntent).setup().get();
        // The empty plan's recommend entry starts the screen, which is then built from the
        // captured intent.
        detail.findViewById(R.id.plan_detail_empty_recommend_layout).performClick();

        PlanRecommendActivity activity = Robolectric.buildActivity(PlanRecommendActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View root = activity.findViewById(R.id.plan_detail_recommend_fragment_listview);
        assertTrue(TestBackend.waitFor(() -> PlanTestData.shows(root, "东京经典三日游")));
        assertTrue(PlanTestData.shows(root, "东京赏樱"));
        // records returns what the endpoint received; the first request's JSON must have a key for
        // 东京, the plan's destination.
        assertTrue(server.records("/destination_lists/routes_and_themes_for_cities").get(0)
                .getAsJsonObject().has("东京"));

        // StickyListHeadersListView wraps a plain ListView, and item clicks have to go through
        // that inner list.
        ListView list = ((StickyListHeadersListView) root).getWrappedList();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutesDetailActivity.class.getName(), route.getComponent().getClassName());
        assertTrue(route.getBooleanExtra(RoutesDetailActivity.EXTRA_SELECT_LOCATION_MODE, false));
        // The plan id is passed as an int under "plan_id" and must match the local plan.
        assertEquals((int) plan.id, route.getIntExtra("plan_id", 0));
    }

    /**
     * LocationAddManager is a singleton, so its add mode would outlive this test; the screen is
     * never destroyed here, so the add mode is closed by hand.
     */
    @After
    public void leaveAddMode() {
        LocationAddManager.getInstance().closeAddMode(); // as the screen's onDestroy does
    }
}
