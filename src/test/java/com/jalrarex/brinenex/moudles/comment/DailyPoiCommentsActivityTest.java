/*
 * Tests the past-days list and the single-day impression screen, both of which read a DailyCache
 * stored in the app's caches under "dailyCache". The first page is requested with until set to
 * tomorrow in yyyy-MM-dd; each further page uses the cache's last date, so stubs are chained by
 * date. loadDailyCache stands in for the app's start: it fills the cache before the screens open,
 * except in the test that opens the list first.
 */
package com.jalrarex.brinenex.moudles.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.DailyCache;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.util.Utils;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DailyPoiCommentsActivityTest {

    @Test
    public void pastDaysListOpensADaysImpressions() {
        BackendServer server = TestBackend.server();
        // Tomorrow is computed at run time so the stub matches the first request, whatever the
        // date.
        String tomorrow = Utils.getDateStr(Utils.getNextDate(new Date()), "yyyy-MM-dd");
        String today = Utils.getDateStr(new Date(), "yyyy-MM-dd");
        // Today comes back with no data; the next day, 2020-03-07, has two impressions, whose
        // documents are stubbed below.
        server.put("/pois/comments/daily.json?until=" + tomorrow, "[{\"time\":\"" + today + "\",\"data\":[]},{\"time\":\"2020-03-07\",\"data\":"
                + "[{\"url\":\"/poi_comments/5\",\"image\":\"a.jpg\"},{\"url\":\"/poi_comments/6\",\"image\":\"b.jpg\"}]}]");
        server.put("/poi_comments/5.json", "{\"id\":5,\"uuid\":\"pc-5\",\"username\":\"小林\",\"poi_name\":\"浅草寺\",\"desc\":\"清晨的寺庙很安静\"}");
        server.put("/poi_comments/6.json", "{\"id\":6,\"uuid\":\"pc-6\",\"username\":\"小王\",\"poi_name\":\"上野公园\",\"desc\":\"樱花开了\"}");

        // the days as the app's start loads them
        DailyCache cache = loadDailyCache();

        DailyPoiCommentsListActivity list = Robolectric.buildActivity(DailyPoiCommentsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyPoiCommentsListActivity.class)).setup().get();
        View listRoot = list.getWindow().getDecorView();
        // The list shows a month header "2020.03" with day "07" under it.
        assertTrue(TestBackend.waitFor(() -> Shown.text(listRoot, "2020.03") != null));
        UiFind.tap(listRoot, "07");
        Intent day = shadowOf(list).getNextStartedActivity();
        // The day screen gets the date with dots and the impression urls in the order the server
        // gave them.
        assertEquals("2020.03.07", day.getStringExtra(DailyPoiCommentsActivity.EXTRA_DATE_STRING));
        assertEquals(Arrays.asList("/poi_comments/5", "/poi_comments/6"),
                day.getStringArrayListExtra(DailyPoiCommentsActivity.EXTRA_POI_COMMENT_URL_ARRAY_LIST));

        DailyPoiCommentsActivity activity = Robolectric.buildActivity(DailyPoiCommentsActivity.class, day).setup().get();
        View root = activity.getWindow().getDecorView();
        // The day screen loads each url's document; impression 5's desc appearing shows the urls
        // were followed.
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "清晨的寺庙很安静") != null));
        assertNotNull(Shown.text(root, "每日印象 2020.03.07"));
        // The menu item is hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_item).getVisibility());
    }

    @Test
    public void pastDaysListLoadsWhenTheDailyCacheIsBackAfterAnEmptyStart() {
        // a logout clears the app's caches, the daily one with them
        BrinenexApplication.app.caches.remove("dailyCache");
        // With the cache removed, the list opens with nothing to show.
        DailyPoiCommentsListActivity list = Robolectric.buildActivity(DailyPoiCommentsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyPoiCommentsListActivity.class)).setup().get();

        String tomorrow = Utils.getDateStr(Utils.getNextDate(new Date()), "yyyy-MM-dd");
        String today = Utils.getDateStr(new Date(), "yyyy-MM-dd");
        TestBackend.server().put("/pois/comments/daily.json?until=" + tomorrow, "[{\"time\":\"" + today + "\",\"data\":[]},"
                + "{\"time\":\"2020-03-07\",\"data\":[{\"url\":\"/poi_comments/5\",\"image\":\"a.jpg\"}]}]");
        // The cache is filled only after the list already exists.
        DailyCache cache = loadDailyCache();

        // the list's view is made again (detached and attached), which loads an empty list
        FragmentManager manager = list.getSupportFragmentManager();
        // R.id.container holds the list fragment; detaching then attaching it rebuilds its view
        // from the cache, which is now loaded.
        Fragment fragment = manager.findFragmentById(R.id.container);
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        assertTrue(TestBackend.waitFor(() -> Shown.text(list.getWindow().getDecorView(), "2020.03") != null));
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void pastDaysListGoesOnWithTheDaysADayScreenLoaded() {
        // The short h320dp screen cannot show every day at once, so later days appear only after
        // scrolling.
        BackendServer server = TestBackend.server();
        String tomorrow = Utils.getDateStr(Utils.getNextDate(new Date()), "yyyy-MM-dd");
        String today = Utils.getDateStr(new Date(), "yyyy-MM-dd");
        // The first page ends at 2020-03-05, the only day with data; the next pages are stubbed
        // for until=2020-03-05 (giving 03-04) and until=2020-03-04 (giving 03-03).
        server.put("/pois/comments/daily.json?until=" + tomorrow, "[{\"time\":\"" + today + "\",\"data\":[]},{\"time\":\"2020-03-07\",\"data\":[]},"
                + "{\"time\":\"2020-03-06\",\"data\":[]},{\"time\":\"2020-03-05\",\"data\":[{\"url\":\"/poi_comments/5\",\"image\":\"a.jpg\"}]}]");
        server.put("/pois/comments/daily.json?until=2020-03-05", "[{\"time\":\"2020-03-04\",\"data\":[]}]");
        server.put("/pois/comments/daily.json?until=2020-03-04", "[{\"time\":\"2020-03-03\",\"data\":[]}]");
        DailyCache cache = loadDailyCache();

        DailyPoiCommentsListActivity list = Robolectric.buildActivity(DailyPoiCommentsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyPoiCommentsListActivity.class)).setup().get();
        View listRoot = list.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(listRoot, "05") != null));
        // the day opened from the list loads the day before it into the daily cache
        UiFind.tap(listRoot, "05");
        // Opening day 05 loads the page after it into the shared cache, which moves the cache's
        // last date to 2020-03-04.
        Robolectric.buildActivity(DailyPoiCommentsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        assertTrue(TestBackend.waitFor(() -> "2020-03-04".equals(cache.getLastDate())));

        RecyclerView days = list.findViewById(R.id.recycler_view);
        // Each poll scrolls 1000 pixels down. Only the until=2020-03-04 stub supplies 03-03, so
        // seeing "03" means the list asked for a further page from the cache's last date.
        assertTrue(TestBackend.waitFor(() -> {
            days.scrollBy(0, 1000);
            return Shown.text(listRoot, "03") != null;
        }));
        // Day 04, which the day screen loaded, is also in the list.
        assertNotNull(Shown.text(listRoot, "04"));
    }

    /** The daily cache as the app's start loads it, once its first days have come. */
    private static DailyCache loadDailyCache() {
        // init starts the first page load, and the cache is put under the key the screens read.
        // The wait ends once the first page has set a last date.
        DailyCache cache = new DailyCache();
        cache.init(RuntimeEnvironment.getApplication());
        BrinenexApplication.app.caches.put("dailyCache", cache);
        assertTrue(TestBackend.waitFor(() -> cache.getLastDate() != null));
        return cache;
    }
}
