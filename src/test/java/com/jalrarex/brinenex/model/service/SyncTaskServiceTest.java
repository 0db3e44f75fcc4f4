/*
 * Tests SyncTaskService's storage of sync tasks. It covers create filling in runAt, the query for
 * INIT tasks ordered by attempts, counting by owner uuid, lookup by file name, createOrUpdate on
 * an existing row, and both delete forms. By the end the table is empty.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.model.SyncTask;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTaskServiceTest {

    /**
     * Builds an unsaved task keyed by file name, with runAt cleared so the test can see create
     * supply it.
     */
    private static SyncTask task(String name, String owner, int attempts, int status) {
        SyncTask task = new SyncTask(name);
        task.ownerUuid = owner;
        task.attempts = attempts;
        task.status = status;
        task.runAt = null;
        return task;
    }

    @Test
    public void queuedTasksByStatusAttemptsOwnerAndFilename() {
        SyncTaskService service = new SyncTaskService();
        SyncTask first = task("a.jpg", "c-1", 2, SyncTask.Status.INIT.value());
        first.type = ISyncTaskHandler.TYPE_POI_COMMENT;
        assertEquals(1, service.create(first));
        // runAt was null before create, so create sets a run time when none is given.
        assertNotNull(first.runAt);
        service.create(task("b.jpg", "c-1", 0, SyncTask.Status.INIT.value()));
        service.create(task("c.jpg", "c-2", 1, SyncTask.Status.PROCESSING.value()));

        // Only the two INIT tasks come back, since c.jpg is PROCESSING, and they are ordered by
        // fewest attempts: b.jpg (0) before a.jpg (2).
        List<SyncTask> init = service.getInitStateTaskOrderByAttempts();
        assertEquals(2, init.size());
        assertEquals("b.jpg", init.get(0).uuidName);
        assertEquals(2, service.countOfOwnerUuid("c-1"));
        assertEquals(ISyncTaskHandler.TYPE_POI_COMMENT, service.getByFilename("a.jpg").type);

        SyncTask processing = service.getByFilename("c.jpg");
        processing.attempts = 3;
        // Saving an already-stored task updates it rather than adding a row, so attempts becomes 3
        // and the count stays 3.
        service.createOrUpdate(processing);
        assertEquals(3, service.getByFilename("c.jpg").attempts);
        assertEquals(3, service.getCount());

        service.deleteByUuidName("a.jpg");
        assertNull(service.getByFilename("a.jpg"));
        // Deleting the remaining two by list leaves the table empty.
        service.delete(Arrays.asList(service.getByFilename("b.jpg"), processing));
        assertEquals(0, service.getAll().size());
    }
}
