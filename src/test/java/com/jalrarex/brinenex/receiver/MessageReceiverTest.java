/*
 * Feeds push payloads to PushCallBackImpl as the push SDK would and inspects the notifications it
 * posts. The push helper delivers one payload, idles the main looper and returns the last intent
 * of the newest notification's content stack, or null if none was posted. The tests map each
 * payload type and subtype to the screen it opens and to the extras it carries. They also check
 * that unreadable payloads post nothing and that two journal pushes keep separate notifications.
 */
package com.jalrarex.brinenex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.PushCallBackImpl;
import com.jalrarex.brinenex.model.VO.FindItemVO;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.setting.NotificationActivity;
import com.jalrarex.brinenex.moudles.setting.NotificationDetailActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    /** Hands a push payload to the app as the push SDK does; the intent that the newest notification opens. */
    private static Intent push(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper runs any work the callback posted, so the notification exists
        // before the list is read.
        new PushCallBackImpl().onRecivedMessage(app, payload);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Notifications build up over a test, so null here means no payload in this test has
        // posted one yet.
        if (shown.isEmpty()) return null;
        // Takes the last notification in the list as the newest, and the last intent of its stack
        // as the screen opened on top.
        Intent[] stack = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void pushedJournalNotificationOpensTheJournal() {
        // Type 9 with sub 3 opens a journal; the payload's psid of 31 comes through as the string
        // extra "31".
        Intent open = push("{\"title\":\"本周精选游记\",\"psid\":31,\"data\":{\"type\":9,\"sub\":3,\"url\":\"/journals/77\"}}");
        assertEquals(JournalDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/journals/77", open.getStringExtra("journal_url"));
        assertEquals("31", open.getStringExtra("notify"));
        // get(0) is the only notification in this test; its text is the payload's title.
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("本周精选游记", shadowOf(n).getContentText().toString());
    }

    @Test
    public void payloadTypeChoosesTheScreen() {
        // Type 1 opens a notice's detail screen with the payload id and the title.
        Intent official = push("{\"title\":\"系统维护\",\"data\":{\"type\":1,\"id\":4,\"url\":\"/notices/4\"}}");
        assertEquals(NotificationDetailActivity.class.getName(), official.getComponent().getClassName());
        assertEquals(4, official.getIntExtra("notification_id", 0));
        assertEquals("系统维护", official.getStringExtra("notification_title"));

        // Type 2 opens the notification list; starting that activity with the pushed intent checks
        // it shows its toolbar title.
        Intent follow = push("{\"title\":\"小林关注了你\",\"data\":{\"type\":2}}");
        assertEquals(NotificationActivity.class.getName(), follow.getComponent().getClassName());
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, follow).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("通知", ((Toolbar) list.findViewById(R.id.base_toolbar)).getTitle().toString());

        // Type 9 with sub 1 opens a route, with the URL wrapped in a FindItemVO extra.
        Intent route = push("{\"title\":\"新路线\",\"data\":{\"type\":9,\"sub\":1,\"url\":\"/routes/5\"}}");
        assertEquals(RoutesDetailActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("/routes/5", ((FindItemVO) route.getParcelableExtra("find_item")).url);

        // Sub 12's url field is itself a JSON string holding a vendor and a product id; the
        // product id p9 is taken out of it.
        Intent product = push("{\"title\":\"特价\",\"data\":{\"type\":9,\"sub\":12,"
                + "\"url\":\"{\\\"vendor\\\":\\\"v1\\\",\\\"product_id\\\":\\\"p9\\\"}\"}}");
        assertEquals(ProductDetailAcrivity.class.getName(), product.getComponent().getClassName());
        assertEquals("p9", product.getStringExtra("product_id"));

        // Type 11 opens the plan screen with the last path segment, abc, as the invitation id.
        Intent invite = push("{\"title\":\"邀请你加入行程\",\"data\":{\"type\":11,\"url\":\"/invitations/abc\"}}");
        assertEquals(PlanDetailActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("abc", invite.getStringExtra(PlanDetailActivity.EXTRA_PLAN_INVITATION_ID));
    }

    @Test
    public void unreadablePayloadsShowNothing() {
        // Each call must post nothing, and since notifications build up, each null also shows that
        // the calls before it posted none: invalid JSON, an invitation URL with no id, and a
        // payload without data.
        assertNull(push("not json"));
        assertNull(push("{\"title\":\"邀请\",\"data\":{\"type\":11,\"url\":\"/invitations/\"}}"));
        assertNull(push("{\"title\":\"无数据\"}"));
    }

    /** Two journals pushed one after the other: the earlier notification still opens its own journal. */
    @Test
    public void earlierNotificationKeepsItsOwnJournal() {
        // Two journal payloads of the same type and sub, pushed one after the other.
        push("{\"title\":\"游记一\",\"data\":{\"type\":9,\"sub\":3,\"url\":\"/journals/77\"}}");
        push("{\"title\":\"游记二\",\"data\":{\"type\":9,\"sub\":3,\"url\":\"/journals/78\"}}");
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two notifications remain, so the second did not replace the first.
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
            String url = stack[stack.length - 1].getStringExtra("journal_url");
            // Each notification is matched to its journal by its text, which must pair with the
            // URL of its own push.
            assertEquals("游记一".equals(shadowOf(n).getContentText().toString()) ? "/journals/77" : "/journals/78", url);
        }
    }
}
