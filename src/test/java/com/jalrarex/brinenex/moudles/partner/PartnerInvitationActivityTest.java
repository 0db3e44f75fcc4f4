/*
 * Robolectric tests drive the partner invitation screen against a stubbed backend. A signed-in
 * user opens the screen for a plan synced to server id 7. The stubbed invitation response must
 * produce a QR code and a group id stored on the local plan, a WeChat share of the link and a
 * hand-off to the friend list screen. The second test checks that the QR code is shown again right
 * after the activity is recreated. After each test the user held on BrinenexApplication is
 * cleared, so the next test does not start signed in.
 */
package com.jalrarex.brinenex.moudles.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class PartnerInvitationActivityTest {

    /**
     * Both tests call PlanTestData.signIn, and the user it sets lives on the application rather
     * than on the activity, so it has to be cleared here.
     */
    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void showsTheInvitationAsQrCodeAndSharesItsLink() {
        PlanTestData.signIn(5);
        // The plan is given server id 7, the same id used by the stubbed URL and the intent extra
        // below; the local id is kept to read the plan back later.
        Plan plan = PlanTestData.synced(PlanTestData.plan(), 7);
        // The response carries the two values checked below: hx_group_id must end up on the local
        // plan row, and url must end up in the QR code and the shared link.
        TestBackend.server().put("/plans/7/invitation.json",
                "{\"status\":\"ok\",\"hx_group_id\":\"g7\",\"url\":\"http://invite.example/p/7\"}");
        // as the chat settings' "+" starts it
        PartnerInvitationActivity activity = Robolectric.buildActivity(PartnerInvitationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartnerInvitationActivity.class)
                        .putExtra(PartnerInvitationActivity.EXTRA_PLAN_SERVER_ID, 7)).setup().get();
        ImageView qr = activity.findViewById(R.id.invitation_url_qrcode);
        // The invitation is fetched asynchronously, so the test polls until the QR image becomes
        // visible; the assert fails if it never does.
        assertTrue(TestBackend.waitFor(() -> qr.getVisibility() == View.VISIBLE));
        assertNotNull(qr.getDrawable());
        // The plan is read back from storage by its local id, which proves the group id from the
        // response was written to the database.
        assertEquals("g7", new PlanService().getPlan(plan.id).hx_group_id);

        activity.findViewById(R.id.invite_partner_wechat_layout).performClick();
        // The last recorded share is an array of the platform name and its ShareParams, and it is
        // the one made by the click above.
        List<Object[]> shared = ShareSDK.getShared();
        Object[] last = shared.get(shared.size() - 1);
        assertEquals(Wechat.NAME, last[0]);
        assertEquals("http://invite.example/p/7", ((Platform.ShareParams) last[1]).get("url"));
        // The share text is a fixed prefix followed by the plan title 东京之行 from
        // PlanTestData.plan().
        assertEquals("邀请你加入同行：东京之行", ((Platform.ShareParams) last[1]).get("text"));

        // Tapping the app-user row must start the friend list screen with the same plan server id
        // 7.
        activity.findViewById(R.id.invite_partner_brinenex_user_layout).performClick();
        Intent users = shadowOf(activity).getNextStartedActivity();
        assertEquals(PartnerInvitationUserListActivity.class.getName(), users.getComponent().getClassName());
        assertEquals(7, users.getIntExtra(PartnerInvitationUserListActivity.EXTRA_PLAN_SERVER_ID, 0));
    }

    @Test
    public void showsTheQrCodeAgainAfterRecreation() {
        PlanTestData.signIn(5);
        PlanTestData.synced(PlanTestData.plan(), 7);
        TestBackend.server().put("/plans/7/invitation.json",
                "{\"status\":\"ok\",\"hx_group_id\":\"g7\",\"url\":\"http://invite.example/p/7\"}");
        ActivityController<PartnerInvitationActivity> screen = Robolectric.buildActivity(PartnerInvitationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartnerInvitationActivity.class)
                        .putExtra(PartnerInvitationActivity.EXTRA_PLAN_SERVER_ID, 7)).setup();
        ImageView first = screen.get().findViewById(R.id.invitation_url_qrcode);
        assertTrue(TestBackend.waitFor(() -> first.getVisibility() == View.VISIBLE));

        // rotated: the saved link is used, nothing is fetched again
        ImageView qr = screen.recreate().get().findViewById(R.id.invitation_url_qrcode);
        // No waitFor here: the QR code has to be visible as soon as the recreated activity is set
        // up.
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());
    }
}
