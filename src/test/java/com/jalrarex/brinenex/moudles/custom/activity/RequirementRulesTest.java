/*
 * Checks the request flow's input rules across four screens. Each screen is built alone with
 * Robolectric and its own intent: the request screen's submit with nothing chosen, the calendar's
 * travel-time confirm, the theme screen's people count and budget dialog, and the phone screen's
 * code request. Each test reads the outcome from the latest toast, view visibility and enabled
 * states, or the intent the screen would start. The test backend is used only where a screen loads
 * or sends data, and destination data comes from the shared Kyoto helper.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The request's checks: what must be chosen before it is sent, the travel time, the people and the phone. */
@RunWith(RobolectricTestRunner.class)
public class RequirementRulesTest {

    @Test
    public void submitShowsEveryMissingFieldAndNamesTheFirst() {
        // Packages are served so the screen finishes loading, but none is chosen, which keeps the
        // package tip among the missing fields.
        TestBackend.server().put("/v3/triporder/pricing?designer_id=", SubmitRequirementActivityTest.PACKAGES);
        SubmitRequirementActivity submit = Robolectric.buildActivity(SubmitRequirementActivity.class).setup().get();
        // The button is looked up only after the wait, since the screen may not hold it right
        // after setup.
        assertTrue(TestBackend.waitFor(() -> submit.findViewById(R.id.invalid_submit_text) != null));
        submit.findViewById(R.id.invalid_submit_text).performClick();
        // Destination, time and package are all missing, yet the toast names only the destination,
        // the first of them; all three tips turn visible.
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        for (int tip : new int[]{R.id.destination_tip_text, R.id.time_tip_text, R.id.package_tip_text}) {
            assertEquals(View.VISIBLE, submit.findViewById(tip).getVisibility());
        }
        // No confirm dialog may open while the request is incomplete.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void travelTimeMustBeChosenAndUncheckingClearsTheCount() {
        // The calendar is opened directly with the Kyoto bean and chooseDate true, with no request
        // screen behind it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("destination_bean", SubmitRequirementActivityTest.kyoto()).putExtra("chooseDate", true);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        // Confirming with no time chosen must show a toast and keep the screen open.
        calendar.findViewById(R.id.confirm_text).performClick();
        assertEquals("请选择出行时间", ShadowToast.getTextOfLatestToast());
        assertFalse(calendar.isFinishing());
        // Checking the unknown-time row lets a day count be picked; the second entry of the time
        // menu gives 5 days, as the hint then shows.
        calendar.findViewById(R.id.unknown_time_layout).performClick();
        ((ViewGroup) calendar.findViewById(R.id.time_menu_layout)).getChildAt(1).findViewById(R.id.day_count_text).performClick();
        assertEquals("已选 5 天", ((TextView) calendar.findViewById(R.id.hint_text)).getText().toString());
        // A second click unchecks the row, which clears the count and resets the hint, so the
        // later confirm is refused again.
        calendar.findViewById(R.id.unknown_time_layout).performClick();
        assertEquals("选择出行时间...", ((TextView) calendar.findViewById(R.id.hint_text)).getText().toString());
        calendar.findViewById(R.id.confirm_text).performClick();
        assertFalse(calendar.isFinishing());
    }

    @Test
    public void peopleCountsMustBeWholeNumbers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCustomizeTitleActivity.class)
                .putExtra("destinationBean", SubmitRequirementActivityTest.kyoto());
        SelectCustomizeTitleActivity title = Robolectric.buildActivity(SelectCustomizeTitleActivity.class, intent).setup().get();
        assertTrue(TestBackend.waitFor(() -> title.findViewById(R.id.select_customize_title_grid_view) != null));
        // Next with no theme chosen is refused with the theme toast.
        title.findViewById(R.id.choose_customize_title_next_ll).performClick();
        assertEquals("请选择定制主题", ShadowToast.getTextOfLatestToast());
        GridView themes = title.findViewById(R.id.select_customize_title_grid_view);
        // Selects the first theme so that the later checks reach the people count rather than the
        // theme check.
        themes.performItemClick(themes.getAdapter().getView(0, null, themes), 0, 0);
        EditText children = title.findViewById(R.id.select_customize_title_child_count_tv);
        // At a child count of 0 the decrease button starts disabled, yet a click still shows a
        // toast and leaves the count at 0.
        assertFalse(title.findViewById(R.id.select_customize_title_child_decrease_iv).isEnabled());
        title.findViewById(R.id.select_customize_title_child_decrease_iv).performClick();
        assertEquals("不能再加了~", ShadowToast.getTextOfLatestToast());
        assertEquals("0", children.getText().toString());
        // Text that is not a whole number makes Next show a format toast and start no screen.
        children.setText("2a");
        title.findViewById(R.id.choose_customize_title_next_ll).performClick();
        assertEquals("人数格式不对，请重新填写", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(title).getNextStartedActivity());
    }

    @Test
    public void budgetDialogClosedWithoutChoosingLeavesNoBudget() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCustomizeTitleActivity.class)
                .putExtra("destinationBean", SubmitRequirementActivityTest.kyoto());
        SelectCustomizeTitleActivity title = Robolectric.buildActivity(SelectCustomizeTitleActivity.class, intent).setup().get();
        assertTrue(TestBackend.waitFor(() -> title.findViewById(R.id.select_customize_title_grid_view) != null));
        GridView themes = title.findViewById(R.id.select_customize_title_grid_view);
        themes.performItemClick(themes.getAdapter().getView(0, null, themes), 0, 0);
        // Opens the budget dialog and closes it through its cancel button without choosing.
        title.findViewById(R.id.select_customize_title_avg_price_tv).performClick();
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        title.findViewById(R.id.choose_customize_title_next_ll).performClick();
        // The theme screen passes the bean on to its next screen under destinationBean; after the
        // cancelled dialog the budget stays "0" with no budget text.
        DestinationBean sent = (DestinationBean) shadowOf(title).getNextStartedActivity().getSerializableExtra("destinationBean");
        assertEquals("0", sent.requirementBean.per_budget);
        assertNull(sent.requirementBean.per_budget_text);
    }

    @Test
    public void phoneMustBeValidBeforeCodeIsSent() {
        // Only the valid number has a reply, and that reply carries code 0.
        TestBackend.server().put("/v3/userapi/getVerifyCode?account=13800138000&type=1", "{\"code\":0,\"msg\":\"验证码已发送\"}");
        SetMobileActivity mobile = Robolectric.buildActivity(SetMobileActivity.class).setup().get();
        EditText phone = mobile.findViewById(R.id.et_telphone_no);
        TextView send = mobile.findViewById(R.id.tv_send_sms_code);
        // Ten digits are refused before any request: the toast shows, send stays enabled and
        // submit stays disabled.
        phone.setText("1380013800");
        send.performClick();
        assertEquals("请输入正确格式的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        assertFalse(mobile.findViewById(R.id.btn_submit).isEnabled());
        phone.setText("13800138000");
        send.performClick();
        // A valid number starts sending, and the send button stays disabled until the reply's
        // toast appears.
        assertFalse(send.isEnabled());
        assertTrue(TestBackend.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        // the reply (code 0) stops the countdown and gives the button back
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }
}
