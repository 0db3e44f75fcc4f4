/*
 * Checks the formatting and validation rules the place screens rely on. LocationNearListAdapter
 * writes distances, and LocationTransport splits and joins date and clock text and derives the day
 * span and stop time. LocationUtil turns a stored transport detail JSON into a type and title.
 * AlarmTimeTask and the memo screen refuse past or unparsable reminder times and clear a deleted
 * one. Most checks call the classes directly; the transport and memo tests also start their
 * screens to read the results from views.
 */
package com.jalrarex.brinenex.moudles.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.enumType.TransportType;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.model.util.LocationUtil;
import com.jalrarex.brinenex.moudles.location.adapter.LocationNearListAdapter;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;
import com.jalrarex.brinenex.task.AlarmTimeTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Distance and time formatting, transport types and reminder times that the place screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    @Test
    public void nearbyDistancesShowInMetresUpTo2kmThenWholeKilometres() {
        List<LocationVO> near = new ArrayList<>();
        // The values hit each branch: just under 2000, just under 3000, exactly 10000, just over
        // 10000, and zero.
        for (double distance : new double[]{1999.9, 2999, 10000, 10000.5, 0}) {
            LocationVO vo = new LocationVO();
            vo.location = new Location();
            vo.location.city = "东京";
            vo.location.country = "日本";
            vo.distance = distance;
            near.add(vo);
        }
        LocationNearListAdapter adapter = new LocationNearListAdapter(near);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < near.size(); i++) {
            // Each row gets a fresh holder, so one binding cannot leave text in another.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, i);
            shown.add(((TextView) row.itemView.findViewById(R.id.location_near_list_item_country_city)).getText().toString());
        }
        // 1999.9 is cut to 1999m, 2999 to 2km, and 10000 shows 10km, while 10000.5 shows >10km. A
        // zero distance drops the distance and its separator altogether.
        assertEquals("[东京 日本 ,  1999m, 东京 日本 ,  2km, 东京 日本 ,  10km, 东京 日本 ,  >10km, 东京 日本]", shown.toString());
    }

    @Test
    public void transportTimesKeepTheirDateAndClockHalves() {
        LocationTransport train = new LocationTransport();
        // An unset transport returns dash placeholders for both the date and the clock half.
        assertEquals("---- -- --", train.getFromDate());
        train.setFromDate("2024.05.01");
        assertEquals("-- --", train.getFromTime());
        // Setting the clock keeps the date set before and joins the two with one space.
        train.setFromTime("22:10");
        assertEquals("2024.05.01 22:10", train.fromTime);
        train.toTime = train.fromTime; // an overnight train, as the edit screen saves it
        train.setToTime("07:05");
        // Moves the date one day forward and keeps the clock, so the arrival is 07:05 on the next
        // day and the day span is 1.
        train.toTimeAddDay(1);
        assertEquals("2024.05.02 07:05", train.toTime);
        assertEquals(1, train.getDaySpan());
        // The stop time is the gap between the two stamps: 22:10 to 00:40 the next day is 150
        // minutes, shown as hours and minutes. A gap under an hour shows minutes only.
        train.setStopTime("2024.05.01 22:10", "2024.05.02 00:40");
        assertEquals("2小时30分钟", train.getStopTime());
        train.setStopTime("2024.05.01 22:10", "2024.05.01 22:55");
        assertEquals("45分钟", train.getStopTime());
    }

    @Test
    public void transportTypesDecideTitleAndLayout() {
        Location stored = new Location();
        // Type 1 is read as a flight with one stopover node.
        stored.detail = "{\"transport_type\":1,\"transport_number\":\"MU523\",\"company\":\"东方航空\",\"departure_city\":\"上海\","
                + "\"arrival_city\":\"东京\",\"departure_time\":\"2024.05.01 09:00\",\"arrival_time\":\"2024.05.01 15:00\","
                + "\"station_nodes\":[{\"city\":\"首尔\",\"station\":\"仁川\",\"arrival_time\":\"2024.05.01 11:00\",\"departure_time\":\"2024.05.01 12:30\"}]}";
        LocationTransport flight = LocationUtil.toLocationTransport(stored);
        assertEquals(TransportType.FLIGHT, flight.transportType);
        // A flight's title is the company and number joined by two spaces; the type 2 title below
        // is the number alone.
        assertEquals("东方航空  MU523", flight.getTitle());
        stored.detail = "{\"transport_type\":2,\"transport_number\":\"G1\",\"company\":\"JR\"}";
        assertEquals("G1", LocationUtil.toLocationTransport(stored).getTitle());
        stored.detail = "{\"transport_type\":7,\"transport_number\":\"渡轮\"}";
        // Type 7 comes back as BUS.
        assertEquals(TransportType.BUS, LocationUtil.toLocationTransport(stored).transportType);

        // a flight with a stopover is shown leg by leg, the first leg with its stay
        LocationTransportDetailActivity activity = Robolectric.buildActivity(LocationTransportDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationTransportDetailActivity.class)
                        .putExtra(LocationTransportDetailActivity.TRANSPORT_ENTITY, flight)).setup().get();
        ListView legs = activity.findViewById(R.id.location_flight);
        assertTrue(legs.isShown());
        ListAdapter adapter = legs.getAdapter();
        // The one stopover splits the flight into two legs.
        assertEquals(2, adapter.getCount());
        TextView stay = adapter.getView(0, null, legs).findViewById(R.id.station_bottom_to_time);
        // The first leg shows the stopover's stay, from 11:00 to 12:30.
        assertEquals("停留约1小时30分钟", stay.getText().toString());
        // The last leg has no stay to show.
        assertFalse(adapter.getView(1, null, legs).findViewById(R.id.station_bottom_to_time).isShown());
    }

    @Test
    public void aReminderInThePastIsRefusedAndADeletedOneIsCancelled() throws Exception {
        Plan plan = PlanTestData.plan(new String[]{"memo:带护照"}); // leaves on 2024/05/01
        BrinenexApplication.mPlanCache.init(plan);
        Location stored = new DBHelper<Location>().query(Location.class, "plan_id", plan.id);
        LocationMemo memo = (LocationMemo) LocationUtil.toPlanDetailItem(stored);
        Context app = RuntimeEnvironment.getApplication();
        // 08:00 on the plan's first day is refused as past, and text that is not a time is refused
        // too. Neither schedules an alarm.
        assertFalse(AlarmTimeTask.setAlarm(app, memo, "2024/05/01 08:00"));
        assertFalse(AlarmTimeTask.setAlarm(app, memo, "明天八点"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        LocationDetailMemoActivity activity = Robolectric.buildActivity(LocationDetailMemoActivity.class,
                new Intent(app, LocationDetailMemoActivity.class).putExtra(LocationDetailMemoActivity.LOCATION_MEMO, memo)).setup().get();
        activity.findViewById(R.id.location_detail_memo_dialog_remind_time_layout).performClick();
        activity.findViewById(R.id.location_detail_memo_dialog_remind_save).performClick(); // the plan's first day, 08:00
        assertEquals("提醒不能设置为过去时间哦", ShadowToast.getTextOfLatestToast());
        // The refused time is not shown.
        assertEquals("", ((TextView) activity.findViewById(R.id.location_detail_memo_dialog_remind_time)).getText().toString());

        memo.alarmTime = "2099/05/01 08:00";
        // A time far ahead is accepted and then stored, so the reopened screen starts with it.
        assertTrue(AlarmTimeTask.setAlarm(app, memo, memo.alarmTime));
        new DBHelper<Location>().update(LocationUtil.toLocation(memo));
        activity = Robolectric.buildActivity(LocationDetailMemoActivity.class,
                new Intent(app, LocationDetailMemoActivity.class).putExtra(LocationDetailMemoActivity.LOCATION_MEMO, memo)).setup().get();
        // The stored slash-separated time is shown with a two-digit year and dots.
        assertEquals("99.05.01 08:00", ((TextView) activity.findViewById(R.id.location_detail_memo_dialog_remind_time)).getText().toString());
        activity.findViewById(R.id.location_detail_memo_dialog_remind_time_layout).performClick();
        activity.findViewById(R.id.location_detail_memo_dialog_remind_delete).performClick();
        // Deleting asks for confirmation, and idling runs whatever the confirm button posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        // Checked after leaving with back: the stored alarm_time is null and no alarm remains
        // scheduled.
        assertNull(new DBHelper<Location>().query(Location.class, stored.id).alarm_time);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
