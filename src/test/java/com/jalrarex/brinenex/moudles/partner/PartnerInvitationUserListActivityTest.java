/*
 * A Robolectric test covers the friend list used to invite people to plan 7. The stubbed friends
 * endpoint returns one friend, and tapping that friend's row opens a confirm dialog. Its 邀请 button
 * sends the invite request and a success toast follows. A second tap on the same row only toasts
 * 已发送邀请.
 */
package com.jalrarex.brinenex.moudles.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PartnerInvitationUserListActivityTest {

    /**
     * This clears the user set by PlanTestData.signIn so that it does not carry over into later
     * tests.
     */
    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void listsFriendsAndInvitesOneToThePlan() {
        PlanTestData.signIn(5);
        BackendServer server = TestBackend.server();
        // The query is for the first page (offset 0) of friends for plan 7, taken from the intent
        // extra; the one friend has id 21.
        server.put("/users/friends.json?offset=0&plan_id=7", "[{\"id\":21,\"name\":\"小明\"}]");
        // The invite request is keyed by user_id 21, the only friend in the list.
        server.put("/plans/7/invite.json?user_id=21", "{\"status\":\"ok\",\"hx_group_id\":\"g7\"}");
        PartnerInvitationUserListActivity activity = Robolectric.buildActivity(PartnerInvitationUserListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartnerInvitationUserListActivity.class)
                        .putExtra(PartnerInvitationUserListActivity.EXTRA_PLAN_SERVER_ID, 7)).setup().get();
        View list = activity.findViewById(R.id.base_recycler_view);
        // The friends load asynchronously, so the test polls until the name 小明 is rendered.
        assertTrue(TestBackend.waitFor(() -> PlanTestData.shows(list, "小明")));

        // This finds the button on the single friend row; with more rows it would only find the
        // first one.
        list.findViewById(R.id.following_item_follow_layout).performClick();
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "邀请"));
        // The success toast comes after the asynchronous invite response, so the test polls for
        // it.
        assertTrue(TestBackend.waitFor(() -> "邀请已发送！".equals(ShadowToast.getTextOfLatestToast())));
        // the invited friend is not invited twice
        list.findViewById(R.id.following_item_follow_layout).performClick();
        // Checked at once, without polling: the second tap answers immediately with a different
        // toast.
        assertEquals("已发送邀请", ShadowToast.getTextOfLatestToast());
    }
}
