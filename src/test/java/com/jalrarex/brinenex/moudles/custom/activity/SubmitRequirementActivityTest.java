/*
 * Tests the request screen's submit path and holds helpers that the other custom-module tests
 * share. PACKAGES is a one-package pricing reply, and kyoto() builds a one-place destination bean.
 * next() opens the screen an activity just started, and signIn() completes the phone sign-in that
 * sending an order requires. The main test picks a day count in the calendar and a package,
 * confirms in the dialog and signs in, then reads the saved order body the backend recorded. The
 * other tests cover a day count passed by the caller and the rule screen reached from the tip
 * icon.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SubmitRequirementActivityTest {

    /**
     * One enabled, visible package with id 8; the order test expects this id as pricing_id, and
     * the single package row comes from it.
     */
    static final String PACKAGES = "{\"code\":1,\"data\":[{\"id\":\"8\",\"name\":\"标准套餐\",\"enable\":true,\"visible\":true,\"day_price\":\"300\"}]}";

    /**
     * Signs in on the phone screen that from opened, waits for what that leads to, then destroys
     * the screen (it keeps its caller's listener in a static until then).
     */
    public static void signIn(Activity from, BooleanSupplier done) {
        // The phone screen is built from the very intent that from last started, so it receives
        // the caller's extras.
        ActivityController<SetMobileActivity> mobile = Robolectric.buildActivity(SetMobileActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        ((EditText) mobile.get().findViewById(R.id.et_telphone_no)).setText("13800138000");
        ((EditText) mobile.get().findViewById(R.id.et_sms_code)).setText("1234");
        mobile.get().findViewById(R.id.btn_submit).performClick();
        // done is polled, so an order that is sent only after sign-in can be waited for.
        assertTrue(TestBackend.waitFor(done));
        // Destroyed only after done holds, so the listener still exists while the sign-in result
        // is delivered.
        mobile.destroy();
    }

    /**
     * Takes the next started intent from from and fails unless it targets cls. It then sets up
     * that screen with the intent so its extras arrive. Robolectric removes each intent it
     * returns, so a second call reads the following one.
     */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * A destination bean holding only Kyoto with place id 31, in the shape the screens read from
     * their destination extras.
     */
    static DestinationBean kyoto() {
        DestinationBean bean = new DestinationBean();
        bean.data = new ArrayList<>();
        bean.data.add(new DestinationBean.DestinationItemBean("31", "京都"));
        return bean;
    }

    @Test
    public void submitsRequestWithDaysPackageAndPhone() {
        TestBackend.server().put("/v3/triporder/pricing?designer_id=", PACKAGES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitRequirementActivity.class).putExtra("destinationInfo", kyoto());
        SubmitRequirementActivity activity = Robolectric.buildActivity(SubmitRequirementActivity.class, intent).setup().get();
        // Waits until the package row built from PACKAGES appears, since it comes from the backend
        // after setup.
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.package_flex) != null
                && ((ViewGroup) activity.findViewById(R.id.package_flex)).getChildCount() == 1));
        assertEquals("京都", ((TextView) activity.findViewById(R.id.destination_text)).getText().toString());

        activity.findViewById(R.id.time_text).performClick();
        CalendarActivity calendar = next(activity, CalendarActivity.class);
        calendar.findViewById(R.id.unknown_time_layout).performClick();
        ViewGroup days = calendar.findViewById(R.id.time_menu_layout);
        // The second day-count entry picks 5 days with no dates, so the request screen later shows
        // the total and that no date is fixed.
        days.getChildAt(1).findViewById(R.id.day_count_text).performClick();
        calendar.findViewById(R.id.confirm_text).performClick();
        // Draining the main looper delivers the calendar's result to the request screen.
        ShadowLooper.idleMainLooper();
        assertEquals("共5天  暂未确定出行时间", ((TextView) activity.findViewById(R.id.time_text)).getText().toString());

        ((ViewGroup) activity.findViewById(R.id.package_flex)).getChildAt(0).performClick();
        activity.findViewById(R.id.submit_text).performClick();
        // Submit opens a confirmation dialog, and the dialog's own submit button sends the order,
        // which first asks for sign-in.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_text).performClick();
        // The order is saved only after signing in, so the wait ends once the backend has recorded
        // one saveorder request.
        signIn(activity, () -> TestBackend.server().records("/v3/tripapi/saveorder").size() == 1);
        JsonObject order = TestBackend.server().records("/v3/tripapi/saveorder").get(0).getAsJsonObject();
        // Place id 31, 5 days, package 8 and the signed-in phone number all reach the order body.
        assertEquals("31", order.get("destination").getAsString());
        assertEquals("5", order.get("day_num").getAsString());
        assertEquals("8", order.get("pricing_id").getAsString());
        assertEquals("13800138000", order.get("order_phone").getAsString());
    }

    @Test
    public void daysGivenByTheCallerAreShown() {
        TestBackend.server().put("/v3/triporder/pricing?designer_id=", PACKAGES);
        // Passing the places list and dayCount in place of a bean gives the same day summary
        // without the calendar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitRequirementActivity.class)
                .putExtra("selectedDestinations", (ArrayList<DestinationBean.DestinationItemBean>) kyoto().data).putExtra("dayCount", "5");
        SubmitRequirementActivity activity = Robolectric.buildActivity(SubmitRequirementActivity.class, intent).setup().get();
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.time_text) != null));
        assertEquals("共5天  暂未确定出行时间", ((TextView) activity.findViewById(R.id.time_text)).getText().toString());
    }

    @Test
    public void ruleTipOpensTheOfferRules() {
        // The rule text is read from preferences under key_first_order_free_rule, so it is stored
        // before the screen starts.
        PreferencesUtils.putString("key_first_order_free_rule", "首单免一天设计费");
        TestBackend.server().put("/v3/triporder/pricing?designer_id=", PACKAGES);
        SubmitRequirementActivity activity = Robolectric.buildActivity(SubmitRequirementActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.tip_icon) != null));
        activity.findViewById(R.id.tip_icon).performClick();
        RuleDetailActivity rule = next(activity, RuleDetailActivity.class);
        assertEquals("活动规则", ((TextView) rule.findViewById(R.id.rule_title_text)).getText().toString());
        assertEquals("首单免一天设计费", ((TextView) rule.findViewById(R.id.rule_content_text)).getText().toString());
        // Tapping the root layout closes the rule screen.
        rule.findViewById(R.id.root_layout).performClick();
        assertTrue(rule.isFinishing());
    }
}
