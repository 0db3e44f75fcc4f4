/*
 * Drives the featured tab that Home opens on, against a stub backend whose canned responses are
 * keyed by request path and query. Each test registers JSON pages with BackendServer.put before
 * starting HomeActivity. It then polls the shown views through TestBackend.waitFor, since loading
 * finishes after setup returns. The first test covers the first load, pull-to-refresh replacing
 * the list and a card tap opening route details. The second covers paging by offset once the list
 * is scrolled to its end.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.common.view.discovery.DiscoveryCardView;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** The featured tab (精选) of the inspiration page, as Home shows it first. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryIndexFragmentV2Test {

    /**
     * Builds a page with no banners and one item per id in the half-open range from to to. For
     * example, items(5, 7) gives ids 5 and 6, titled 路线5 and 路线6, each with a url path ending in
     * its id.
     */
    static String items(int from, int to) {
        StringBuilder json = new StringBuilder("{\"status\":\"ok\",\"banners\":[],\"items\":[");
        for (int i = from; i < to; i++) {
            // The comma goes before every item but the first, which keeps the JSON array valid.
            json.append(i > from ? "," : "").append("{\"res_type\":1,\"id\":").append(i)
                    .append(",\"title\":\"路线").append(i).append("\",\"url\":\"/routes/").append(i).append("\"}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void showsTheFeaturedItemsRefreshesAndOpensOne() {
        BackendServer server = TestBackend.server();
        server.put("/v2/discovery/index.json?offset=0", items(0, 2));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View list = home.findViewById(R.id.discovery_recycler_view);
        // Loading is asynchronous, so the test waits for the second item's title instead of
        // checking right after setup.
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "路线1") != null));

        // Registering the same path again replaces the canned first page, so the refresh below
        // receives ids 5 and 6.
        server.put("/v2/discovery/index.json?offset=0", items(5, 7));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Calls the listener that SwipeRefreshLayout keeps in its private field directly, as a
        // pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "路线6") != null));
        // The refresh must replace the old items, not append to them.
        assertNull(Shown.text(list, "路线1"));

        View card = Shown.text(list, "路线6");
        // The title is a nested view, so the loop climbs parents until it reaches the card that
        // handles the click.
        while (!(card instanceof DiscoveryCardView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Skips other activities Home has started and stops at the first route detail, or when
        // none remain.
        while (next != null && !RoutesDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("/routes/6", ((DiscoveryItemVO) next.getParcelableExtra(RoutesDetailActivity.FIND_ITEM)).getUrl());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageFromTheItemCount() {
        BackendServer server = TestBackend.server();
        server.put("/v2/discovery/index.json?offset=0", items(0, 10));
        server.put("/v2/discovery/index.json?offset=10", items(10, 12));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.discovery_recycler_view);
        // Waits for more than ten rows so the check below sees the list after the first page has
        // bound.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 10));

        int withHeaderAndFooter = list.getAdapter().getItemCount();
        // Ten items plus two rows that are not items, a header and a footer going by the
        // variable's name.
        assertEquals(12, withHeaderAndFooter);

        // Fifty steps of 200 pixels scroll well past the end of twelve rows, which should trigger
        // the next page.
        for (int i = 0; i < 50; i++) {
            list.scrollBy(0, 200);
        }
        // Only the offset=10 page is registered, so two more rows show the request took its offset
        // from the ten items, not from the twelve rows.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 14));
    }
}
