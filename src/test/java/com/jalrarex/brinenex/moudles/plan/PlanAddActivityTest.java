/*
 * These tests cover creating a plan. A destination catalog is loaded from
 * /destination_lists/all.json into a view pager. Clicking a country and then a city adds a
 * destination and reveals the result bar. Its next button starts PlanSettingActivity with the city
 * names as the title. Handing the settings result back makes PlanAddActivity finish with
 * EXTRA_HAS_NEW_PLAN, and the plan, its destinations and a change log entry are then found in
 * storage. Other tests check that recreation keeps the catalog and the pick, and that search lists
 * a hit that has no destinations. Each test destroys its controller, because the screen's event
 * handlers are static.
 */
package com.jalrarex.brinenex.moudles.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.model.service.PlanService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanAddActivityTest {

    /**
     * This builds the JSON for one catalog tab. The tab has level 1 and two groups. A 热门 group
     * lists the city by name only. A "<name>热门国家" group holds the country, which holds the city
     * marked hot with a single country/city destination. For example, list("国外", "法国", "巴黎") gives
     * a tab 国外 whose country 法国 contains 巴黎.
     */
    private static String list(String name, String country, String city) {
        return "{\"name\":\"" + name + "\",\"level\":1,\"items\":[{\"name\":\"热门\",\"items\":[{\"name\":\"" + city
                + "\"}]},{\"name\":\"" + name + "热门国家\",\"items\":[{\"name\":\"" + country + "\",\"items\":[{\"name\":\""
                + city + "\",\"hot\":1,\"destinations\":[{\"country\":\"" + country + "\",\"city\":\"" + city + "\"}]}]}]}]}";
    }

    @Test
    public void picksForeignAndDomesticDestinationsThenNamesDaysAndDateAndStoresPlan() {
        // The catalog has two tabs, foreign and then domestic, with one country and one city each.
        TestBackend.server().put("/destination_lists/all.json",
                "[" + list("国外", "法国", "巴黎") + "," + list("国内", "中国", "北京") + "]");
        ActivityController<PlanAddActivity> controller = Robolectric.buildActivity(PlanAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlanAddActivity.class)).setup();
        PlanAddActivity activity = controller.get();
        final View pager = activity.findViewById(R.id.plan_add_view_pager);
        // The catalog arrives asynchronously, so clickText is retried until 法国 is rendered and has
        // been clicked.
        assertTrue(TestBackend.waitFor(() -> PlanTestData.clickText(pager, "法国")));
        assertTrue(PlanTestData.clickText(pager, "巴黎"));
        assertTrue(PlanTestData.clickText(pager, "中国"));
        assertTrue(PlanTestData.clickText(pager, "北京"));
        // The result bar appears once at least one city has been picked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plan_add_result_layout).getVisibility());

        activity.findViewById(R.id.plan_add_result_next_layout).performClick();
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanSettingActivity.class.getName(), setting.getComponent().getClassName());
        // The cities are joined with a comma in the order they were picked.
        assertEquals("巴黎,北京", setting.getStringExtra(PlanSettingActivity.PLAN_ADD_TITLE));

        // The settings screen is built from the exact intent that PlanAddActivity started.
        PlanSettingActivity settingActivity = Robolectric.buildActivity(PlanSettingActivity.class, setting).setup().get();
        // no day count given: the day picker opens; its finish button sets the default 3 days
        ShadowDialog.getLatestDialog().findViewById(R.id.day_num_picker_finish).performClick();
        // The date picker is confirmed without changes, so the date is whatever it preselects;
        // that is why only its yyyy/MM/dd shape is checked below.
        settingActivity.findViewById(R.id.plan_activity_setting_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_finish).performClick();
        ((TextView) settingActivity.findViewById(R.id.plan_activity_setting_name)).setText("欧亚之行");
        settingActivity.findViewById(R.id.plan_activity_finish).performClick();
        assertTrue(settingActivity.isFinishing());
        Intent result = shadowOf(settingActivity).getResultIntent();
        // Finishing the settings screen has to set RESULT_OK together with a result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(settingActivity).getResultCode());

        // Robolectric does not pass results between separately built activities, so the settings
        // result is delivered to the picker by hand.
        shadowOf(activity).receiveResult(setting, Activity.RESULT_OK, result);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(PlanAddActivity.EXTRA_HAS_NEW_PLAN, false));
        // Exactly one plan has to exist after this flow.
        List<Plan> plans = new PlanService().getPlans(0);
        assertEquals(1, plans.size());
        Plan plan = plans.get(0);
        assertEquals("欧亚之行", plan.title);
        assertEquals(3, plan.duration);
        assertTrue(plan.departure_date.matches("\\d{4}/\\d{2}/\\d{2}"));
        List<PlanDestination> destinations = new PlanDestinationService().getPlanDestinationList(plan.id);
        assertEquals(2, destinations.size());
        // The destinations are stored in picking order, so 巴黎 comes before 北京.
        assertEquals("巴黎", destinations.get(0).name);
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        // The newest change log entry has to reference the new plan's uuid.
        assertEquals(plan.uuid, logs.get(logs.size() - 1).uniqueId);
        controller.destroy(); // its event handlers are static
    }

    @Test
    public void keepsTheCatalogAndThePickedCityAfterRecreation() {
        TestBackend.server().put("/destination_lists/all.json",
                "[" + list("国外", "法国", "巴黎") + "," + list("国内", "中国", "北京") + "]");
        ActivityController<PlanAddActivity> controller = Robolectric.buildActivity(PlanAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlanAddActivity.class)).setup();
        final View pager = controller.get().findViewById(R.id.plan_add_view_pager);
        assertTrue(TestBackend.waitFor(() -> PlanTestData.clickText(pager, "法国")));
        assertTrue(PlanTestData.clickText(pager, "巴黎"));

        // After recreation the catalog is rendered again (polled, since it may still be loading)
        // and 巴黎 must still be in the result bar.
        PlanAddActivity activity = controller.recreate().get();
        final View restored = activity.findViewById(R.id.plan_add_view_pager);
        assertTrue(TestBackend.waitFor(() -> PlanTestData.shows(restored, "法国")));
        assertTrue(PlanTestData.shows(activity.findViewById(R.id.plan_add_result_show), "巴黎"));
        controller.destroy(); // its event handlers are static
    }

    @Test
    public void searchListsAHitThatHasNoDestinations() {
        // The search response has the hits.hits[]._source shape; its only hit has a name and no
        // destinations.
        TestBackend.server().put("/destination_lists/search?keyword=欧洲", "{\"hits\":{\"hits\":[{\"_source\":{\"name\":\"欧洲\"}}]}}");
        ActivityController<PlanAddActivity> controller = Robolectric.buildActivity(PlanAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlanAddActivity.class)).setup();
        PlanAddActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_search);
        ((EditText) activity.getWindow().getDecorView().findViewById(R.id.search_title_text)).setText("欧洲");
        ListView results = activity.findViewById(R.id.plan_add_search_result_listview);
        // The adapter count includes footer views, so they are subtracted to leave exactly one
        // real result row.
        assertTrue(TestBackend.waitFor(() -> results.getCount() - results.getFooterViewsCount() == 1));
        controller.destroy(); // its event handlers are static
    }
}
