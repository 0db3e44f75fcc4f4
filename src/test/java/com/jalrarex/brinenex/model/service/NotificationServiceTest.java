/*
 * Tests reading notifications. The unread count and the latest unread row cover official rows
 * (user_id 0) plus the user's own. Paging older notifications through NotificationLoadTask returns
 * stored rows below a given id. Rows are written straight through DBHelper with fixed ids, so the
 * expected ids are known.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.task.NotificationLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Stores one notification with an explicit id, owner and read flag; the message only varies
     * with the id.
     */
    private static void store(int id, int userId, int hasread) {
        Notification n = new Notification();
        n.id = id;
        n.user_id = userId;
        n.hasread = hasread;
        n.message = "n" + id;
        new DBHelper<Notification>().create(n);
    }

    @Test
    public void unreadCountsOfficialAndOwnRowsOnly() {
        User user = new User();
        user.main_account = 5;
        // With no stored rows the result is null, not an empty object.
        assertNull(new NotificationService().getNotificationUnRead(user));
        store(1, 0, 0);
        store(2, 5, 0);
        store(3, 5, 1);
        store(4, 6, 0);
        NotificationService service = new NotificationService();
        // Only rows 1 and 2 count: row 3 is read and row 4 belongs to account 6.
        assertEquals(2, service.getNotificationUnReadCount(user));
        // With no user, only the official row 1 counts.
        assertEquals(1, service.getNotificationUnReadCount(null));
        assertNotNull(service.getNotificationUnRead(user));
        assertEquals(1, (int) service.getNotificationUnRead(null).id);
    }

    @Test
    public void loadingOlderPageReadsStoredRowsBelowTheId() {
        User user = new User();
        user.main_account = 5;
        for (int id = 1; id <= 25; id++) {
            // Even ids belong to account 5 and odd ids are official, so all 25 are visible to
            // account 5; row 26 belongs to account 6 and must not appear.
            store(id, id % 2 == 0 ? 5 : 0, 0);
        }
        store(26, 6, 0);
        final List<Notification> page = new ArrayList<Notification>();
        // excute with 24 loads rows whose id is below 24 and hands them to the callback; the test
        // reads the list after the call returns.
        new NotificationLoadTask(null, user).excute(24, new NotificationLoadTask.NotificationLoadTaskCallBack() {
            @Override
            public void getNotifications(List<Notification> notificationList) {
                page.addAll(notificationList);
            }
        });
        // One page holds 20 rows, newest first: ids 23 down to 4, since 23 − 4 + 1 = 20.
        assertEquals(20, page.size());
        assertEquals(23, (int) page.get(0).id);
        assertEquals(4, (int) page.get(19).id);
    }
}
