/*
 * Tests the friend-invitation screens for user 7. In @Before that user is stored through
 * UserService as well as set on the application, because the Weibo tests read the stored user
 * back. ShareSDK.getShared records each share as an array holding the platform name and its
 * ShareParams, and lastShared reads the newest. The tests follow a recommended user and send a QQ
 * invite, load Weibo friends through an account given to the SDK, and remove that account again to
 * check that a failed sign-in closes the friend list.
 */
package com.jalrarex.brinenex.moudles.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.util.Utils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        new UserService().createUser(user);
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    private static String followText(View row) {
        // Reads the follow button's label, which switches between states such as 关注/已关注 or 邀请 as
        // the tests below expect.
        return ((TextView) row.findViewById(R.id.following_item_follow_text)).getText().toString();
    }

    private static Object[] lastShared() {
        // Throws if nothing has been shared yet, since the index would then be -1.
        List<Object[]> shared = ShareSDK.getShared();
        return shared.get(shared.size() - 1);
    }

    @Test
    public void recommendedUsersAndInvites() {
        BackendServer server = TestBackend.server();
        server.put("/v2/recommends/users.json", "{\"status\":\"ok\",\"users\":[{\"id\":12,\"name\":\"背包客\","
                + "\"intro\":\"去过30国\",\"isFollowed\":false,\"recommendPcs\":[]}]}");
        server.put("/users/12/follow.json", "ok");
        // as the relation list's 添加好友 and the feed start it
        InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class)).setup().get();
        final ListView list = activity.findViewById(R.id.add_frend_list);
        // More than two children means at least one user row has appeared below the two header
        // children.
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() > 2));
        View row = list.getChildAt(2); // below the invite buttons and the title
        assertEquals("背包客", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.following_item_follow_layout).performClick();
        // The label changes only after the registered /users/12/follow.json request answers, so it
        // is polled.
        assertTrue(TestBackend.waitFor(() -> "已关注".equals(followText(row))));

        activity.findViewById(R.id.add_new_frined_qq_layout).performClick();
        // Runs posted main-thread work so that the share record and the toast exist before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QQ.NAME, lastShared()[0]);
        assertEquals("已发送邀请", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.add_new_frined_weibo_layout).performClick();
        assertEquals(InviteSinaWeiboFriendListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sinaWeiboFriends() {
        // One hour ahead, in milliseconds.
        long expires = System.currentTimeMillis() + 3600000L;
        ShareSDK.giveAccount(SinaWeibo.NAME, "wb7", "wbtoken", "微博我", null, expires, null);
        BackendServer server = TestBackend.server();
        // The friends path embeds the account's expiry, formatted with the same Utils.getDateStr
        // pattern. The registered path matches only if the activity formats the same Date the same
        // way. offset=0 asks for the first page.
        server.put("/users/weibo_friends.json?expires_at=" + Utils.getDateStr(new Date(expires), "yyyy-MM-dd HH:mm:ss")
                + "&offset=0&uid=wb7&weibo_token=wbtoken", "{\"status\":\"ok\",\"total\":2,\"users\":["
                + "{\"uid\":\"w1\",\"name\":\"微博甲\",\"user_id\":12,\"days\":30},{\"uid\":\"w2\",\"name\":\"微博乙\"}]}");
        server.put("/users/12/follow.json", "ok");
        InviteSinaWeiboFriendListActivity activity = Robolectric.buildActivity(InviteSinaWeiboFriendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteSinaWeiboFriendListActivity.class)).setup().get();
        final ListView list = activity.findViewById(R.id.scroll);
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() > 2));
        // The uid given to the SDK (wb7) is written onto the stored user 7.
        assertEquals("wb7", new UserService().getUser(7).weibo_uid); // the sign-in is kept
        View registered = list.getChildAt(0);
        // w1 carries user_id 12 and days 30, so it shows as a registered user, and following it
        // calls /users/12/follow.json.
        assertEquals("已加入出发吧30天", ((TextView) registered.findViewById(R.id.following_item_user_desc)).getText().toString());
        registered.findViewById(R.id.following_item_follow_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> "已关注".equals(followText(registered))));

        // w2 has no user_id, so its button reads 邀请. Clicking it shares to Weibo with text that
        // addresses the friend's name.
        View notRegistered = list.getChildAt(1);
        assertEquals("邀请", followText(notRegistered));
        notRegistered.findViewById(R.id.following_item_follow_layout).performClick();
        assertEquals(SinaWeibo.NAME, lastShared()[0]);
        assertTrue(((Platform.ShareParams) lastShared()[1]).get("text").toString().startsWith("@微博乙："));
    }

    @Test
    public void aFailedWeiboSignInClosesTheFriendList() throws ReflectiveOperationException {
        // no Weibo account on this device (an earlier test may have given one): the sign-in fails
        java.lang.reflect.Field accounts = ShareSDK.class.getDeclaredField("ACCOUNTS");
        // ACCOUNTS is a static field, so it is read with a null target. Only the Weibo entry is
        // removed from its map.
        accounts.setAccessible(true);
        ((Map<?, ?>) accounts.get(null)).remove(SinaWeibo.NAME);
        InviteSinaWeiboFriendListActivity activity = Robolectric.buildActivity(InviteSinaWeiboFriendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteSinaWeiboFriendListActivity.class)).setup().get();
        // Lets the failed sign-in post its toast and finish the activity before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("获取授权信息失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The failed sign-in leaves the stored user without a weibo_uid.
        assertNull(new UserService().getUser(7).weibo_uid);
    }
}
