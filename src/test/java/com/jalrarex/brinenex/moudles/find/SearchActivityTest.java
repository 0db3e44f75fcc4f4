/*
 * Tests the search screen. It loads hot keywords, and a clicked keyword runs a search whose
 * response groups results under type keys such as "1" and "2". Both an empty result and a
 * suggestion with nothing registered are expected to show the error_search_empty text. The
 * more-routes link should open SubSearchActivity with the keyword and the total.
 */
package com.jalrarex.brinenex.moudles.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchesAHotKeywordAndOpensMoreRoutes() {
        BackendServer server = TestBackend.server();
        server.put("/v2/discovery/keywords.json", "{\"status\":\"ok\",\"keywords\":[\"京都\",\"大阪\"]}");
        // Group 1 reports total 5 with only one item, so the more link is expected to read 查看更多行程
        // (5) and pass 5 as EXTRA_MAX, not the item count.
        server.put("/search.json?keyword=京都", "{\"1\":{\"total\":5,\"items\":[{\"id\":1,\"type\":1,\"title\":\"京都三日\",\"url\":\"/routes/1\"}]},"
                + "\"2\":{\"total\":1,\"items\":[{\"id\":2,\"title\":\"赏樱名所\",\"url\":\"/themes/2\"}]}}");
        Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The keywords arrive after setup, so the test waits for 京都 to show before clicking it.
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "京都") != null));

        Shown.text(root, "京都").performClick();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "京都三日") != null));
        assertNotNull(Shown.text(root, "赏樱名所"));

        ((View) Shown.text(root, "查看更多行程 (5)").getParent().getParent()).performClick();
        // The click lands two parents above the label's TextView, where the link's click is
        // expected to be handled.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("京都", next.getStringExtra(SubSearchActivity.EXTRA_KEYWORD));
        assertEquals(5, next.getIntExtra(SubSearchActivity.EXTRA_MAX, 0));
    }

    @Test
    public void aSearchWithNoResultSaysSo() {
        TestBackend.server().put("/v2/discovery/keywords.json", "{\"status\":\"ok\",\"keywords\":[\"大阪\"]}");
        // Group 1 with total 0 and no items is the empty result this test expects to be reported.
        TestBackend.server().put("/search.json?keyword=大阪", "{\"1\":{\"total\":0,\"items\":[]}}");
        Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "大阪") != null));

        Shown.text(root, "大阪").performClick();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, activity.getString(R.string.error_search_empty)) != null));
    }

    @Test
    public void aSuggestionThatFailsStopsTheSpinner() {
        // Only the keywords are registered, so nothing answers the suggestion that typing 京 asks
        // for. The test expects the empty-search text and a progress bar set to GONE.
        TestBackend.server().put("/v2/discovery/keywords.json", "{\"status\":\"ok\",\"keywords\":[\"大阪\"]}");
        Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ((EditText) activity.findViewById(R.id.search_title_text)).setText("京");
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, activity.getString(R.string.error_search_empty)) != null));
        assertEquals(View.GONE, activity.findViewById(R.id.search_progress_bar).getVisibility());
    }
}
