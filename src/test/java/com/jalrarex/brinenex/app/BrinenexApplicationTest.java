/*
 * Checks the app's start-up under Robolectric. It covers what a fresh Application sets up, that a
 * stored user schedules a job, that an image upload is applied once Wi-Fi is up after a start on
 * mobile data, and that an uncaught exception on a worker thread kills the process. Tests reuse
 * the Application Robolectric created and call init() again when the start conditions must change.
 * The stored user and JobIntentService's static enqueuer map are cleared around every test, so
 * neither carries over.
 */
package com.jalrarex.brinenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.JobIntentService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.common.logic.factory.SyncTaskTypeFactory;
import com.jalrarex.brinenex.db.DBConstants;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.pushservice.common.PushConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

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
        // Without this, the user set in storedUserStartsNotificationPolling would reach the next
        // test's init().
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
        // The static app reference must be the very instance Robolectric created, not a second
        // Application.
        assertEquals(BrinenexApplication.app, app);
    }

    @Test
    public void storedUserStartsNotificationPolling() {
        User user = new User();
        user.main_account = 5;
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        // The Application has already started before the user was set, so init() is run again to
        // act on that user.
        BrinenexApplication.app.init();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Passes when any pending job has id 260. On failure the message prints the whole job
        // list.
        assertTrue(jobs.toString(), jobs.stream().anyMatch(j -> j.getId() == 260));
    }

    @Test
    public void uploadResultIsAppliedAfterAStartWithoutWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // a start on mobile data; the factory forgets the handlers an earlier test's start registered
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Field types = SyncTaskTypeFactory.class.getDeclaredField("mTypes");
        types.setAccessible(true);
        types.set(null, null);
        BrinenexApplication.app.init();

        // Wi-Fi later: a journal's new cover, saved as the journal editor saves it, goes up
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Plan plan = PlanTestData.plan();
        File photo = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 PNG is enough to be a real image file for the copy and the upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(ImageUtil.ForUser.copyAsUserImage(photo.getPath(), "usercover_1.png", false));
        ImageUploader.getInstance().uploadSavedUserImage(ISyncTaskHandler.TYPE_COVER, plan.uuid, "usercover_1.png");
        // Polls for up to ten seconds, reading the plan from the database each time, until its
        // cover_name equals the uploaded file's name.
        assertTrue(TestBackend.waitFor(() -> "usercover_1.png".equals(new PlanService().getPlan(plan.id).cover_name)));
    }

    @Test
    public void aCrashOnAWorkerThreadEndsTheProcess() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker crash");
        });
        worker.start();
        // join() waits until the thread has died, and with it its uncaught-exception handling,
        // before the kill is checked.
        worker.join();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
