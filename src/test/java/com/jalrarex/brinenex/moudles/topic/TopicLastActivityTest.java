/*
 * Runs the latest-topics screen end to end. Two responses are registered on the test backend
 * before the activity starts: the topic list, and a search keyed by the exact query text typed
 * later. The test waits for both listed topics, opens search, types the query and waits for the
 * single hit. It then clicks that row and checks that the started intent targets the topic detail
 * screen and carries the hit's name. If the typed text and the query in the search path differ,
 * the search never matches and the wait fails.
 */
package com.jalrarex.brinenex.moudles.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class TopicLastActivityTest {

    @Test
    public void showsLatestTopicsSearchesAndOpensOne() {
        TestBackend.server().put("/topic/last/0.json", "{\"topics\":[{\"id\":3,\"name\":\"樱花\"},{\"id\":2,\"name\":\"红叶\"}]}");
        TestBackend.server().put("/v2/search/topic?name=古寺", "{\"data\":[{\"id\":7,\"name\":\"古寺巡礼\"}]}");
        TopicLastActivity activity = Robolectric.buildActivity(TopicLastActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.topic_last_list_recycler_view);
        // Loading is asynchronous, so the count is polled rather than read once; 2 is the number
        // of topics in the registered list response.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_search));
        ((EditText) activity.findViewById(R.id.search_title_text)).setText("古寺");
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1));
        // Robolectric does not lay out the RecyclerView by itself. Without measure and layout,
        // getChildAt(0) has no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        list.getChildAt(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("古寺巡礼", next.getStringExtra(TopicDetailActivity.EXTRA_TOPIC_NAME));
    }
}
