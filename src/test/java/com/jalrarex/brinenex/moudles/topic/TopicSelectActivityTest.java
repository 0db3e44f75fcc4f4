/*
 * Tests the topic picker against two endpoints with different shapes: the list returns objects
 * under "data", and the search returns plain names under "topics". The first test preselects a
 * topic through the impression editor's extra, checks one more row and confirms. The result should
 * join the selected names with a space. The second test searches twice and checks that a query
 * with no hits empties the list and shows the create-topic layout, instead of leaving the earlier
 * hit on screen.
 */
package com.jalrarex.brinenex.moudles.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicSelectActivityTest {

    @Test
    public void checksATopicAndReturnsTheSelection() {
        TestBackend.server().put("/topic/list/0.json", "{\"status\":\"ok\",\"data\":[{\"id\":3,\"name\":\"樱花\"},{\"id\":2,\"name\":\"红叶\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicSelectActivity.class)
                .putExtra(PoiCommentEditActivity.EXTRA_POI_WRITE_TOPIC, "樱花");
        TopicSelectActivity activity = Robolectric.buildActivity(TopicSelectActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.topic_last_list_recycler_view);
        // Waits on laid-out children rather than the adapter count, because the next line needs a
        // real row view to click.
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() == 2));

        // Clicks the name inside the second row (红叶). With 樱花 already selected through the extra,
        // confirming yields "樱花 红叶".
        list.getChildAt(1).findViewById(R.id.topic_name).performClick();
        activity.findViewById(R.id.topic_list_view_txt_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("樱花 红叶", shadowOf(activity).getResultIntent().getStringExtra(TopicSelectActivity.EXTRA_TOPIC_NAME));
    }

    @Test
    public void aSearchWithoutMatchesClearsTheEarlierResults() {
        TestBackend.server().put("/topic/list/0.json", "{\"status\":\"ok\",\"data\":[{\"id\":3,\"name\":\"樱花\"},{\"id\":2,\"name\":\"红叶\"}]}");
        TestBackend.server().put("/topic/search?name=樱", "{\"status\":\"ok\",\"topics\":[\"樱花\"]}");
        TestBackend.server().put("/topic/search?name=梅", "{\"status\":\"ok\",\"topics\":[]}");
        TopicSelectActivity activity = Robolectric.buildActivity(TopicSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicSelectActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.topic_last_list_recycler_view);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2));

        shadowOf(activity).clickMenuItem(R.id.menu_item_search);
        // After the search menu item is clicked, the input lives in the action bar's custom view,
        // so it is looked up there.
        EditText input = activity.getSupportActionBar().getCustomView().findViewById(R.id.search_title_text);
        input.setText("樱");
        // One item means the 樱 search replaced the two listed topics.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1));
        input.setText("梅");
        View create = activity.findViewById(R.id.topic_create_layout);
        // Waiting on the create layout first makes sure the empty 梅 response has been handled.
        // Checking the count alone could run before that response arrives, while the 樱 hit is
        // still listed.
        assertTrue(TestBackend.waitFor(() -> create.getVisibility() == View.VISIBLE));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
