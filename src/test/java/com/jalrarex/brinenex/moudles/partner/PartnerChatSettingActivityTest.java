/*
 * Tests PartnerChatSettingActivity for a plan shared with partners. User 5 is signed in and a plan
 * is synced under server id 7, and TestBackend supplies the partner list and the reject reply.
 * Toggling note sharing must reach both the local plan store and the change log. Removing a
 * partner goes through a remove mark and a confirmation dialog. The signed-in user is cleared
 * after each test.
 */
package com.jalrarex.brinenex.moudles.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PartnerChatSettingActivityTest {

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void showsPartnersSharesNotesAndRemovesAPartner() throws Exception {
        // The signed-in user is 5, the first partner in the list, and the plan is stored locally
        // with server id 7, which the activity is given below.
        PlanTestData.signIn(5);
        Plan plan = PlanTestData.synced(PlanTestData.plan(), 7);
        BackendServer server = TestBackend.server();
        server.put("/plans/7/partners.json",
                "{\"status\":\"ok\",\"partners\":[{\"id\":5,\"name\":\"用户5\"},{\"id\":21,\"name\":\"小明\"}]}");
        server.put("/plans/7/partners/21/reject.json", "{\"status\":\"ok\"}");
        // as PlanDetailActivity.openPartnerChat starts it
        PartnerChatSettingActivity activity = Robolectric.buildActivity(PartnerChatSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartnerChatSettingActivity.class)
                        .putExtra(PartnerChatSettingActivity.EXTRA_PLAN_SERVER_ID, 7)).setup().get();
        TextView count = activity.findViewById(R.id.partner_count_text);
        // The list holds the owner and one partner, so the count shows 2.
        assertTrue(TestBackend.waitFor(() -> "2人同行中...".equals(count.getText().toString())));

        // The switch flips the stored value, so the expected result depends on the start: 0
        // becomes 1, and anything else becomes 0.
        boolean shared = plan.is_notes_public == 0;
        activity.findViewById(R.id.sliding_check_box).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the switch slides over
        assertEquals(shared ? 1 : 0, new PlanService().getPlan(plan.id).is_notes_public);
        // The newest change log entry for user 5 must carry the same value in its attributes JSON.
        List<ChangeLog> logs = new ChangeLogService().getLogs(5);
        assertEquals(shared ? 1 : 0, new JSONObject(logs.get(logs.size() - 1).attributes).getInt("is_notes_public"));

        // the owner's remove button shows a remove mark on each partner but the owner
        ViewGroup container = activity.findViewById(R.id.scroll_view_container);
        List<View> buttons = new ArrayList<>();
        tagged(container, buttons);
        // The buttons are collected in layout order, add first and remove second, so index 1 is
        // the remove button.
        buttons.get(1).performClick();
        // Each partner's view is tagged with that partner's id.
        View user = container.findViewWithTag(21);
        assertEquals(View.VISIBLE, user.findViewById(R.id.reject_image).getVisibility());
        user.findViewById(R.id.reject_image).performClick();
        // Removal goes ahead only after the dialog's confirm text is clicked. The reject reply
        // then drops the count to one and removes the partner's name.
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移出同行"));
        assertTrue(TestBackend.waitFor(() -> "1人独行中...".equals(count.getText().toString())));
        assertTrue(!PlanTestData.shows(container, "小明"));
    }

    /** The add (first) and remove (second) buttons, which carry the tag -1000. */
    private static void tagged(View view, List<View> out) {
        // equals on the boxed -1000 also copes with views whose tag is null, which simply don't
        // match.
        if (Integer.valueOf(-1000).equals(view.getTag())) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tagged(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
