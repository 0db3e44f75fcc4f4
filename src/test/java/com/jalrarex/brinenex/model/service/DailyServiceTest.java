/*
 * Tests the day notes of a plan. It covers create and edit, one note per day, and reordering
 * through a sequence change logged as one DAILY_SEQ entry. It also covers deleting days from a
 * given day on, and applying server changes to notes and their order. The daily helper stores a
 * note through DailyService.create, which these tests expect to act as an update when that day
 * already has a note.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Daily;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyServiceTest {

    @Before
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    private static Daily daily(Plan plan, int day, String desc) {
        Daily daily = new Daily();
        daily.plan_uuid = plan.uuid;
        daily.day = day;
        daily.desc = desc;
        // create fills in the note's uuid, which later assertions compare against.
        new DailyService().create(daily);
        return daily;
    }

    @Test
    public void dayNoteCreatedThenEditedAndReordered() throws Exception {
        Plan plan = PlanServiceTest.newPlan("p", 2);
        DailyService service = new DailyService();
        // the journal editor creates the day note, then edits that same object again
        Daily first = daily(plan, 0, "第一天");
        first.desc = "第一天：抵达";
        // The object create filled in is passed straight to update, so update must find the stored
        // row from it.
        service.update(first);
        assertEquals("第一天：抵达", service.getDaily(plan.uuid, 0).desc);
        // a second create for the same day only updates the stored note
        daily(plan, 0, "抵达");
        // Still one note: the second create for day 0 did not add a row.
        assertEquals(1, service.getDailyList(plan.id).size());
        assertEquals("抵达", service.getDaily(plan.uuid, 0).desc);

        Daily second = daily(plan, 1, "第二天");
        // The list order gives the new day numbers. The day-1 note comes first and becomes day 0,
        // and the old day-0 note becomes day 1.
        service.updateSequence(plan, Arrays.asList(service.getDaily(plan.uuid, 1), service.getDaily(plan.uuid, 0)));
        assertEquals("第二天", service.getDaily(plan.uuid, 0).desc);
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        ChangeLog seq = logs.get(logs.size() - 1);
        assertEquals(ChangedEntity.DAILY_SEQ.value(), (int) seq.entity);
        // The sequence log maps each note's uuid to its new day under daily_seq; the second note
        // moved to 0.
        assertEquals(0, new JSONObject(seq.attributes).getJSONObject("daily_seq").getInt(second.uuid));

        // With 0, the note at day 0 is removed too, so the given day itself counts as above.
        service.deleteAboveDay(plan, 0);
        assertNull(service.getDaily(plan.uuid, 0));
        // Index logs.size() is the first entry written after the sequence log, and it must be a
        // DELETE.
        assertEquals(ChangedType.DELETE.value(), (int) new ChangeLogService().getLogs(0).get(logs.size()).changeType);
    }

    @Test
    public void serverSequenceChangeMovesDaysAndPlanRevision() throws Exception {
        Plan plan = PlanServiceTest.newPlan("p", 2);
        DailyService service = new DailyService();
        // A server create links the note to the plan through plan_uuid; d-1 becomes the note's
        // uuid.
        service.applyChangeLog(new JSONObject("{\"change_type\":1,\"unique_id\":\"d-1\",\"change_set\":6,"
                + "\"entity_attributes\":{\"day\":0,\"desc\":\"d\",\"plan_uuid\":\"" + plan.uuid + "\"}}"));
        // The sequence change is keyed by the plan's uuid and moves d-1 to day 1. Its change_set 8
        // becomes the plan's revision.
        service.applySequenceChangeLog(new JSONObject("{\"change_type\":2,\"unique_id\":\"" + plan.uuid
                + "\",\"change_set\":8,\"entity_attributes\":{\"d-1\":1}}"));
        assertEquals("d", service.getDaily(plan.uuid, 1).desc);
        assertEquals(8, (int) new PlanService().getPlan(plan.id).revision);
    }

    @Test
    public void secondCreateForTheSameDayLogsTheEditUnderTheStoredNote() {
        Plan plan = PlanServiceTest.newPlan("p", 1);
        Daily first = daily(plan, 0, "第一天");
        // A second create for the same day must log an UPDATE under the first note's uuid rather
        // than a create under a new one.
        daily(plan, 0, "抵达");
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        ChangeLog edit = logs.get(logs.size() - 1);
        assertEquals(ChangedType.UPDATE.value(), (int) edit.changeType);
        assertEquals(first.uuid, edit.uniqueId);
    }
}
