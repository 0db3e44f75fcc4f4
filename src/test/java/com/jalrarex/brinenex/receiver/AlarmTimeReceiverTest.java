/*
 * Checks memo alarms end to end: stored memos, the alarms scheduled for them after a boot
 * broadcast, and the notification that a ringing alarm posts. The first test stores a plan and
 * three memos; the boot broadcast must schedule only the memo of node type 1 whose time is still
 * ahead. Firing that alarm posts a notification whose content intent leads to WelcomeActivity
 * carrying the plan. The second test fakes a backgrounded app through ActivityManager's task and
 * process lists and calls the receiver directly. In that state the notification must still open
 * WelcomeActivity.
 */
package com.jalrarex.brinenex.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.welcome.WelcomeActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTimeReceiverTest {

    /**
     * Builds a memo with uuid "memo-" plus its id, stores it through DBHelper and returns it; the
     * receiver finds memos by that uuid.
     */
    private static Location memo(int id, int planId, int nodeType, String alarmTime) {
        Location memo = new Location();
        memo.id = id;
        memo.uuid = "memo-" + id;
        memo.plan_id = planId;
        memo.node_type = nodeType;
        memo.detail = "记得带护照";
        memo.alarm_time = alarmTime;
        new DBHelper<Location>().create(memo);
        return memo;
    }

    @Test
    public void rebootReschedulesThePlanAlarmWhoseNotificationOpensTheApp() throws Exception {
        Plan plan = new Plan();
        plan.id = 3;
        plan.title = "东京五日";
        new DBHelper<Plan>().create(plan);
        // Minute precision: the expected trigger time is parsed back from the same string, so the
        // seconds dropped here are dropped on both sides.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
        String inAnHour = format.format(new Date(System.currentTimeMillis() + 3600 * 1000));
        // Of the three memos only 21 can ring: 22 has node type 0 and 23's time is in the past.
        memo(21, 3, 1, inAnHour);
        memo(22, 3, 0, inAnHour); // a plain place never rings
        memo(23, 3, 1, "2001/01/01 08:00"); // past

        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast is limited to the app's own package; idling the main looper delivers
        // it before the alarms are read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm, the one for memo 21.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm wakes the device at the memo's time, which is an hour ahead.
        assertEquals(format.parse(inAnHour).getTime(), alarm.triggerAtTime);

        // Sending the alarm's PendingIntent runs the receiver, which posts a notification under
        // the memo's id, 21.
        alarm.operation.send(); // the time has come
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(21);
        assertEquals("记得带护照", shadowOf(shown).getContentText().toString());
        // The content intent may hold a stack of intents; the last one is the screen that opens on
        // top.
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        // The plan reaches WelcomeActivity as a parcelable extra, read back here by its title.
        assertEquals("东京五日", ((Plan) open.getParcelableExtra("plan_entity")).title);
    }

    /** Home pressed: the app's task waits in the background; the alarm's notification opens the app as from cold. */
    @Test
    public void alarmWhileTheAppWaitsInTheBackgroundOpensTheApp() {
        Plan plan = new Plan();
        plan.id = 4;
        plan.title = "大阪三日";
        new DBHelper<Plan>().create(plan);
        memo(31, 4, 1, "2099/01/01 08:00");
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A task whose top activity is HomeActivity and a process marked IMPORTANCE_CACHED stand
        // for an app sent to the background with Home.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));

        // Calls onReceive directly with the memo's uuid and detail, so the 2099 alarm time never
        // has to pass.
        new AlarmTimeReceiver().onReceive(app, new Intent()
                .putExtra(AlarmTimeReceiver.LOCATION_UUID, "memo-31").putExtra(AlarmTimeReceiver.LOCATION_DETAIL, "记得带护照"));
        // The notification is posted under the memo's id, 31.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(31);
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(WelcomeActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
    }
}
