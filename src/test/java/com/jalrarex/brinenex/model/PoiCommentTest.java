/*
 * Checks that removeTopic deletes only an exact topic, not one it is a prefix of ("旅" inside
 * "旅行"), and that topics added comma-separated end up stored space-separated.
 */
package com.jalrarex.brinenex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoiCommentTest {

    @Test
    public void removingATopicLeavesTheOthersWhole() {
        PoiComment comment = new PoiComment();
        comment.addTopics("美食,旅行,旅");
        assertTrue(comment.removeTopic("旅"));
        assertEquals("美食 旅行", comment.topics);
    }
}
