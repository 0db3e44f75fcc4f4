/*
 * Tests the two web-view map screens: LocationDetailMapActivity for one place and
 * LocationListMapActivity for a plan. Each test calls the screen's jsObject methods as the loaded
 * page would, then reads back the javascript: URLs the screen loads into its WebView. The @Before
 * step grants location permission and gives the location library a fixed fix, which appears as
 * (35.71,139.8) in the expected calls. The @After step clears both that fix and the app's cached
 * position.
 */
package com.jalrarex.brinenex.moudles.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map of a place and the map of a plan by day, drawn by their pages through jsObject. */
@RunWith(RobolectricTestRunner.class)
public class LocationMapActivityTest {

    @Before
    public void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapLocation here = new AMapLocation("lbs");
        here.setLatitude(35.71);
        here.setLongitude(139.8);
        LocationManagerProxy.setLocation(here);
    }

    /** The device forgets its position, and so does the app's location manager (a singleton). */
    @After
    public void noDevice() {
        LocationManagerProxy.setLocation(null);
        // The app's manager keeps the last position it received, so its fields are zeroed in
        // place; clearing only the library's fix would leave them behind.
        PositionVO last = BrinenexApplication.getMapLocationManager().getLocation();
        last.latitude = 0;
        last.longitude = 0;
    }

    /**
     * Builds an unsaved place with coordinates; every place made here has the category 景点.
     */
    private static Location place(String name, String city, double lat, double lng) {
        Location place = new Location();
        place.name = name;
        place.city = city;
        place.latitude = lat;
        place.longitude = lng;
        place.category = "景点";
        return place;
    }

    private static String lastUrl(WebView map) {
        // Runs queued main-thread work first, so the last loaded URL reflects every call posted so
        // far.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(map).getLastLoadedUrl();
    }

    @Test
    public void placeMapShowsNearbyPlacesAndOpensOne() throws Exception {
        // 6 sights, 5 food places and 2 hotels nearby
        StringJoiner hits = new StringJoiner(",");
        // Indexes 0 to 5 are sights, 6 to 10 food places, and 11 and 12 hotels.
        String[] kinds = {"景点", "景点", "景点", "景点", "景点", "景点", "美食", "美食", "美食", "美食", "美食", "住宿", "住宿"};
        for (int i = 0; i < kinds.length; i++) {
            // Ids start at 102, each name is its kind plus its index, and the sort distance is 100
            // times the index, so nearer places come first within each kind.
            hits.add("{\"_source\":{\"id\":" + (102 + i) + ",\"name\":\"" + kinds[i] + i + "\",\"category\":\"" + kinds[i]
                    + "\",\"lat\":35.711,\"lon\":139.796},\"sort\":[" + (100 * i) + "]}");
        }
        // The nearby search is keyed to the place's poi_id 101 and its own coordinates, not to the
        // device position.
        TestBackend.server().put("/pois/search_nearby?id=101&location={\"lat\":35.7148,\"lon\":139.7967}",
                "{\"hits\":{\"total\":13,\"hits\":[" + hits + "]}}");
        Location sensoji = place("浅草寺", "东京", 35.7148, 139.7967);
        sensoji.poi_id = 101;
        LocationDetailMapActivity activity = Robolectric.buildActivity(LocationDetailMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationDetailMapActivity.class)
                        .putExtra("location_entity", sensoji)).setup().get();
        WebView map = activity.findViewById(R.id.location_detail_map);
        // The loading layout is hidden once the nearby reply has been handled.
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.location_detail_map_loading_layout).getVisibility() == View.GONE));

        LocationDetailMapActivity.JsObject page = (LocationDetailMapActivity.JsObject) shadowOf(map).getJavascriptInterface("jsObject");
        page.showWindows(); // the page has loaded: the place, its nearby places, then the user
        // The last call places the device position, taken from the fix set in device().
        assertEquals("javascript:setMyPositionMarker(35.71,139.8)", lastUrl(map));

        // the markers, opened one by one: 5 sights, 3 food places, 1 hotel, then the 6th sight
        List<String> shown = new ArrayList<>();
        // Markers are numbered from 1; in the first ten, 美食9, 美食10 and 住宿12 get no marker.
        for (int i = 1; i <= 10; i++) {
            page.detail(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Each marker opens the detail screen with its place passed as a parcelable.
            shown.add(((Location) shadowOf(activity).getNextStartedActivity().getParcelableExtra("location_entity")).name);
        }
        assertEquals(Arrays.asList("景点0", "景点1", "景点2", "景点3", "景点4", "美食6", "美食7", "美食8", "住宿11", "景点5"), shown);
    }

    @Test
    public void planMapShowsOneDayAtATime() throws Exception {
        // Days are a list of lists indexed from zero.
        ArrayList<ArrayList<Location>> days = new ArrayList<>();
        days.add(new ArrayList<>());
        days.get(0).add(place("浅草寺", "东京", 35.7148, 139.7967));
        days.add(new ArrayList<>());
        days.get(1).add(place("金阁寺", "京都", 35.0394, 135.7292));
        days.get(1).add(place("清水寺", "京都", 34.9949, 135.785));
        LocationListMapActivity activity = Robolectric.buildActivity(LocationListMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationListMapActivity.class)
                        .putExtra(LocationListMapActivity.EXTRA_LOCATION_LIST, days)).setup().get();
        WebView map = activity.findViewById(R.id.location_list_map);
        LocationListMapActivity.JsObject page = (LocationListMapActivity.JsObject) shadowOf(map).getJavascriptInterface("jsObject");
        // What the page calls once it has loaded; the last URL it produces places the device.
        page.show();
        assertEquals("javascript:showCurLocation(35.71,139.8)", lastUrl(map));

        // After picking DAY 2, the drawn places are only the second day's, and the call ends with
        // the arguments false and 1.
        assertTrue(PlanTestData.clickText(activity.findViewById(R.id.location_list_map_day_picker), "DAY 2"));
        String day2 = lastUrl(map);
        assertTrue(day2, day2.contains("金阁寺") && day2.contains("清水寺") && !day2.contains("浅草寺") && day2.endsWith(",false,1)"));
        // One press of the down button focuses marker 1, 清水寺, which detail(1) then opens.
        activity.findViewById(R.id.location_list_map_down).performClick();
        assertEquals("javascript:showLocation(1)", lastUrl(map));
        page.detail(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("清水寺", ((Location) detail.getParcelableExtra("location_entity")).name);
    }
}
