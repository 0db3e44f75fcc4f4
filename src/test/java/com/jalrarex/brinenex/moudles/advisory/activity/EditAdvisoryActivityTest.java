/*
 * Tests booking a consultation on EditAdvisoryActivity against the fake backend. The flow goes
 * through the destination chooser and the contact-time chooser, then submits with sign-in and
 * checks the body of the createQuestion request. A second test checks that in the contact-time
 * chooser, picking another date drops the chosen time.
 */
package com.jalrarex.brinenex.moudles.advisory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.custom.activity.ChooseDestinationActivity;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EditAdvisoryActivityTest {

    @Test
    public void booksConsultationWithDestinationAndContactTime() {
        BackendServer server = TestBackend.server();
        // These two answers feed the destination chooser, and 杭州 is its only hot place.
        server.put("/v3/custom/hotPlace?type=6", "{\"code\":1,\"data\":[{\"place_id\":\"11\",\"place_name_cn\":\"杭州\"}]}");
        server.put("/v3/custom/getProvince", "{\"code\":1,\"data\":[{\"place_id\":\"2\",\"place_name_cn\":\"浙江\"}]}");
        EditAdvisoryActivity edit = Robolectric.buildActivity(EditAdvisoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.choose_destination_text).performClick();
        ChooseDestinationActivity choose = SubmitRequirementActivityTest.next(edit, ChooseDestinationActivity.class);
        assertTrue(TestBackend.waitFor(() -> UiFind.text(choose.getWindow().getDecorView(), "杭州") != null));
        UiFind.tap(choose.getWindow().getDecorView(), "杭州");
        // Confirming sends the choice back; idling the main looper delivers it so the edit screen
        // shows 杭州.
        choose.findViewById(R.id.confirm_text).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("杭州", ((TextView) edit.findViewById(R.id.choose_destination_text)).getText().toString());

        // UiFind.tap clicks the child of each group whose text matches, setting travel time, day
        // count and budget.
        UiFind.tap(edit.findViewById(R.id.travel_time_flex), "1个月内");
        UiFind.tap(edit.findViewById(R.id.day_count_layout), "5天");
        UiFind.tap(edit.findViewById(R.id.budget_flex), "暂未确定");
        edit.findViewById(R.id.contact_time_text).performClick();
        ChooseContactTimeActivity time = SubmitRequirementActivityTest.next(edit, ChooseContactTimeActivity.class);
        assertTrue(TestBackend.waitFor(() -> time.findViewById(R.id.time_flex) != null));
        ((ViewGroup) time.findViewById(R.id.time_flex)).getChildAt(2).performClick();
        // Picks the third time slot and confirms from the navigation bar; the edit screen then
        // shows a time ending in ":00".
        time.navigationBar.getRightText().performClick();
        ShadowLooper.idleMainLooper();
        String contactTime = ((TextView) edit.findViewById(R.id.contact_time_text)).getText().toString();
        assertTrue(contactTime, contactTime.endsWith(":00"));

        edit.findViewById(R.id.submit_text).performClick();
        // The signIn helper finishes sign-in and waits for the confirmation AlertDialog. By then
        // createQuestion has been posted with consult_way 电话, which this test never chose, so it
        // is the screen's default.
        SubmitRequirementActivityTest.signIn(edit, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        JsonObject question = server.records("/v3/consultOrder/createQuestion").get(0).getAsJsonObject();
        assertEquals("杭州", question.get("place_names").getAsString());
        assertEquals("5天", question.get("travel_days").getAsString());
        assertEquals("电话", question.get("consult_way").getAsString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button, once the looper runs, finishes the edit screen.
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void contactTimeIsPickedAgainAfterAnotherDate() {
        ChooseContactTimeActivity time = Robolectric.buildActivity(ChooseContactTimeActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> time.findViewById(R.id.time_flex) != null));
        ((ViewGroup) time.findViewById(R.id.time_flex)).getChildAt(2).performClick();
        ((ViewGroup) time.findViewById(R.id.date_flex)).getChildAt(2).performClick();
        // A time slot was picked before another date was chosen, and confirming now warns 请先选择沟通时间
        // and keeps the screen open, so changing the date drops the slot.
        time.navigationBar.getRightText().performClick();
        assertEquals("请先选择沟通时间", ShadowToast.getTextOfLatestToast());
        assertFalse(time.isFinishing());
    }
}
