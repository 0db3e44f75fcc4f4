package com.jalrarex.brinenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.core.app.JobIntentService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalrarex.brinenex.db.DBConstants;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.pushservice.common.PushConfig;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrinenexApplicationTest {

    /**
     * JobIntentService keeps, per service, the JobScheduler of the first Application that enqueued
     * work (a static map), so an earlier test's scheduler would receive this test's job; and ours
     * would receive later tests' jobs.
     */
    @Before
    @After
    public void forgetJobEnqueuers() throws ReflectiveOperationException {
        BrinenexApplication.setUser(null);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void startUpRunsWholeOnTheStandIns() {
        Context app = RuntimeEnvironment.getApplication();
        // database first-run set-up, consumed once
        assertTrue(app.getDatabasePath(DBConstants.DATABASE_NAME).exists());
        assertFalse(BrinenexApplication.isFirstUsed());
        // caches, image pipeline (Java memory fallback), push
        assertNotNull(BrinenexApplication.app.caches.get("dailyCache"));
        assertNotNull(BrinenexApplication.app.caches.get("RequestQueue"));
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(Fresco.getImagePipelineFactory().getMainFileCache());
        assertTrue(PushConfig.pushCallBack instanceof PushCallBackImpl);
        assertEquals(BrinenexApplication.app, app);
    }

    @Test
    public void storedUserStartsNotificationPolling() {
        User user = new User();
        user.main_account = 5;
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        BrinenexApplication.app.init();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertTrue(jobs.toString(), jobs.stream().anyMatch(j -> j.getId() == 260));
    }
}
