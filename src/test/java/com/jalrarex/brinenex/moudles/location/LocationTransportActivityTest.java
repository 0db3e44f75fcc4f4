/*
 * Tests the transport screens of a plan: a train's detail screen, its reminder dialog, and the
 * edit screen that adds or changes a train or a flight. Each test builds a plan with PlanTestData
 * and loads it into BrinenexApplication.mPlanCache. It then opens screens with intents shaped the
 * way the app's own callers shape them. Canned flight and train lookups are put on TestBackend
 * before the screen that asks for them is built. Saved state is read back from the database
 * through DBHelper after the screen is left with the up button, which is when the tests expect it
 * to have been written.
 */
package com.jalrarex.brinenex.moudles.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.model.util.LocationUtil;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationTransportActivityTest {

    /**
     * Returns the first location of the plan whose node_type matches, or null if there is none.
     * The result follows queryForAll's order. Each call queries afresh, so it sees writes made by
     * the screens under test.
     */
    private static Location stored(Plan plan, int nodeType) {
        for (Location l : new DBHelper<Location>().queryForAll(Location.class, "plan_id", plan.id)) {
            if (l.node_type == nodeType) return l;
        }
        return null;
    }

    /** The train of a plan, opened as PlanDetailAdapter opens it. */
    private static LocationTransportDetailActivity openTrain(Plan plan) {
        // The extra carries the plan-detail item converted from the stored row, not the Location
        // itself, matching what the detail screen reads from TRANSPORT_ENTITY.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LocationTransportDetailActivity.class)
                .putExtra(LocationTransportDetailActivity.TRANSPORT_ENTITY,
                        LocationUtil.toPlanDetailItem(stored(plan, LocationNodeType.TRANSPORT.value())));
        return Robolectric.buildActivity(LocationTransportDetailActivity.class, open).setup().get();
    }

    /** A plan's train with its reminder at alarmTime, opened as PlanDetailAdapter opens it. */
    private static LocationTransportDetailActivity openTrainRemindedAt(String alarmTime) {
        Plan plan = PlanTestData.plan(new String[]{"train:G1"});
        Location train = stored(plan, LocationNodeType.TRANSPORT.value());
        // The alarm time is written to the row before the cache is loaded and the screen is built,
        // the same order the clearing test below uses.
        train.alarm_time = alarmTime;
        new DBHelper<Location>().update(train);
        BrinenexApplication.mPlanCache.init(plan);
        return openTrain(plan);
    }

    /**
     * Clicks a view inside a dialog, then idles the main looper so that work posted by the click
     * has run before the caller asserts.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsATrainAndItsReminderOpensIt() throws Exception {
        // The "train:G1" entry makes PlanTestData create a transport node; its stops 东京 and 京都 are
        // checked below.
        Plan plan = PlanTestData.plan(new String[]{"train:G1"});
        BrinenexApplication.mPlanCache.init(plan);
        LocationTransportDetailActivity activity = openTrain(plan);
        assertEquals("G1", ((TextView) activity.findViewById(R.id.transport_number)).getText().toString());
        assertEquals("东京", ((TextView) activity.findViewById(R.id.transport_from_stop)).getText().toString());
        assertEquals("京都", ((TextView) activity.findViewById(R.id.transport_to_stop)).getText().toString());

        activity.findViewById(R.id.transport_remind).performClick();
        ((NumberPicker) activity.findViewById(R.id.location_detail_memo_dialog_dayPicker)).setValueAndNotify(11); // tomorrow
        activity.findViewById(R.id.location_detail_memo_dialog_remind_save).performClick();
        // The alarm text is captured as the screen shows it rather than computed, because it
        // depends on the current time; it must then equal the saved alarm_time.
        String alarm = ((TextView) activity.findViewById(R.id.transport_alarm_text)).getText().toString();
        ((EditText) activity.findViewById(R.id.transport_note)).setText("记得取票");
        shadowOf(activity).clickMenuItem(android.R.id.home); // up: back to the plan

        // The row is read again by id after leaving, because the note and the alarm are only
        // expected in the database once the screen is left.
        Location saved = new DBHelper<Location>().query(Location.class, stored(plan, LocationNodeType.TRANSPORT.value()).id);
        assertEquals(alarm, saved.alarm_time);
        assertEquals("记得取票", ((LocationTransport) LocationUtil.toPlanDetailItem(saved)).note);
        Application app = RuntimeEnvironment.getApplication();
        // The reminder is fired with the app in front through LocationDetailMemoActivityTest's
        // helpers. The notification it yields must open this detail screen with the same train.
        LocationDetailMemoActivityTest.appInFront(app);
        Notification shown = LocationDetailMemoActivityTest.ring(app, saved.id);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LocationTransportDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("G1", ((LocationTransport) open.getParcelableExtra(LocationTransportDetailActivity.TRANSPORT_ENTITY)).transportNumber);
    }

    @Test
    public void addsAFlightFoundByNumberAndDateToADay() {
        // The second, empty day array gives the plan a second day, so the day dialog can offer
        // "DAY 2".
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"}, new String[]{});
        BrinenexApplication.mPlanCache.init(plan);
        // The lookup URL has the number in upper case, although the field is typed "mu523". Its
        // date is the plan's first day, which is what the date dialog confirms.
        TestBackend.server().put("/v3/common/airLineInfo?flightDate=2024-05-01&flightNo=MU523", "{\"code\":1,\"data\":{\"flightNo\":\"MU523\","
                + "\"AirLine\":\"东方航空\",\"depCity\":\"上海\",\"depPort\":\"浦东T1\",\"depScheduled\":\"2024.05.02 09:00\","
                + "\"arrCity\":\"东京\",\"arrPort\":\"成田T2\",\"arrScheduled\":\"2024.05.02 13:00\"}}");
        LocationTransportEditActivity activity = Robolectric.buildActivity(LocationTransportEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationTransportEditActivity.class).putExtra("plan_id", plan.id)).setup().get();

        ((EditText) activity.findViewById(R.id.transport_way_text)).setText("mu523");
        activity.findViewById(R.id.transport_depature_date_text).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.date_picker_finish); // the plan's first day
        // Adding looks the flight up first. Only once that answer arrives does the
        // LocationPointDialog appear to ask for the day, which is why the next step waits for it.
        activity.findViewById(R.id.transport_add_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LocationPointDialog));
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "DAY 2"));

        Location flight = stored(plan, LocationNodeType.TRANSPORT.value());
        // Choosing "DAY 2" stores whichday 1, because days are counted from zero here.
        assertEquals(1, flight.whichday);
        LocationTransport added = (LocationTransport) LocationUtil.toPlanDetailItem(flight);
        // The title joins the airline and the flight number with two spaces, and toTime is the
        // arrScheduled text exactly as sent.
        assertEquals("东方航空  MU523", added.getTitle());
        assertEquals("2024.05.02 13:00", added.toTime);
    }

    @Test
    public void editsATrainWithStationsOfItsRoute() {
        Plan plan = PlanTestData.plan(new String[]{"train:G1"});
        BrinenexApplication.mPlanCache.init(plan);
        // A route of three stops for G1, which the edit screen fetches on opening and uses to fill
        // its station fields.
        TestBackend.server().put("/transports/search_train.json?train_no=G1", "{\"status\":\"ok\",\"data\":{\"stops\":["
                + "{\"station\":\"东京\",\"departure_time\":\"08:00\",\"day\":1},{\"station\":\"名古屋\",\"arrival_time\":\"09:35\",\"departure_time\":\"09:37\",\"day\":1},"
                + "{\"station\":\"新大阪\",\"arrival_time\":\"10:30\",\"day\":1}]}}");
        LocationTransportDetailActivity detail = openTrain(plan);
        shadowOf(detail).clickMenuItem(R.id.more_menu);
        // The more menu opens a dialog whose "编辑" item starts the edit screen for a result; that
        // intent is kept so the result can be handed back.
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑"));
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        LocationTransportEditActivity activity = Robolectric.buildActivity(LocationTransportEditActivity.class, edit.intent).setup().get();

        EditText boarding = activity.findViewById(R.id.transport_arrival_station0_text);
        EditText arrival = activity.findViewById(R.id.transport_arrival_station_text);
        // The arrival field changes from the stored 京都 to the route's last stop, 新大阪, once the
        // route answer is applied, so the test waits for that value.
        assertTrue(TestBackend.waitFor(() -> "新大阪".equals(arrival.getText().toString())));
        assertEquals("东京", boarding.getText().toString());
        arrival.performClick();
        click(ShadowDialog.getLatestDialog(), R.id.location_picker_finish); // the first stop after 东京
        assertEquals("名古屋", arrival.getText().toString());
        activity.findViewById(R.id.transport_depature_date_text).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.date_picker_finish);
        activity.findViewById(R.id.transport_add_layout).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("名古屋", ((TextView) detail.findViewById(R.id.transport_to_stop)).getText().toString());
        // The shown time, 09:35, is 名古屋's arrival time, not its 09:37 departure.
        assertEquals("09:35", ((TextView) detail.findViewById(R.id.transport_to_time)).getText().toString());
        // The new destination reaches the database only after leaving, which is why the saved item
        // is read after the up button.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        LocationTransport saved = (LocationTransport) LocationUtil.toPlanDetailItem(stored(plan, LocationNodeType.TRANSPORT.value()));
        assertEquals("名古屋", saved.toStop);
    }

    @Test
    public void editingATrainWhoseRouteIsNotFoundShowsItsOwnStations() {
        // No route is registered for G1 here, so the lookup finds nothing. The arrival field then
        // shows the hint "无结果", and both fields keep the train's own stations.
        Plan plan = PlanTestData.plan(new String[]{"train:G1"});
        BrinenexApplication.mPlanCache.init(plan);
        LocationTransportDetailActivity detail = openTrain(plan);
        shadowOf(detail).clickMenuItem(R.id.more_menu);
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑"));
        LocationTransportEditActivity activity = Robolectric.buildActivity(LocationTransportEditActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();

        EditText boarding = activity.findViewById(R.id.transport_arrival_station0_text);
        EditText arrival = activity.findViewById(R.id.transport_arrival_station_text);
        assertTrue(TestBackend.waitFor(() -> "无结果".contentEquals(arrival.getHint())));
        assertEquals("东京", boarding.getText().toString());
        assertEquals("京都", arrival.getText().toString());
    }

    @Test
    public void aReminderAfter2355RollsOverToMidnightOfTheNextDay() {
        // A saved time of 23:58, saved again unchanged, comes out as 00:00 of the next day.
        LocationTransportDetailActivity activity = openTrainRemindedAt("2099/05/01 23:58");

        activity.findViewById(R.id.transport_remind).performClick();
        activity.findViewById(R.id.location_detail_memo_dialog_remind_save).performClick();

        assertEquals("2099/05/02 00:00", ((TextView) activity.findViewById(R.id.transport_alarm_text)).getText().toString());
    }

    @Test
    public void aReopenedReminderStartsAtTheSavedTime() {
        LocationTransportDetailActivity activity = openTrainRemindedAt("2099/05/01 07:00");

        activity.findViewById(R.id.transport_remind).performClick();
        ((NumberPicker) activity.findViewById(R.id.location_detail_memo_dialog_dayPicker)).setValueAndNotify(11);
        activity.findViewById(R.id.location_detail_memo_dialog_remind_save).performClick();
        activity.findViewById(R.id.transport_remind).performClick();
        activity.findViewById(R.id.location_detail_memo_dialog_remind_save).performClick();

        assertEquals("2099/05/02 07:00", ((TextView) activity.findViewById(R.id.transport_alarm_text)).getText().toString());
    }

    @Test
    public void aClearedReminderStaysClearedAfterLeaving() {
        Plan plan = PlanTestData.plan(new String[]{"train:G1"});
        Location train = stored(plan, LocationNodeType.TRANSPORT.value());
        train.alarm_time = "2099/05/01 07:00";
        new DBHelper<Location>().update(train);
        BrinenexApplication.mPlanCache.init(plan);
        LocationTransportDetailActivity activity = openTrain(plan);

        activity.findViewById(R.id.transport_remind).performClick();
        // Deleting asks for confirmation: the looper is idled so that the confirm dialog exists,
        // and then its "删除" entry is tapped.
        activity.findViewById(R.id.location_detail_memo_dialog_remind_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        shadowOf(activity).clickMenuItem(android.R.id.home);

        // After leaving, the cleared reminder is stored as a null alarm_time.
        assertEquals(null, new DBHelper<Location>().query(Location.class, train.id).alarm_time);
    }
}
