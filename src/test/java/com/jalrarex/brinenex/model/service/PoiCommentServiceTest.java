/*
 * Tests PoiCommentService against the local database: it creates comments through a helper, reads
 * them back by uuid, plan, poi id or for the signed-in user, and checks the change-log entries
 * that edits and deletes write. The tests share two pieces of state. One is the application's
 * current user, which signOut clears around every test. The other is ChangeLogService's log, on
 * which a comment's publish status depends. The last test feeds applyChangeLog server-style JSON
 * whose change_type values 1, 2 and 3 create, update and delete a comment in turn.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.sync.ChangedType;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoiCommentServiceTest {

    @Before
    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Saves a comment owned by user 2 with one image and equal created and updated times.
     * location_uuid is "loc-" plus desc so comments can be told apart later. The returned object's
     * uuid is read by the tests after create, so create is expected to fill it in.
     */
    private static PoiComment comment(String planUuid, String desc, long time) {
        PoiComment c = new PoiComment();
        c.user_id = 2;
        c.plan_uuid = planUuid;
        c.location_uuid = "loc-" + desc;
        c.poi_name = "小店";
        c.desc = desc;
        c.setImages(Arrays.asList("poi_comment_a"));
        // Times are epoch milliseconds, so 1000000000000L makes the first comment older than the
        // one saved with 1100000000000L.
        c.created_at = new Date(time);
        c.updated_at = new Date(time);
        new PoiCommentService().create(c);
        return c;
    }

    @Test
    public void writtenImpressionsListWithPlanNameAndPublishState() throws Exception {
        User user = new User();
        // main_account 2 matches the user_id 2 the helper writes, which is what makes both
        // comments count as the current user's.
        user.main_account = 2;
        BrinenexApplication.setUser(user);
        Plan plan = PlanServiceTest.newPlan("京都", 1);
        PoiComment older = comment(plan.uuid, "好吃", 1000000000000L);
        comment(plan.uuid, "便宜", 1100000000000L);
        PoiCommentService service = new PoiCommentService();
        // The location uuid written by the helper comes back as custom_poi_uuid.
        assertEquals("loc-好吃", service.getPoiCommentByUuid(older.uuid).custom_poi_uuid);
        assertEquals("好吃", service.getPoiCommentListByPlanUUID(plan.uuid).get(0).desc);

        // The current user's list holds both comments with the newer "便宜" first, carries the
        // plan's name, and reports viewStatus 0 while the comment's change logs are still pending.
        List<PoiCommentVO> mine = service.getPoiCommentVOListOfCurrentUser();
        assertEquals(2, mine.size());
        assertEquals("便宜", mine.get(0).desc);
        assertEquals("京都", mine.get(0).plan_name);
        assertEquals(0, mine.get(0).viewStatus);
        // Publish status is false while the creation log exists; once removeAll empties the log it
        // becomes true and viewStatus turns to 1.
        assertFalse(service.checkPoiCommentPublishStatus(older.uuid));
        new ChangeLogService().removeAll();
        assertTrue(service.checkPoiCommentPublishStatus(older.uuid));
        assertEquals(1, service.getPoiCommentVoByUuid(older.uuid).viewStatus);
    }

    @Test
    public void editLogsOnlyChangesAndDeleteRemoves() {
        PoiComment c = comment(null, "好吃", 1000000000000L);
        PoiCommentService service = new PoiCommentService();
        PoiComment edit = service.getPoiCommentByUuid(c.uuid);
        edit.desc = "很好吃";
        edit.rating = 5;
        // update returns 1 for the one row it changed.
        assertEquals(1, service.update(edit));
        assertEquals("很好吃", service.getPoiCommentByUuid(c.uuid).desc);
        // Log 0 is the helper's create, log 1 this update; the update's attributes hold only the
        // two changed fields, not the whole record.
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        assertEquals("{\"desc\":\"很好吃\",\"rating\":5}", logs.get(1).attributes);

        service.delete(service.getPoiCommentByUuid(c.uuid));
        assertNull(service.getPoiCommentByUuid(c.uuid));
        // Log 2 is the delete, recorded with the DELETE change type.
        assertEquals(ChangedType.DELETE.value(), (int) new ChangeLogService().getLogs(0).get(2).changeType);
    }

    @Test
    public void serverChangesCreateUpdateDelete() throws Exception {
        PoiCommentService service = new PoiCommentService();
        // change_type 1 inserts a comment whose uuid is unique_id "pc-1", with poi_id 77 taken
        // from entity_attributes.
        service.applyChangeLog(new JSONObject("{\"change_type\":1,\"unique_id\":\"pc-1\",\"change_set\":5,"
                + "\"entity_attributes\":{\"poi_id\":77,\"desc\":\"d\",\"created_at\":\"2020-01-02 03:04:05\","
                + "\"updated_at\":\"2020-01-02 03:04:05\"}}"), 2);
        assertEquals(1, service.getPoiCommentListByPoiId(77).size());
        // change_type 2 rewrites only the fields sent, here desc.
        service.applyChangeLog(new JSONObject("{\"change_type\":2,\"unique_id\":\"pc-1\",\"entity_attributes\":{\"desc\":\"e\"}}"), 2);
        assertEquals("e", service.getPoiCommentByUuid("pc-1").desc);
        // change_type 3 needs only unique_id to remove the comment.
        service.applyChangeLog(new JSONObject("{\"change_type\":3,\"unique_id\":\"pc-1\"}"), 2);
        assertNull(service.getPoiCommentByUuid("pc-1"));
    }
}
