/*
 * Checks the pick-a-friend screen opened to share an item privately. The screen loads the friend
 * list from the stub backend. Tapping a friend and confirming sends the item as a custom chat
 * message and opens that conversation. The chat client is connected as user 7 before the test and
 * disconnected after, so the messages the screen sends can be read back.
 */
package com.jalrarex.brinenex.moudles.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import com.brinenex.chatuikit.conversation.ConversationActivity;
import com.brinenex.chatuikit.custom.CfbMessageContent;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserFriendChatActvityTest {

    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        BrinenexApplication.setUser(user);
        // Connects the chat client as the signed-in user, so messages the screen sends are stored
        // under this session and can be queried below.
        ChatManager.Instance().connect("7", "t7");
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
        ChatManager.Instance().disconnect(false);
    }

    @Test
    public void sendsTheSharedItemToAFriend() {
        // The stub key carries the exact query the screen uses for the first page of friends.
        TestBackend.server().put("/users/friends.json?offset=0&plan_id=0", "[{\"id\":12,\"name\":\"好友甲\"}]");
        ChatMessage shared = new ChatMessage();
        shared.setTitle("京都五日");
        shared.setResourceType(ResourceType.JOURNAL);
        shared.setUrl("http://travel-app.example/j/5");
        // as the share dialog's 私信 starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserFriendChatActvity.class)
                .putExtra(UserFriendChatActvity.EXTRA_CHAT_IS_USER, true)
                .putExtra(UserFriendChatActvity.EXTRA_CHAT_MESSAGE, shared);
        UserFriendChatActvity activity = Robolectric.buildActivity(UserFriendChatActvity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.user_friend_chat_last_list_recycler_view);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 1)); // the friend and the load-more footer
        // A RecyclerView lays out no children until it is measured and laid out, so without these
        // two calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        assertEquals("好友甲", ((TextView) list.getChildAt(0).findViewById(R.id.friend_item_name_view)).getText().toString());
        list.getChildAt(0).performClick();
        // Confirms the send dialog, and idling then runs the posted send and the start of the
        // conversation screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads up to 10 messages of the single chat with user 12; a size of exactly one means the
        // item was sent once.
        List<Message> sent = ChatManager.Instance().getMessages(
                new Conversation(Conversation.ConversationType.Single, "12"), 0, true, 10, null);
        assertEquals(1, sent.size());
        CfbMessageContent content = (CfbMessageContent) sent.get(0).content;
        assertEquals("京都五日", content.getTitle());
        assertEquals("http://travel-app.example/j/5", content.getUrl());
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation handed to the chat screen targets the chosen friend's id as a string.
        assertEquals("12", ((Conversation) chat.getParcelableExtra(ConversationActivity.EXTRA_CONVERSATION)).target);
    }
}
