/*
 * Checks JsonUtil's parsers for server plans, journals, routes, hotel search, daily comment images
 * and followed-feed items. Each test builds a small JSON object and asserts how fields are
 * renamed, copied down to child objects, or dropped. The tests also cover a few fallbacks: null
 * for an expired plan and for empty route highlights, an empty list for a hotel search with no
 * results array, and empty slots in the daily images.
 */
package com.jalrarex.brinenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.DailyPoiCommentsListItemVO;
import com.jalrarex.brinenex.model.VO.JournalItemHeaderVO;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.JournalVO;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.RouteVO;
import com.jalrarex.brinenex.model.VO.ServerPlanVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedItemVO;
import com.jalrarex.brinenex.model.impl.LocationMemo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void serverPlanWithItineraryAndDestinations() throws Exception {
        // Two itinerary days: the first holds a place and an empty object, the second a memo of
        // node type 1.
        ServerPlanVO vo = JsonUtil.parseServerPlanVO(new JSONObject("{\"id\":501,\"uuid\":\"sp\",\"name\":\"分享的计划\","
                + "\"duration\":2,\"is_notes_public\":true,\"itinerary\":[[{\"uuid\":\"a\",\"poi_id\":9,\"useradd\":true,"
                + "\"es_source\":{\"id\":9,\"name\":\"金阁寺\",\"city\":\"京都\"}},{}],[{\"uuid\":\"m\",\"node_type\":1,"
                + "\"whichday\":1,\"detail\":\"备忘\"}]],\"plan_destinations\":[{\"name\":\"京都\",\"destinations\":\"[]\"}]}"));
        // The JSON id becomes server_id and the boolean true becomes 1.
        assertEquals(501, vo.mPlan.server_id);
        assertEquals(1, vo.mPlan.is_notes_public);
        // Two items, the place and the memo; the empty object gives none.
        assertEquals(2, vo.mPlanDetailItems.size());
        Location place = (Location) vo.mPlanDetailItems.get(0);
        assertEquals(0, place.useradd);
        // The place's name is read from its es_source object.
        assertEquals("金阁寺", place.name);
        assertTrue(vo.mPlanDetailItems.get(1) instanceof LocationMemo);
        // Each destination gets the plan's server id, 501, as its plan_id.
        assertEquals(501, (int) vo.mDestinations.get(0).plan_id);
        // A plan whose status is expired gives null.
        assertNull(JsonUtil.parseServerPlanVO(new JSONObject("{\"status\":\"expired\",\"id\":1}")));
    }

    @Test
    public void journalDaysAndRouteHighlights() throws Exception {
        // Two days: the first with a city and one located comment, the second with no locations.
        JournalVO journal = JsonUtil.getJournalByJson(new JSONObject("{\"id\":3,\"title\":\"游记\",\"user_id\":8,"
                + "\"username\":\"小明\",\"departure_date\":\"2020/01/31\",\"itinerary\":[{\"city\":\"京都\",\"locations\":"
                + "[{\"id\":9,\"name\":\"金阁寺\",\"comment\":{\"desc\":\"美\",\"poi_name\":\"x\"}}]},{\"locations\":[]}]}"));
        // A header for each day plus the one location gives three items, so the second day's
        // header sits at index 2.
        assertEquals(3, journal.listItems.size());
        JournalItemHeaderVO second = (JournalItemHeaderVO) journal.listItems.get(2);
        // The second day's date is the departure date plus one day: 2020/01/31 becomes 2020.02.01,
        // across the month end, written with dots.
        assertEquals("2020.02.01", second.departureDate);
        // The comment's poi_name comes from the location's name, not its own x; user_id and
        // plan_name come from the journal.
        PoiCommentVO comment = (PoiCommentVO) ((JournalItemVO) journal.listItems.get(1)).comment;
        assertEquals("金阁寺", comment.poi_name);
        assertEquals(8, comment.user_id);
        assertEquals("游记", comment.plan_name);

        RouteVO route = JsonUtil.getRouteByJson(new JSONObject("{\"title\":\"r\",\"route\":[[{\"id\":1}],[{\"id\":2},{\"id\":3}]],"
                + "\"daily_highlights\":[\"a\",\"\"]}"));
        // Each route day is its own list, and each POI's id becomes poi_id.
        assertEquals(2, route.route.get(1).size());
        assertEquals(3, route.route.get(1).get(1).poi_id);
        // A highlights array with an empty entry gives null highlights.
        assertNull(route.dailyHighlights);
    }

    @Test
    public void journalDayAndHotelSearchWithoutTheirArrays() throws Exception {
        // Neither day has every array: the first has no locations, the second no city; three items
        // still result.
        JournalVO journal = JsonUtil.getJournalByJson(new JSONObject("{\"id\":3,\"itinerary\":[{\"city\":\"京都\"},"
                + "{\"locations\":[{\"id\":9,\"name\":\"金阁寺\"}]}]}"));
        assertEquals(3, journal.listItems.size());
        // A search reply with no results array gives an empty list, not null.
        assertTrue(JsonUtil.parseToHotelLocation(new JSONObject("{\"total\":0}")).isEmpty());
    }

    @Test
    public void dailyImagesFillTheLastSlotsAndFeedDropsIncompleteItems() throws Exception {
        // The date 2020-03-07 is split into month 3 and day 7; the single image goes to slot 2,
        // the last, and the slots before it stay null.
        List<DailyPoiCommentsListItemVO> days = JsonUtil.parseDailyPoiCommentsList(new JSONArray(
                "[{\"time\":\"2020-03-07\",\"data\":[{\"url\":\"u1\",\"image\":\"i1\"}]}]"));
        assertEquals(3, days.get(0).month);
        assertEquals(7, days.get(0).day);
        assertEquals("u1", days.get(0).urls[2]);
        assertNull(days.get(0).urls[0]);

        // A sub_type 1 item with no user and a type 7 item with an empty payload both give null; a
        // sub_type 2 item with a user is kept.
        assertNull(JsonUtil.parseFeedItemVOWithCheck(new JSONObject("{\"type\":6,\"sub_type\":1,\"payload\":{\"uuid\":\"c\"}}")));
        assertNull(JsonUtil.parseFeedItemVOWithCheck(new JSONObject("{\"type\":7,\"payload\":[]}")));
        FeedItemVO item = JsonUtil.parseFeedItemVOWithCheck(new JSONObject("{\"id\":1,\"type\":6,\"sub_type\":2,"
                + "\"user\":{\"id\":4,\"name\":\"u\"},\"payload\":{\"uuid\":\"c\",\"desc\":\"d\"}}"));
        assertEquals("d", item.poiCommentVO.desc);
        assertEquals(4, item.user.id);
    }
}
