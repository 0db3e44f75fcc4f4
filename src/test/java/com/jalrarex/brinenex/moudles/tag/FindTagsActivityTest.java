/*
 * Covers tag browsing against a stubbed backend. The category screen lists categories from
 * /discovery/tags.json and shows the selected category's tags in a grid. The tag detail screen
 * loads routes (type=1) and themes (type=2) for one tag and opens a route's detail. Started
 * activities are read back through the Robolectric shadow.
 */
package com.jalrarex.brinenex.moudles.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;

import org.junit.Test;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindTagsActivityTest {

    @Test
    public void picksACategoryAndOpensItsTag() {
        TestBackend.server().put("/discovery/tags.json",
                "[{\"name\":\"季节\",\"data\":[\"樱花\",\"红叶\"]},{\"name\":\"人群\",\"data\":[\"亲子\"]}]");
        FindTagsActivity activity = Robolectric.buildActivity(FindTagsActivity.class).setup().get();
        ListView categories = activity.findViewById(R.id.find_tag_list_view);
        GridView tags = activity.findViewById(R.id.find_tag_grid_view);
        // Two grid cells mean the first category is selected on load and its two tags are shown.
        assertTrue(TestBackend.waitFor(() -> tags.getChildCount() == 2));

        // performItemClick takes the row view, its position and its id. The second category holds
        // a single tag, so the grid shrinks to one cell.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        assertTrue(TestBackend.waitFor(() -> tags.getChildCount() == 1));
        tags.performItemClick(tags.getChildAt(0), 0, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindTagDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped tag's text is passed on as the TAG_NAME extra.
        assertEquals("亲子", next.getStringExtra(FindTagDetailActivity.TAG_NAME));
    }

    @Test
    public void tagDetailListsTheTagsRoutesAndThemes() {
        // Each type has its own query string, so both requests must be made before both titles can
        // appear.
        TestBackend.server().put("/search/tags.json?tag=亲子&type=1",
                "{\"total\":1,\"items\":[{\"id\":4,\"title\":\"东京亲子五日\",\"url\":\"/routes/4\"}]}");
        TestBackend.server().put("/search/tags.json?tag=亲子&type=2",
                "{\"total\":1,\"items\":[{\"id\":5,\"title\":\"海岛亲子\",\"url\":\"/themes/5\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindTagDetailActivity.class)
                .putExtra(FindTagDetailActivity.TAG_NAME, "亲子");
        Activity activity = Robolectric.buildActivity(FindTagDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "东京亲子五日") != null && Shown.text(root, "海岛亲子") != null));

        // StickyListHeadersListView wraps a plain ListView, and item clicks go to that inner list.
        ListView routes = ((StickyListHeadersListView) activity.findViewById(R.id.tag_routes_fragment_listview)).getWrappedList();
        routes.performItemClick(routes.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutesDetailActivity.class.getName(), next.getComponent().getClassName());
        // The clicked item travels as a parcelable DiscoveryItemVO that carries its url.
        assertEquals("/routes/4", ((DiscoveryItemVO) next.getParcelableExtra(RoutesDetailActivity.FIND_ITEM)).getUrl());
    }
}
