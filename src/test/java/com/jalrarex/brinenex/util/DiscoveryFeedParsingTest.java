/*
 * Checks which feed items JsonUtil's feed parsers keep and which types they become. The followed
 * feed mixes complete, incomplete and unknown items, and only three must survive, in input order.
 * The featured index makes each entry by res_type or banner_type and drops unknown or untyped
 * ones. The hot feed reads the comment list only for type 6 items but reads the POI for every
 * type.
 */
package com.jalrarex.brinenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryAlbumVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryIndexVOV2;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedItemVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feeds' item types: which items each feed's parser keeps, and as what. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFeedParsingTest {

    @Test
    public void theFollowedFeedKeepsCompleteItemsOfKnownTypes() throws Exception {
        // Kept: 1 (type 6 with a payload), 3 (sub_type 2 with a user) and 5 (a type 8 topic);
        // dropped: 2 (sub_type 1 with no user), 4 (type 7 with an empty payload), 6 (unknown type)
        // and 7 (no payload).
        List<FeedItemVO> items = JsonUtil.parseFeedList(new JSONArray("["
                + "{\"id\":1,\"time\":900,\"type\":6,\"payload\":{\"id\":5,\"desc\":\"印象\"}},"
                + "{\"id\":2,\"type\":6,\"sub_type\":1,\"payload\":{\"id\":6,\"desc\":\"无人赞\"}},"
                + "{\"id\":3,\"type\":6,\"sub_type\":2,\"user\":{\"id\":9,\"name\":\"小红\"},\"payload\":{\"id\":7,\"desc\":\"转发\"}},"
                + "{\"id\":4,\"type\":7,\"payload\":[]},"
                + "{\"id\":5,\"type\":8,\"time\":800,\"payload\":{\"name\":\"樱花\",\"publisher\":{\"id\":9}}},"
                + "{\"id\":6,\"type\":99},"
                + "{\"id\":7,\"type\":6}]"));

        assertEquals(3, items.size());
        assertEquals("印象", items.get(0).poiCommentVO.desc);
        // The item's time is read from its own time field.
        assertEquals(900, items.get(0).time);
        assertEquals("小红", items.get(1).user.name);
        assertEquals("樱花", items.get(2).poiTopic.getPayload().getName());
        // An empty array gives null, not an empty list.
        assertNull(JsonUtil.parseFeedList(new JSONArray("[]")));
    }

    @Test
    public void theFeaturedIndexMakesEachItemByItsResourceType() throws Exception {
        // Res types 1 and 2 become DiscoveryItemVO, 9 an album, 8 a topic and 10 an event, while
        // 99 is dropped; banner_type 1 is an event, 2 a topic, and a banner with no type is
        // dropped.
        DiscoveryIndexVOV2 index = JsonUtil.parseDiscoveryIndexVOV2(new JSONObject("{\"items\":["
                + "{\"res_type\":1,\"title\":\"路线\"},{\"res_type\":2,\"title\":\"主题\"},{\"res_type\":9,\"name\":\"专辑\"},"
                + "{\"res_type\":8,\"name\":\"话题\"},{\"res_type\":10,\"name\":\"活动\"},{\"res_type\":99}],"
                + "\"banners\":[{\"banner_type\":1,\"name\":\"活动\"},{\"banner_type\":2,\"name\":\"话题\"},{\"title\":\"无类型\"}]}"));

        assertEquals(5, index.items.size());
        assertEquals(1, ((DiscoveryItemVO) index.items.get(0)).type);
        assertEquals(2, ((DiscoveryItemVO) index.items.get(1)).type);
        assertTrue(index.items.get(2) instanceof DiscoveryAlbumVO);
        assertEquals("话题", ((TopicVO) index.items.get(3)).mName);
        assertTrue(index.items.get(4) instanceof EventVO);
        assertEquals(2, index.banners.size());
        assertTrue(index.banners.get(0) instanceof EventVO);
        assertTrue(index.banners.get(1) instanceof TopicVO);
    }

    @Test
    public void theHotFeedReadsImpressionsOnlyForImpressionItems() throws Exception {
        // The same comment list and POI go into both types, so only the type decides whether the
        // list is read.
        String pc = "\"pc\":[{\"id\":5,\"desc\":\"印象\"}],\"poi\":{\"id\":11,\"name\":\"清水寺\"}";
        assertEquals(1, JsonUtil.parseFeedDiscoveryItemVO(new JSONObject("{\"type\":6," + pc + "}")).poiCommentList.size());
        assertNull(JsonUtil.parseFeedDiscoveryItemVO(new JSONObject("{\"type\":4," + pc + "}")).poiCommentList);
        // A type 4 item still gets its POI.
        assertEquals("清水寺", JsonUtil.parseFeedDiscoveryItemVO(new JSONObject("{\"type\":4," + pc + "}")).poi.name);
    }
}
