/*
 * Tests four discovery screens fed by registered responses: the routes list and its type filter,
 * the themes list opening a theme, the trends feed with its new-item count and repost, and the
 * index fragment in a bare host activity. Lookups go through Shown.text, which returns a visible
 * TextView with exactly the given text or null. Waits can therefore pass on a title appearing or,
 * compared with null, disappearing.
 */
package com.jalrarex.brinenex.moudles.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.find.fragment.DiscoveryIndexFragment;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first discovery screens: the index, routes, themes and trends. */
@RunWith(RobolectricTestRunner.class)
public class FindScreensTest {

    @Test
    public void routesListTheRoutesAndJournalsAndFilterThem() {
        // One item of type 1 and one of type 2; picking spinner entry 1 below is expected to hide
        // the type 2 journal 东京游记.
        TestBackend.server().put("/journal_lists/discovery", "{\"total\":2,\"items\":["
                + "{\"id\":1,\"type\":1,\"title\":\"京都三日\",\"url\":\"/routes/1\"},{\"id\":2,\"type\":2,\"title\":\"东京游记\",\"url\":\"/journals/2\"}]}");
        AppCompatActivity activity = Robolectric.buildActivity(FindRoutesActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> Shown.text(activity.getWindow().getDecorView(), "东京游记") != null));
        assertNotNull(Shown.text(activity.getWindow().getDecorView(), "京都三日"));

        ((Spinner) activity.getSupportActionBar().getCustomView().findViewById(R.id.spinner)).setSelection(1);
        // After the spinner change the test waits for 东京游记 to vanish.
        assertTrue(TestBackend.waitFor(() -> Shown.text(activity.getWindow().getDecorView(), "东京游记") == null));
    }

    @Test
    public void themesListTheThemesAndOpenOne() {
        // The first themes page, 0, with one theme.
        TestBackend.server().put("/themes/discovery/0", "{\"total\":1,\"themes\":[{\"id\":2,\"title\":\"赏樱名所\",\"url\":\"/themes/2\"}]}");
        Activity activity = Robolectric.buildActivity(FindThemesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.find_themes_fragment_list);
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "赏樱名所") != null));

        // The first item sits right after any header views, so its position equals the header
        // count.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, row);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemesDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/themes/2", ((DiscoveryItemVO) next.getParcelableExtra(ThemesDetailActivity.FIND_ITEM)).getUrl());
    }

    @Test
    public void trendsShowTheNewestImpressions() {
        String newest = "{\"status\":\"ok\",\"data\":["
                + "{\"id\":1,\"time\":900,\"type\":6,\"payload\":{\"id\":5,\"uuid\":\"u5\",\"desc\":\"最新的印象\",\"poi_name\":\"清水寺\"}}]}";
        // The first page is asked for with no anchor, or with -1 when the list's end asks first.
        TestBackend.server().put("/discovery/feed.json", newest);
        TestBackend.server().put("/discovery/feed.json?before=-1", newest);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrendsActivity.class)
                .putExtra(TrendsActivity.EXTRA_NEW_FEED_COUNT, 5);
        Activity activity = Robolectric.buildActivity(TrendsActivity.class, intent).setup().get();
        assertTrue(TestBackend.waitFor(() -> Shown.text(activity.getWindow().getDecorView(), "最新的印象") != null));
        assertEquals("5", ((TextView) activity.findViewById(R.id.noti1)).getText().toString());
    }

    @Test
    public void trendsRepostAnImpression() {
        String newest = "{\"status\":\"ok\",\"data\":["
                + "{\"id\":1,\"time\":900,\"type\":6,\"payload\":{\"id\":5,\"uuid\":\"u5\",\"desc\":\"最新的印象\",\"poi_name\":\"清水寺\"}}]}";
        // The same feed goes under both request forms as in the test above, since either may be
        // asked for first.
        TestBackend.server().put("/discovery/feed.json", newest);
        TestBackend.server().put("/discovery/feed.json?before=-1", newest);
        Activity activity = Robolectric.buildActivity(TrendsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrendsActivity.class)
                .putExtra(TrendsActivity.EXTRA_NEW_FEED_COUNT, 5)).setup().get();
        assertTrue(TestBackend.waitFor(() -> Shown.text(activity.getWindow().getDecorView(), "最新的印象") != null));
        // 转发 is found by its text once the feed item shows, and its click is expected to open a
        // RepostDialog.
        Shown.text(activity.getWindow().getDecorView(), "转发").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RepostDialog);
    }

    @Test
    public void theFirstIndexShowsTheDailyImpressionAndOpensTrends() {
        TestBackend.server().put("/discovery/index.json", "{\"new_feed_count\":3,"
                + "\"poi_comments\":[{\"desc\":\"樱花开了\",\"poi_name\":\"清水寺\"}]}");
        // A bare AppCompatActivity hosts the fragment; commitNow attaches it to
        // android.R.id.content at once, so its views exist before the wait starts.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryIndexFragment()).commitNow();
        assertTrue(TestBackend.waitFor(() -> Shown.text(host.getWindow().getDecorView(), "樱花开了") != null));

        // check_feed should open trends with new_feed_count 3 from the index response as the
        // extra.
        host.findViewById(R.id.check_feed).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TrendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra(TrendsActivity.EXTRA_NEW_FEED_COUNT, 0));
    }
}
