/*
 * Drives the hot tab of the inspiration page, reached by tapping its label on Home, against the
 * stub backend. Each test registers the feed JSON, opens the tab, finds FeedDiscoveryFragment's
 * list and polls it, because loading is asynchronous. One test covers the first load, a refresh
 * replacing the list and a place row opening location details. The other covers paging, where the
 * next request names the time of the last loaded entry instead of an offset.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** The hot tab (热门) of the inspiration page: places with their newest impressions. */
@RunWith(RobolectricTestRunner.class)
public class FeedDiscoveryFragmentTest {

    /**
     * Each entry with id i gets time 1000 - i, so times fall as ids rise; feed(0, 10) ends with id
     * 9 at time 991. Every page carries the same three topics.
     */
    static String feed(int from, int to) {
        StringBuilder json = new StringBuilder("{\"status\":\"ok\",\"topics\":[{\"id\":3,\"name\":\"樱花\"},{\"id\":4,\"name\":\"红叶\"},{\"id\":5,\"name\":\"古寺\"}],\"data\":[");
        for (int i = from; i < to; i++) {
            // The comma precedes every entry but the first. Each entry nests a place named 地点 plus
            // its id, and one impression.
            json.append(i > from ? "," : "").append("{\"id\":").append(i).append(",\"time\":").append(1000 - i)
                    .append(",\"type\":6,\"poi\":{\"id\":").append(i).append(",\"name\":\"地点").append(i).append("\",\"city\":\"京都\"},")
                    .append("\"pc\":[{\"id\":").append(i).append(",\"uuid\":\"u").append(i).append("\",\"desc\":\"印象").append(i).append("\"}]}");
        }
        return json.append("]}").toString();
    }

    static FragmentActivity openHotTab() {
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping the tab label switches Home to the hot tab, which then loads its feed.
        Shown.text(home.getWindow().getDecorView(), "热门").performClick();
        return home;
    }

    @Test
    public void showsHotPlacesRefreshesAndOpensAPlace() {
        BackendServer server = TestBackend.server();
        server.put("/v2/discovery/feed.json", feed(0, 2));
        FragmentActivity home = openHotTab();
        View list = Shown.fragment(home.getSupportFragmentManager(), FeedDiscoveryFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "地点0") != null));

        // Replacing the canned response means the refresh below gets a single entry, id 5.
        server.put("/v2/discovery/feed.json", feed(5, 6));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Fires the refresh listener kept in SwipeRefreshLayout's private field, as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "地点5") != null));
        // The old entries must be gone, so a refresh replaces the list instead of adding to it.
        assertNull(Shown.text(list, "地点0"));

        ((View) Shown.text(list, "地点5").getParent()).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Skips activities started earlier and stops at the location detail, or when none remain.
        while (next != null && !LocationDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    @Test
    public void scrollingToTheEndAsksForItemsBeforeTheLastOnesTime() {
        BackendServer server = TestBackend.server();
        server.put("/v2/discovery/feed.json", feed(0, 10));
        // The last entry of the first page, id 9, has time 1000 - 9 = 991. So this is the only
        // query that yields a second page.
        server.put("/v2/discovery/feed.json?before=991", feed(10, 12));
        FragmentActivity home = openHotTab();
        RecyclerView list = Shown.fragment(home.getSupportFragmentManager(), FeedDiscoveryFragment.class).getView().findViewById(R.id.recycler_view);
        // Ten entries make twelve rows, so the adapter adds two rows that are not entries.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 12));

        for (int i = 0; i < 50; i++) {
            list.scrollBy(0, 200);
        }
        // Two more rows mean the before=991 page was fetched and appended.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 14));
        assertEquals(14, list.getAdapter().getItemCount());
    }
}
