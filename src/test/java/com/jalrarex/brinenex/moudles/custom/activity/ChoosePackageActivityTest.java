/*
 * Follows the path from the calendar to a posted order. It opens the calendar with a Kyoto
 * destination, chooses an unknown date with a day count, and moves on to the package chooser.
 * There it picks the standard package, confirms the summary dialog, and signs in; the saved order
 * must then carry that package's pricing id.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChoosePackageActivityTest {
    @Test
    public void choosesPackageAfterDaysAndGoesOnToSubmit() {
        TestBackend.server().put("/v3/triporder/pricing?designer_id=", SubmitRequirementActivityTest.PACKAGES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("destination_bean", SubmitRequirementActivityTest.kyoto());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        // Unknown dates, then the third day-count option (child index 2) in the time menu, must be
        // set before the next step.
        calendar.findViewById(R.id.unknown_time_layout).performClick();
        ((ViewGroup) calendar.findViewById(R.id.time_menu_layout)).getChildAt(2).findViewById(R.id.day_count_text).performClick();
        calendar.findViewById(R.id.next_step_ll).performClick();
        ChoosePackageActivity choose = SubmitRequirementActivityTest.next(calendar, ChoosePackageActivity.class);
        // The package tabs load after the pricing stub answers, so both the pager and the package
        // name are polled.
        assertTrue(TestBackend.waitFor(() -> choose.findViewById(R.id.title_pager) != null
                && UiFind.text(choose.findViewById(R.id.title_pager), "标准套餐") != null));
        UiFind.tap(choose.findViewById(R.id.title_pager), "标准套餐");
        // The description repeats the chosen package's name with its daily price.
        assertEquals("已选择 标准套餐 (¥300/天)", ((TextView) choose.findViewById(R.id.desc_text)).getText().toString());
        choose.findViewById(R.id.submit_text).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The summary dialog reads the destination from the bean the calendar was opened with.
        assertEquals("京都", ((TextView) confirm.findViewById(R.id.destination_text)).getText().toString());
        confirm.findViewById(R.id.submit_text).performClick();
        // Submitting asks for a sign-in first. The condition waits until exactly one saveorder
        // request has been recorded.
        SubmitRequirementActivityTest.signIn(choose, () -> TestBackend.server().records("/v3/tripapi/saveorder").size() == 1);
        // The recorded request body is read as JSON, and the chosen package must come through as
        // pricing_id 8.
        assertEquals("8", TestBackend.server().records("/v3/tripapi/saveorder").get(0).getAsJsonObject().get("pricing_id").getAsString());
    }
}
