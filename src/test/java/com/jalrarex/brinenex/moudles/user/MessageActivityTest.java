/*
 * Covers both tabs of the message screen for user 7. The first tab lists notifications fetched
 * with platform=2. Clicking one stores it locally as read and opens a detail page whose web view
 * loads the notification's link. The second tab is reached by moving the ViewPager to page 1. It
 * lists conversations from ChatManager, and a message delivered before the activity starts shows
 * up as a row that opens the conversation screen. Because ChatManager.Instance() outlives a single
 * test, @After disconnects it as well as clearing the user.
 */
package com.jalrarex.brinenex.moudles.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import com.brinenex.chatuikit.conversation.ConversationActivity;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.setting.NotificationDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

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
        ChatManager.Instance().disconnect(false);
    }

    @Test
    public void notificationListOpensTheDetailPage() {
        TestBackend.server().put("/notifications.json?platform=2",
                "[{\"id\":3,\"category\":1,\"text\":\"系统升级通知\",\"link\":\"/notices/3\"}]");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
        final ListView list = activity.findViewById(R.id.notification_list_listview);
        // getCount includes a footer, so one notification gives 2.
        assertTrue(TestBackend.waitFor(() -> list.getCount() == 2)); // the row and the footer
        // Runs pending main-thread work so the row views are bound before their text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("系统升级通知", ((TextView) list.getChildAt(0).findViewById(R.id.notification_item_msg)).getText().toString());
        // Clicks position 0 with id 0 through the ListView, which calls the item click listener.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Looks the notification up by the id 3 from the response: a stored hasread of 1 shows the
        // click both saved it and marked it read.
        assertEquals(1, new DBHelper<Notification>().query(Notification.class, 3).hasread); // stored, read
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        NotificationDetailActivity page = Robolectric.buildActivity(NotificationDetailActivity.class, detail).setup().get();
        WebView web = page.findViewById(R.id.common_webview);
        // Only the end of the URL is checked, so whatever precedes the link path is not asserted.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/notices/3"));
    }

    @Test
    public void conversationTabListsAChatAndOpensIt() {
        // The text content type is registered before any message of that type is delivered.
        ChatManager.Instance().registerMessageContent(TextMessageContent.class);
        // The sender here is "88" and the conversation target is "7". The check below expects the
        // opened conversation's target to be "88".
        ChatManager.Instance().deliver("88", new Conversation(Conversation.ConversationType.Single, "7"),
                new TextMessageContent("明天几点出发？"));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Lets the pager attach the conversation tab and load its list before the RecyclerView is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        // Robolectric does not lay out the RecyclerView, so without measure and layout there would
        // be no child 0.
        list.layout(0, 0, 720, 1000);
        View row = list.getChildAt(0);
        assertEquals("明天几点出发？", ((TextView) row.findViewById(R.id.contentTextView)).getText().toString());
        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("88", ((Conversation) chat.getParcelableExtra(ConversationActivity.EXTRA_CONVERSATION)).target);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        // The conversation screen built from the same intent shows the one delivered message.
        assertEquals(1, ((RecyclerView) conversation.findViewById(R.id.msgRecyclerView)).getAdapter().getItemCount());
    }
}
