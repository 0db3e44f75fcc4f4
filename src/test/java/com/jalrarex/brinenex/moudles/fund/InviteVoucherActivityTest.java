/*
 * Checks the invite screen: one response fills both the reward header and the invitee list. The
 * invite button shares only once the user has a bound phone. The test signs in through
 * ProductDetailAcrivityTest.signIn, polls the list, taps invite once without a phone and once
 * after setting one, and signs out afterwards.
 */
package com.jalrarex.brinenex.moudles.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteVoucherActivityTest {

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void showsRewardAndInviteesAndSharesOnlyWithBoundPhone() {
        // Two invitees: one who bought, with a reward of 20, and one who did not.
        TestBackend.server().put("/v2/users/quan_invites", "{\"status\":\"ok\",\"data\":{\"amount\":\"50\",\"url\":\"http://invite.example/u1\","
                + "\"text1\":\"好友得50元\",\"text2\":\"你也得50元\",\"text3\":\"规则\",\"users\":[{\"user\":{\"id\":2,\"name\":\"小红\",\"avatar\":\"a.png\"},"
                + "\"buy\":1,\"amount\":\"20\"},{\"user\":{\"id\":3,\"name\":\"小明\",\"avatar\":\"b.png\"},\"buy\":0}]}}");
        ProductDetailAcrivityTest.signIn();
        // as the settings and the voucher banner start it
        InviteVoucherActivity activity = Robolectric.buildActivity(InviteVoucherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteVoucherActivity.class)).setup().get();
        View list = activity.findViewById(R.id.recycler_view);
        // The row of the invitee who bought shows that reward amount.
        assertTrue(TestBackend.waitFor(() -> UiFind.text(list, "奖励20元") != null));
        // The invitee who did not buy is marked as not having spent.
        assertNotNull(UiFind.text(list, "未消费"));
        // The header takes the top-level amount, 50.
        assertEquals("¥50", ((TextView) activity.findViewById(R.id.head_price)).getText().toString());

        // The user from signIn has no bound phone, so the button shows a tip dialog instead of
        // sharing.
        activity.findViewById(R.id.btn_invite).performClick();
        assertEquals("绑定手机后即可邀请好友",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_tip)).getText().toString());
        // Setting the phone on the current user is enough for the next tap to open the repost
        // dialog.
        BrinenexApplication.getUser_2().bind_phone = "13800000000";
        activity.findViewById(R.id.btn_invite).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RepostDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
