/*
 * Checks that the notification polling service stores fetched notifications and keeps polling on a
 * fixed interval. A signed-in user and stubbed replies are set up, then the service is created as
 * its job would create it. After the first poll each test swaps in a reply keyed by the newest
 * stored id and advances the main looper by LOAD_DURATION. It then waits for the next notification
 * to be stored, including after the job's service has been destroyed.
 */
package com.jalrarex.brinenex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.model.User;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationGetServiceTest {

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * True once the notification with this id is in the local database.
     */
    private static boolean stored(int id) {
        return new DBHelper<Notification>().query(Notification.class, id) != null;
    }

    @Test
    public void pollingStoresNewNotificationsEveryFiveMinutes() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        BrinenexApplication.setUser(user);
        // First poll: the request carries only the platform.
        TestBackend.server().put("/notifications.json?platform=2", "[{\"id\":5,\"category\":2,\"text\":\"小林关注了你\"}]");
        Application app = RuntimeEnvironment.getApplication();
        // Queues the polling job; the job itself is not run, so the service is then created
        // directly.
        ServiceManager.startNotificationService(app);

        Robolectric.buildService(NotificationGetService.class).create(); // the job starts the service
        assertTrue(TestBackend.waitFor(() -> stored(5)));
        // Stored notifications take the user's main account, 7, as their user_id.
        assertEquals(7, new DBHelper<Notification>().query(Notification.class, 5).user_id);

        // The next poll asks only for notifications after id 5, the newest one stored.
        TestBackend.server().put("/notifications.json?after=5&platform=2", "[{\"id\":6,\"category\":3,\"text\":\"小林喜欢了你的游记\"}]");
        // Advancing the main looper by one interval makes the next poll run.
        ShadowLooper.idleMainLooper(NotificationGetService.LOAD_DURATION, TimeUnit.MILLISECONDS);
        assertTrue(TestBackend.waitFor(() -> stored(6)));
    }

    /** The job's service is destroyed once its work is done; the five-minute polling goes on. */
    @Test
    public void pollingGoesOnAfterTheJobsServiceIsDestroyed() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        BrinenexApplication.setUser(user);
        TestBackend.server().put("/notifications.json?platform=2", "[{\"id\":8,\"category\":2,\"text\":\"小林关注了你\"}]");
        // Created directly without ServiceManager; the controller is kept so the service can be
        // destroyed after the first poll.
        ServiceController<NotificationGetService> job = Robolectric.buildService(NotificationGetService.class).create();
        assertTrue(TestBackend.waitFor(() -> stored(8)));
        job.destroy();

        TestBackend.server().put("/notifications.json?after=8&platform=2", "[{\"id\":9,\"category\":3,\"text\":\"小林喜欢了你的游记\"}]");
        // A poll one interval after destroy still stores the next notification.
        ShadowLooper.idleMainLooper(NotificationGetService.LOAD_DURATION, TimeUnit.MILLISECONDS);
        assertTrue(TestBackend.waitFor(() -> stored(9)));
    }
}
