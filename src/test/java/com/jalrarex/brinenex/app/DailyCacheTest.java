/*
 * Serves two pages of daily comment data from the test server and checks that DailyCache pages
 * backward from tomorrow, asking each next page until the oldest time of the last one. It also
 * checks that getPoiCommentList returns the items of the days after a given date.
 */
package com.jalrarex.brinenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.DailyPoiCommentsListItemVO;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DailyCacheTest {

    @Test
    public void pagesBackFromTomorrowAndServesTheDaysAfterAPosition() {
        BackendServer server = TestBackend.server();
        String tomorrow = Utils.getDateStr(Utils.getNextDate(new Date()), "yyyy-MM-dd");
        // Replies are keyed on the exact path and query. The first page's oldest time, 2020-03-06,
        // becomes the until of the second request.
        server.put("/pois/comments/daily.json?until=" + tomorrow, "[{\"time\":\"2020-03-07\",\"data\":"
                + "[{\"url\":\"u1\",\"image\":\"i1\"}]},{\"time\":\"2020-03-06\",\"data\":[]}]");
        server.put("/pois/comments/daily.json?until=2020-03-06", "[{\"time\":\"2020-03-05\",\"data\":[]}]");
        final DailyCache cache = new DailyCache();
        cache.init(RuntimeEnvironment.getApplication());
        // The cache names days with dots (2020.03.07) while the server sends dashes, so both forms
        // appear in the checks.
        assertTrue(TestBackend.waitFor(() -> "2020-03-06".equals(cache.getLastDate())));
        assertTrue(cache.contains("2020.03.07"));
        assertEquals("u1", cache.getUrls("2020.03.07").get(2));

        // the item is among the last three, so the next page was asked for
        assertTrue(TestBackend.waitFor(() -> "2020-03-05".equals(cache.getLastDate())));
        final List<DailyPoiCommentsListItemVO> after = new ArrayList<DailyPoiCommentsListItemVO>();
        cache.getPoiCommentList("2020.03.07", new HttpResponseHandler<List<DailyPoiCommentsListItemVO>>() {
            @Override
            public void onSuccess(int statusCode, List<DailyPoiCommentsListItemVO> content) {
                after.addAll(content);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
            }
        });
        // Read right after the call with no wait, so the handler must already have run. Its two
        // entries are 2020-03-06 and 2020-03-05, the days after 2020.03.07 in backward order.
        assertEquals(2, after.size());
        assertEquals(5, after.get(1).day);
        // A day never fetched is not reported as cached.
        assertFalse(cache.contains("2019.01.01"));
    }
}
