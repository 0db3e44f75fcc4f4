/*
 * Tests the plan sync against a stubbed backend. A full sync goes through /users/my.json, both
 * when no revision was saved and after the server asks for everything. An incremental sync goes
 * through /users/sync.json, sending local changes with the stored revision and applying the
 * server's numbered change sets. Results are read from the stored revision, the plan store, the
 * change log, status broadcasts and the requests the server recorded. SyncService.isSyncinng and
 * SyncConnectionManager.mNeedSyncAll are static and outlive a test, so teardown resets them along
 * with the user.
 */
package com.jalrarex.brinenex.moudles.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.SyncConnectionManager;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.service.ServiceManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    /**
     * One stubbed server serves each test. Replies are staged by path with put, and request bodies
     * are read back with records.
     */
    private final BackendServer server = TestBackend.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
        SyncService.isSyncinng = false;
        SyncConnectionManager.mNeedSyncAll = false;
    }

    /** With a task on top the app is in the foreground for isAppInForeGround; with none it is not. */
    private void inForeground(boolean shown) {
        // An empty task list makes the app count as being in the background.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (shown) {
            ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
            home.topActivity = new ComponentName(app, HomeActivity.class);
            tasks.add(home);
        }
        // Setting the shadow's task list is what the foreground check reads.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private static Plan localPlan(String title) {
        Plan plan = new Plan();
        plan.title = title;
        // Returns the stored plan. Its uuid is what the later tests match against server changes.
        return new PlanService().create(plan, new ArrayList<>());
    }

    @Test
    public void firstSyncUploadsLocalPlansAndStoresTheServersOnes() {
        localPlan("本地计划");
        server.put("/users/my.json", "{\"status\":1,\"revision\":5,\"created\":[{\"uuid\":\"s-1\",\"name\":\"服务器计划\","
                + "\"id\":100,\"itinerary\":[]}]}");
        ServiceManager.startSyncService(app);
        ServiceManager.startSyncService(app); // while the first one runs: no second request
        // The test waits for both the revision from the reply and the busy flag dropping, so every
        // stored effect is in place before the asserts.
        assertTrue(TestBackend.waitFor(() -> BrinenexApplication.getCurrentRevision() == 5 && !SyncService.isSyncinng));

        // A single recorded request shows that the second start did not trigger another full sync.
        assertEquals(1, server.records("/users/my.json").size());
        JsonObject sent = server.records("/users/my.json").get(0).getAsJsonObject();
        // The local plan's title travels inside the created[] form field.
        assertTrue(sent.get("created[]").getAsString().contains("本地计划"));
        assertEquals("服务器计划", new PlanService().getPlan("s-1").title);
        // The server's plan is stored under its uuid, with its numeric id kept as server_id.
        assertEquals(100, (int) new PlanService().getPlan("s-1").server_id);
    }

    @Test
    public void serverChangesApplyInRevisionOrderOverTheLocalEdit() {
        Plan plan = localPlan("本地改名");
        // Account 7 is at revision 5, so the next sync is incremental from 5.
        BrinenexApplication.saveCurrentRevision(7, 5);
        // Change set 7 comes before 6 in the reply. Ending with the title from set 7 shows that
        // the sets are applied by revision number, not by their position.
        server.put("/users/sync.json", "{\"max_revision\":7,"
                + "\"7\":[{\"entity\":1,\"change_type\":2,\"unique_id\":\"" + plan.uuid + "\",\"entity_attributes\":{\"title\":\"第二次\"}}],"
                + "\"6\":[{\"entity\":1,\"change_type\":2,\"unique_id\":\"" + plan.uuid + "\",\"entity_attributes\":{\"title\":\"第一次\"}}]}");
        SyncManager.getInstance().doSync();
        assertTrue(TestBackend.waitFor(() -> BrinenexApplication.getCurrentRevision() == 7 && !SyncService.isSyncinng));

        JsonObject sent = server.records("/users/sync.json").get(0).getAsJsonObject();
        // The request carries the stored revision 5 and, first among its changes, the local edit
        // of this plan.
        assertEquals("5", sent.get("max_revision").getAsString());
        assertEquals(plan.uuid, sent.getAsJsonArray("changes").get(0).getAsJsonObject().get("unique_id").getAsString());
        Plan synced = new PlanService().getPlan(plan.uuid);
        assertEquals("第二次", synced.title);
        // The plan's revision follows the highest change set applied to it.
        assertEquals(7, (int) synced.revision);
        assertTrue(new ChangeLogService().getLogs(7).isEmpty()); // the local change was taken by the server
    }

    @Test
    public void serverAskingForAllMakesTheNextSyncAFullOne() {
        BrinenexApplication.saveCurrentRevision(7, 5);
        // sync_all only raises the flag here; no full sync runs in this round.
        server.put("/users/sync.json", "{\"max_revision\":5,\"sync_all\":true}");
        SyncManager.getInstance().doSync();
        assertTrue(TestBackend.waitFor(() -> !SyncService.isSyncinng));
        assertTrue(SyncConnectionManager.mNeedSyncAll);

        server.put("/users/my.json", "{\"status\":1,\"revision\":9}");
        // The flagged round goes to /users/my.json exactly once and clears the flag on success.
        SyncManager.getInstance().doSync();
        assertTrue(TestBackend.waitFor(() -> BrinenexApplication.getCurrentRevision() == 9 && !SyncService.isSyncinng));
        assertEquals(1, server.records("/users/my.json").size());
        assertFalse(SyncConnectionManager.mNeedSyncAll);
    }

    @Test
    public void failedSyncLetsTheNextOneRun() {
        BrinenexApplication.saveCurrentRevision(7, 5);
        // A plain-text body that is not JSON makes this round fail. The revision must stay at 5
        // and the busy flag must still be cleared.
        server.put("/users/sync.json", "服务器维护中".getBytes(StandardCharsets.UTF_8), "text/plain");
        SyncManager.getInstance().doSync();
        assertTrue(TestBackend.waitFor(() -> !SyncService.isSyncinng));
        assertEquals(5, BrinenexApplication.getCurrentRevision());
        // A second recorded request proves that the failed round did not leave the sync marked
        // busy.
        SyncManager.getInstance().doSync();
        assertTrue(TestBackend.waitFor(() -> server.records("/users/sync.json").size() == 2));
    }

    @Test
    public void syncServiceReportsAndRepeatsEveryMinuteOnWifi() {
        BrinenexApplication.saveCurrentRevision(7, 5);
        server.put("/users/sync.json", "{\"max_revision\":5}");
        // Wifi plus a foreground task is the case in which the service schedules a repeat.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        inForeground(true);
        // onHandleWork is called directly, without queueing work through a scheduler.
        Robolectric.buildService(SyncService.class).create().get().onHandleWork(new Intent());
        assertTrue(TestBackend.waitFor(() -> server.records("/users/sync.json").size() == 1 && !SyncService.isSyncinng));
        List<Integer> statuses = new ArrayList<>();
        // Only broadcasts with the sync action are kept, in the order they were sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (SyncService.SYNC_ACTION.equals(sent.getAction())) statuses.add(sent.getIntExtra(SyncService.SYNC_STATUS, 0));
        }
        // Exactly two status broadcasts must go out, syncing and then success.
        assertEquals(Arrays.asList(SyncService.SYNC_STATUS_SYNCING, SyncService.SYNC_STATUS_SUCCESS), statuses);

        // Advancing the main looper by SYNC_DURATION fires the scheduled repeat, which makes the
        // second request.
        ShadowLooper.idleMainLooper(SyncService.SYNC_DURATION, TimeUnit.MILLISECONDS);
        assertTrue(TestBackend.waitFor(() -> server.records("/users/sync.json").size() == 2));
    }

    @Test
    public void wifiRepeatOutlivesTheWorkItemAndEndsAfterARoundInTheBackground() {
        BrinenexApplication.saveCurrentRevision(7, 5);
        server.put("/users/sync.json", "{\"max_revision\":5}");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        inForeground(true);
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
        service.get().onHandleWork(new Intent());
        service.destroy(); // as a JobIntentService does once its queue is empty
        assertTrue(TestBackend.waitFor(() -> server.records("/users/sync.json").size() == 1 && !SyncService.isSyncinng));

        // The app goes to the background before the repeat fires. That round still runs, but the
        // one after it must not.
        inForeground(false);
        ShadowLooper.idleMainLooper(SyncService.SYNC_DURATION, TimeUnit.MILLISECONDS);
        assertTrue(TestBackend.waitFor(() -> server.records("/users/sync.json").size() == 2 && !SyncService.isSyncinng));
        ShadowLooper.idleMainLooper(SyncService.SYNC_DURATION, TimeUnit.MILLISECONDS);
        // A further SYNC_DURATION passes with no third request and no sync in progress.
        assertFalse(SyncService.isSyncinng);
        assertEquals(2, server.records("/users/sync.json").size());
    }
}
