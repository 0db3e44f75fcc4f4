/*
 * Drives a user-made place that has no coordinates from its detail screen, through the coordinate
 * picker, and back again. The detail screen starts the picker for a result. The picker's WebView
 * is then driven through the object it registers as "mJavaInterface", and it is fed a canned
 * search answer from TestBackend. The picker's result intent is handed back to the detail screen
 * with receiveResult, after which both the database row and the address label are checked.
 */
package com.jalrarex.brinenex.moudles.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationSetCoordinateActivityTest {

    @Test
    public void searchesThePlaceAndStoresThePickedCoordinates() {
        Plan plan = PlanTestData.plan(new String[]{"小店"});
        // Loads the plan into the application-wide plan cache before any screen is built, as the
        // tests of this package do.
        BrinenexApplication.mPlanCache.init(plan);
        Location shop = new DBHelper<Location>().query(Location.class, "plan_id", plan.id);
        shop.poi_id = 0; // a place of the user's own, without coordinates
        // The poi_id change exists only on this object, which goes to
        // LocationDetailActivityTest.intent; nothing here writes it to the database.
        LocationDetailActivity detail = Robolectric.buildActivity(LocationDetailActivity.class,
                LocationDetailActivityTest.intent(shop)).setup().get();
        assertEquals("设定坐标", ((TextView) detail.findViewById(R.id.location_detail_address_tv)).getText().toString());
        detail.findViewById(R.id.location_detail_address_layout).performClick();
        // The recorded IntentForResult is kept because its intent both builds the picker and is
        // matched when the result is handed back to the detail screen.
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();

        // Registered before the picker is built: the picker is expected to search with the plan's
        // destination and the place's name as the keyword.
        TestBackend.server().put("/custom_pois/search.json?dest=东京&keyword=小店",
                "{\"pois\":[{\"name\":\"小店\",\"lat\":35.6581,\"lng\":139.7017}]}");
        LocationSetCoordinateActivity activity = Robolectric.buildActivity(LocationSetCoordinateActivity.class, picker.intent).setup().get();
        WebView map = activity.findViewById(R.id.location_set_coordinate_view_view);
        // Under Robolectric no script runs in the WebView, so the test calls the page's callbacks
        // itself through the registered bridge object.
        LocationSetCoordinateActivity.JsInterface page = (LocationSetCoordinateActivity.JsInterface) shadowOf(map).getJavascriptInterface("mJavaInterface");
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.location_set_coordinate_tip_1).isShown()));
        // Telling the bridge the map is ready is what pushes the search results into the page;
        // idling the main looper lets the posted loadUrl run.
        page.onMapInitOver();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:showSearchResult([{\"name\":\"小店\",\"lat\":35.6581,\"lng\":139.7017}])", shadowOf(map).getLastLoadedUrl());
        // The picked latitude has eight decimals, and only six of them survive: 35.65812345 is
        // stored and shown as 35.658123.
        page.onSelectedPosition(35.65812345, 139.7017);
        activity.findViewById(R.id.location_set_coordinate_bottom_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Location stored = new DBHelper<Location>().query(Location.class, shop.id);
        assertEquals(35.658123, stored.latitude, 0);
        assertEquals(139.7017, stored.longitude, 0);
        // The label joins latitude and longitude with a comma and a space, so 139.7017 prints
        // without padding zeros.
        assertEquals("35.658123, 139.7017", ((TextView) detail.findViewById(R.id.location_detail_address_tv)).getText().toString());
    }
}
