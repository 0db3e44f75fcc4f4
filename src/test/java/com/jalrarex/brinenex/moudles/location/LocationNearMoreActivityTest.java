/*
 * Checks the nearby-places screen when it is opened without a place. It searches around the
 * device's fixed position and lists hits with city, country and distance. It can then switch to a
 * category tab and show a web-view map, whose jsObject is called by reflection. The two registered
 * replies differ only in the category and size parameters, so each tab's request finds its own
 * reply. Cleanup reuses LocationMapActivityTest's noDevice to drop the fixed position and the
 * app's cached one.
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
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.google.android.material.tabs.TabLayout;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.Location;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LocationNearMoreActivityTest {

    /**
     * With no place in the intent, the request carries id 0, offset 0 and the device's position.
     */
    private static final String NEAR = "/pois/search_nearby_more?id=0&location={\"lat\":35.71,\"lon\":139.8}&offset=0";

    /**
     * Builds a one-hit reply; the distance becomes the hit's sort value, which the list shows as
     * metres.
     */
    private static String hits(String name, String category, double distance) {
        return "{\"hits\":{\"hits\":[{\"_source\":{\"id\":102,\"name\":\"" + name + "\",\"category\":\"" + category
                + "\",\"city\":\"东京\",\"country\":\"日本\",\"lat\":35.711,\"lon\":139.796},\"sort\":[" + distance + "]}]}}";
    }

    /** What the map page calls on the fragment's jsObject. */
    private static void js(Object page, String name, Object... args) throws Exception {
        // The jsObject is reached without its type, so methods are matched by name. Every declared
        // method with that name is invoked, and setAccessible allows non-public ones to be called.
        for (Method m : page.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(page, args);
            }
        }
    }

    @After
    public void noDevice() {
        new LocationMapActivityTest().noDevice();
    }

    @Test
    public void listsPlacesAroundTheUserAndShowsACategoryOnTheMap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapLocation here = new AMapLocation("lbs");
        here.setLatitude(35.71);
        here.setLongitude(139.8);
        LocationManagerProxy.setLocation(here);
        BackendServer server = TestBackend.server();
        // The first tab's reply holds only a food place.
        server.put(NEAR, hits("一兰拉面", "美食", 1520.4));
        // The 景点 tab asks for the whole category at once, with size 10000.
        server.put(NEAR + "&category=景点&size=10000", hits("雷门", "景点", 2520));
        // as the home screen opens it: around the user
        LocationNearMoreActivity activity = Robolectric.buildActivity(LocationNearMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationNearMoreActivity.class)).setup().get();

        View list = activity.findViewById(R.id.location_near_container);
        assertTrue(TestBackend.waitFor(() -> list.findViewById(R.id.location_near_list_item_name) != null));
        assertEquals("一兰拉面", ((TextView) list.findViewById(R.id.location_near_list_item_name)).getText().toString());
        // 1520.4 is cut to 1520m and shown after the city and country, which are separated by
        // spaces and a comma.
        assertEquals("东京 日本 ,  1520m", ((TextView) list.findViewById(R.id.location_near_list_item_country_city)).getText().toString());

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select(); // 景点
        shadowOf(activity).clickMenuItem(R.id.location_near_map_menu);
        // Idling lets the map attach its WebView before the view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView map = activity.findViewById(R.id.location_near_web_view);
        Object page = shadowOf(map).getJavascriptInterface("jsObject");
        js(page, "show");
        // the markers are drawn, then the user's position
        assertTrue(TestBackend.waitFor(() -> "javascript:showCurLocation(35.71,139.8)".equals(shadowOf(map).getLastLoadedUrl())));
        // This map's detail index starts at 0, unlike the place map's: 0 opens 雷门, the only sight.
        js(page, "detail", 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("雷门", ((Location) detail.getParcelableExtra("location_entity")).name);
    }
}
