/*
 * Tests plan journals, which are keyed by plan_uuid. Local create and update are done the way the
 * journal editor does them, and the change logs hold the full create and only the changed fields
 * on update. The test also checks the sync encoding of a user's journals. Server change logs and a
 * full sync replace that user's rows.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.moudles.sync.ChangedType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JournalServiceTest {

    @Before
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void summaryThenIntroOfTheSameJournalAreStoredAndLogged() throws Exception {
        // as the journal editor does: create with the summary, then edit the intro of that object
        Journal journal = new Journal();
        journal.plan_uuid = "p-1";
        journal.user_id = 3;
        journal.summary = "很好玩";
        JournalService service = new JournalService();
        service.create(journal);
        journal.intro = "前言";
        // The object create filled in is updated again, so update must find the same stored row.
        service.update(journal);

        Journal stored = service.getJournal("p-1");
        assertEquals("很好玩", stored.summary);
        assertEquals("前言", stored.intro);
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        // One CREATE for the summary and one UPDATE for the intro.
        assertEquals(2, logs.size());
        assertEquals(ChangedType.UPDATE.value(), (int) logs.get(1).changeType);
        // The update log records only the intro.
        assertEquals("{\"intro\":\"前言\"}", logs.get(1).attributes);
        // The whole string is compared, so the key set and key order of the encoding are both
        // fixed by this assertion.
        assertEquals("{\"plan_uuid\":\"p-1\",\"status\":0,\"summary\":\"很好玩\",\"intro\":\"前言\",\"revision\":0}",
                service.encodeForSync(3).getJSONObject(0).toString());
    }

    @Test
    public void serverChangesAndFullSyncReplaceTheUsersJournals() throws Exception {
        JournalService service = new JournalService();
        // A server create takes its owner from the user argument (3) and its revision from
        // change_set.
        service.applyChangeLog(new JSONObject("{\"change_type\":1,\"unique_id\":\"p-1\",\"change_set\":4,"
                + "\"entity_attributes\":{\"status\":1,\"summary\":\"s\",\"hot\":1}}"), 3);
        // An update for an unknown plan_uuid does not create the journal, as the null lookup below
        // shows.
        service.applyChangeLog(new JSONObject("{\"change_type\":2,\"unique_id\":\"p-2\","
                + "\"entity_attributes\":{\"summary\":\"ignored\"}}"), 3);
        Journal j = service.getJournal("p-1");
        assertEquals(3, j.user_id);
        assertEquals(4, j.revision);
        assertEquals(1, j.hot);
        assertNull(service.getJournal("p-2"));
        service.applyChangeLog(new JSONObject("{\"change_type\":2,\"unique_id\":\"p-1\",\"change_set\":5,"
                + "\"entity_attributes\":{\"summary\":\"t\"}}"), 3);
        assertEquals("t", service.getJournal("p-1").summary);

        // A full sync replaces all of user 3's journals: p-1 is removed and p-3 stored. The empty
        // entry must not make the call fail.
        service.decodeForSync(new JSONArray("[{\"plan_uuid\":\"p-3\",\"summary\":\"x\",\"revision\":2},{}]"), 3);
        assertNull(service.getJournal("p-1"));
        assertEquals("x", service.getJournal("p-3").summary);
        // A server delete is keyed by the plan uuid alone.
        service.applyChangeLog(new JSONObject("{\"change_type\":3,\"unique_id\":\"p-3\"}"), 3);
        assertNull(service.getJournal("p-3"));
    }
}
