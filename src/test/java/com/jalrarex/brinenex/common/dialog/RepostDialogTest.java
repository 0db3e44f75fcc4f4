/*
 * Opens the share sheet through the same utility a topic's share button calls, then taps its items
 * by icon. One test checks that the Moments item hands ShareSDK the page URL and title. The other
 * signs a user in first and checks that the message item starts the friend chat screen with a chat
 * message built from the shared title and URL, and that the sheet closes.
 */
package com.jalrarex.brinenex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.share.ShareItemView;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.custom.utils.ShareUtils;
import com.jalrarex.brinenex.moudles.user.UserFriendChatActvity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The share sheet as a topic's share button opens it (custom.utils.ShareUtils.onShare). */
@RunWith(RobolectricTestRunner.class)
public class RepostDialogTest {

    /**
     * A fresh host per test; the chat test reads the next activity this host started.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void signOut() {
        // The chat test signs a user in through a static setter, so the user is cleared after
        // every test.
        BrinenexApplication.setUser(null);
    }

    private RepostDialog open() {
        ShareUtils.onShare(host, "海岛游", "去海边", "http://example.invalid/t/1", "http://example.invalid/1.jpg");
        // onShare returns nothing, so the dialog it showed is taken from the shadow's latest
        // dialog.
        return (RepostDialog) ShadowDialog.getLatestDialog();
    }

    /** The sheet's item of that drawable (ShareItemView tagged with it). */
    private static View item(View root, int drawable) {
        // Searches the view tree depth first; the drawable id is boxed because tags are objects,
        // and an untagged view compares unequal.
        if (root instanceof ShareItemView && Integer.valueOf(drawable).equals(root.getTag())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = item(((ViewGroup) root).getChildAt(i), drawable);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sharesPageToMoments() {
        RepostDialog dialog = open();
        // The shares are read from one list, so the count is taken before the tap and the new
        // entry is the last one.
        int before = ShareSDK.getShared().size();
        item(dialog.getWindow().getDecorView(), R.drawable.share_icon_moments).performClick();
        ShadowLooper.idleMainLooper();
        List<Object[]> shared = ShareSDK.getShared();
        assertEquals(before + 1, shared.size());
        Object[] last = shared.get(shared.size() - 1);
        // Each entry holds the platform name at index 0 and the share params at index 1.
        assertEquals(WechatMoments.NAME, last[0]);
        Platform.ShareParams sp = (Platform.ShareParams) last[1];
        assertEquals("http://example.invalid/t/1", sp.get("url"));
        // Moments receives the second onShare argument as its title, while the chat message below
        // takes the first.
        assertEquals("去海边", sp.get("title"));
    }

    @Test
    public void sendsToFriendInChat() {
        User user = new User();
        // A signed-in user with main_account 5 is set before the sheet opens.
        user.main_account = 5;
        BrinenexApplication.setUser(user);
        RepostDialog dialog = open();
        item(dialog.getWindow().getDecorView(), R.drawable.share_message).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(UserFriendChatActvity.class.getName(), chat.getComponent().getClassName());
        ChatMessage message = chat.getParcelableExtra(UserFriendChatActvity.EXTRA_CHAT_MESSAGE);
        assertEquals("海岛游", message.getTitle());
        assertEquals("http://example.invalid/t/1", message.getUrl());
        assertFalse(dialog.isShowing());
    }
}
