/*
 * Covers the change log in two paths. On sign-in, anonymous plans and logs are taken over by the
 * user. For upload, stored logs are turned into a JSON array and then deleted. BrinenexApplication
 * holds the current user statically, so it is cleared before and after each test. The log helper
 * writes one POI comment UPDATE entry owned by whoever is signed in.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeLogServiceTest {

    @Before
    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Stores a POI comment UPDATE log at revision 2 with the given attributes text, and returns
     * the object as filled in by create; a later test reads its uuid.
     */
    private static ChangeLog log(String uniqueId, String attributes) {
        ChangeLog log = new ChangeLog();
        log.changeType = ChangedType.UPDATE.value();
        log.entity = ChangedEntity.POI_COMMENT.value();
        log.uniqueId = uniqueId;
        log.revision = 2;
        log.attributes = attributes;
        new ChangeLogService().create(log);
        return log;
    }

    @Test
    public void signInAdoptsAnonymousPlansAndLogs() {
        Plan plan = PlanServiceTest.newPlan("anon", 1);
        // Written while nobody is signed in, so this log belongs to user 0.
        log("c-1", "{}");
        User user = new User();
        user.main_account = 9;
        new UserService().createUser(user);
        // Signing in is what moves the anonymous plan and log to account 9: right after it,
        // account 9 has the plan and user 0 has no logs left.
        BrinenexApplication.setUser(user);
        assertEquals(1, new PlanService().getPlans(9).size());
        assertEquals(0, new ChangeLogService().getLogs(0).size());
        log("c-2", "{}");
        // Three logs: the plan's own create log, c-1 adopted at sign-in, and c-2 written while
        // signed in.
        assertEquals(3, new ChangeLogService().getLogs(9).size());
        assertEquals(9, new UserService().getUser(9).main_account);
        assertEquals(plan.uuid, new PlanService().getPlans(9).get(0).uuid);
    }

    @Test
    public void uploadArraySkipsBadAttributesAndRemoveListDeletes() throws Exception {
        ChangeLog good = log("c-1", "{\"desc\":\"好\"}");
        // These attributes are not JSON, and getLogsArr is expected to leave this entry out
        // instead of failing the whole array.
        ChangeLog bad = log("c-2", "not json");
        ChangeLogService service = new ChangeLogService();
        List<ChangeLog> logs = service.getLogs(0);
        assertEquals(2, logs.size());
        JSONArray arr = service.getLogsArr(logs);
        assertEquals(1, arr.length());
        assertEquals("c-1", arr.getJSONObject(0).getString("unique_id"));
        // The stored attributes text appears as a nested JSON object under entity_attributes, not
        // as a string.
        assertEquals("好", arr.getJSONObject(0).getJSONObject("entity_attributes").getString("desc"));
        assertEquals(good.uuid, arr.getJSONObject(0).getString("uuid"));
        // The timestamp must be above 1500000000, so an unset or zero value fails the check.
        assertTrue(arr.getJSONObject(0).getInt("timestamp") > 1500000000);

        // removeList deletes every log passed in, including c-2 that was left out of the array, so
        // it does not linger after upload.
        service.removeList(logs);
        assertEquals(0, service.getLogs(0).size());
    }
}
