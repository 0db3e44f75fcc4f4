/*
 * Robolectric tests for the memo editor of a plan entry and its reminder. A plan built by
 * PlanTestData is put into the plan cache, and the memo row is found by its detail text. Reminder
 * tests open the time picker and save, then check three things: the shown time, the alarm_time
 * stored on leaving and the alarm scheduled with AlarmManager. Other tests cover the notification
 * fired by that alarm, deleting the memo, recreation, and text and image content. The helpers
 * appInFront and ring make the app look foreground and fire the next alarm.
 */
package com.jalrarex.brinenex.moudles.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.TextImageScrollView;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.util.LocationUtil;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.io.File;
import java.util.Collections;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationDetailMemoActivityTest {

    /** The app is in front: the alarm's notification opens the item itself. */
    static void appInFront(Application app) {
        // Placing LocationDetailActivity on top of the only running task makes the app look
        // foreground to code that asks ActivityManager.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LocationDetailActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Rings the next alarm and returns the notification it posted. */
    static Notification ring(Application app, int id) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sends the PendingIntent of the next scheduled alarm, then idles the main looper so the
        // receiver's work runs.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up by the id the caller passes, which the tests set to the
        // memo's row id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void setsAReminderWhoseNotificationOpensTheMemo() throws Exception {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺", "memo:带护照"});
        // A departure far ahead keeps the reminder in the future.
        plan.departure_date = "2099/05/01";
        BrinenexApplication.mPlanCache.init(plan);
        // The memo row is found by its detail text, the part after memo: in the plan data.
        Location stored = new DBHelper<Location>().query(Location.class, "detail", "带护照");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LocationDetailMemoActivity.class)
                .putExtra(LocationDetailMemoActivity.LOCATION_MEMO, LocationUtil.toPlanDetailItem(stored));
        LocationDetailMemoActivity activity = Robolectric.buildActivity(LocationDetailMemoActivity.class, open).setup().get();

        activity.findViewById(R.id.location_detail_memo_dialog_remind_time_layout).performClick();
        // Saving without touching the picker keeps the picker's starting value.
        activity.findViewById(R.id.location_detail_memo_dialog_remind_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen shows the two-digit year 99, while the stored value below uses 2099.
        assertTrue(((TextView) activity.findViewById(R.id.location_detail_memo_dialog_remind_time)).getText().toString().startsWith("99.05.01 "));
        // Leaving the editor is what stores alarm_time in the row.
        activity.onBackPressed();

        String alarm = new DBHelper<Location>().query(Location.class, stored.id).alarm_time;
        assertTrue(alarm, alarm.startsWith("2099/05/01 "));
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm triggers at the stored time, parsed with the same yyyy/MM/dd HH:mm pattern.
        assertEquals(Utils.getDate(alarm, "yyyy/MM/dd HH:mm").getTime(), alarms.peekNextScheduledAlarm().triggerAtTime);

        appInFront(app);
        // The notification id is the memo's row id.
        Notification shown = ring(app, stored.id);
        assertEquals("带护照", shadowOf(shown).getContentText().toString());
        Intent memo = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LocationDetailMemoActivity.class.getName(), memo.getComponent().getClassName());
        // The notification's intent reopens the memo editor with the same memo.
        assertEquals("带护照", ((LocationMemo) memo.getParcelableExtra(LocationDetailMemoActivity.LOCATION_MEMO)).detail);
    }

    @Test
    public void aReminderAfter2355RollsOverToMidnightOfTheNextDay() {
        // A saved time of 23:58 on 05/01 is past 23:55, so the picker starts at 00:00 on 05/02 and
        // saving shows 99.05.02 00:00.
        LocationDetailMemoActivity activity = openMemo("2099/05/01 23:58").get();

        activity.findViewById(R.id.location_detail_memo_dialog_remind_time_layout).performClick();
        activity.findViewById(R.id.location_detail_memo_dialog_remind_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("99.05.02 00:00", ((TextView) activity.findViewById(R.id.location_detail_memo_dialog_remind_time)).getText().toString());
    }

    @Test
    public void aReopenedReminderStartsAtTheSavedTime() {
        LocationDetailMemoActivity activity = openMemo("2099/05/01 07:00").get();

        activity.findViewById(R.id.location_detail_memo_dialog_remind_time_layout).performClick();
        ((NumberPicker) activity.findViewById(R.id.location_detail_memo_dialog_dayPicker)).setValueAndNotify(11);
        activity.findViewById(R.id.location_detail_memo_dialog_remind_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second pass saves unchanged, so the time shown must stay what the first pass saved.
        setReminder(activity);

        assertEquals("99.05.02 07:00", ((TextView) activity.findViewById(R.id.location_detail_memo_dialog_remind_time)).getText().toString());
    }

    /** The memo 带护照 of a plan leaving on 2099/05/01, opened as the plan's day list opens it. */
    private static ActivityController<LocationDetailMemoActivity> openMemo() {
        // Opens the memo without a preset reminder time.
        return openMemo(null);
    }

    /** The memo, with its reminder at alarmTime unless that is null. */
    private static ActivityController<LocationDetailMemoActivity> openMemo(String alarmTime) {
        Plan plan = PlanTestData.plan(new String[]{"浅草寺", "memo:带护照"});
        plan.departure_date = "2099/05/01";
        BrinenexApplication.mPlanCache.init(plan);
        Location stored = new DBHelper<Location>().query(Location.class, "detail", "带护照");
        // The time is set only on the object put into the intent, and the database row is not
        // updated.
        if (alarmTime != null) stored.alarm_time = alarmTime;
        // The controller is returned so a test can recreate the activity.
        return Robolectric.buildActivity(LocationDetailMemoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LocationDetailMemoActivity.class).putExtra(LocationDetailMemoActivity.LOCATION_MEMO, LocationUtil.toPlanDetailItem(stored))).setup();
    }

    /**
     * Opens the time picker and saves its starting value, then idles so the result is shown.
     */
    private static void setReminder(LocationDetailMemoActivity activity) {
        activity.findViewById(R.id.location_detail_memo_dialog_remind_time_layout).performClick();
        activity.findViewById(R.id.location_detail_memo_dialog_remind_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMemoDeletedAfterSettingAReminderLeavesNoAlarm() {
        LocationDetailMemoActivity activity = openMemo().get();
        setReminder(activity);
        shadowOf(activity).clickMenuItem(R.id.more_menu);
        shadowOf(Looper.getMainLooper()).idle();
        // The 删除 entry of the more menu removes the memo and finishes the editor.
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));

        assertTrue(activity.isFinishing());
        assertNull(new DBHelper<Location>().query(Location.class, "detail", "带护照"));
        Application app = RuntimeEnvironment.getApplication();
        // The reminder set before the delete must leave no scheduled alarm behind.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aReminderSetBeforeARotationIsStoredOnLeaving() {
        ActivityController<LocationDetailMemoActivity> controller = openMemo();
        setReminder(controller.get());
        // The reminder is set on the first instance and leaving happens on the recreated one, so
        // the pending time must survive recreation.
        controller.recreate().get().onBackPressed();

        String alarm = new DBHelper<Location>().query(Location.class, "detail", "带护照").alarm_time;
        assertTrue(alarm, alarm != null && alarm.startsWith("2099/05/01 "));
    }

    @Test
    public void deletingAnImageBetweenTwoTextsKeepsTheirOrder() {
        // The memo's content is a text, an image tag and a second text.
        PlanTestData.plan(new String[]{"浅草寺", "memo:先买票<img>ticket.jpg</img>再进门"});
        Location stored = new DBHelper<Location>().query(Location.class, "detail", "先买票<img>ticket.jpg</img>再进门");
        LocationDetailMemoActivity activity = Robolectric.buildActivity(LocationDetailMemoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LocationDetailMemoActivity.class).putExtra(LocationDetailMemoActivity.LOCATION_MEMO, LocationUtil.toPlanDetailItem(stored))).setup().get();

        // from the text before the image to the start of the one after it, backspace, confirm
        ViewGroup fields = activity.findViewById(R.id.text_image_view_container);
        // The children are text, image, text, so index 2 is the text after the image.
        fields.getChildAt(0).requestFocus();
        EditText after = (EditText) fields.getChildAt(2);
        after.requestFocus();
        after.setSelection(0);
        // Backspace at position 0 of the second text asks to delete the image before it, and the
        // dialog confirms it.
        after.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();
        activity.onBackPressed();

        // With the image gone, the two texts are stored joined with nothing between them.
        assertEquals("先买票再进门", new DBHelper<Location>().query(Location.class, stored.id).detail);
    }

    @Test
    public void contentSetAgainKeepsItsImagesOnSave() throws Exception {
        PlanTestData.plan(new String[]{"浅草寺", "memo:先买票<img>ticket.jpg</img>再进门"});
        Location stored = new DBHelper<Location>().query(Location.class, "detail", "先买票<img>ticket.jpg</img>再进门");
        LocationDetailMemoActivity activity = Robolectric.buildActivity(LocationDetailMemoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LocationDetailMemoActivity.class).putExtra(LocationDetailMemoActivity.LOCATION_MEMO, LocationUtil.toPlanDetailItem(stored))).setup().get();
        File ticket = new File(ImageUtil.ForUser.getUserImageDirectory() + "ticket.jpg");
        File other = new File(ImageUtil.ForUser.getUserImageDirectory() + "other.jpg");
        // Both files must exist in the user image directory: ticket.jpg is in the memo and
        // other.jpg is not.
        assertTrue(ticket.createNewFile() && other.createNewFile());

        TextImageScrollView content = activity.findViewById(R.id.location_detail_memo_textimagescrollview);
        // Setting the content to what it already holds must not make the save treat ticket.jpg as
        // removed.
        content.setContent(content.getContent());
        activity.onBackPressed();
        // deleted after whatever the save asked to delete
        ImageUploader.getInstance().deleteUserImage("other.jpg");
        // Once other.jpg is gone, the deletions the save asked for have run before it.
        assertTrue(TestBackend.waitFor(() -> !other.exists()));

        // The image still in the content must not have been deleted by the save.
        assertTrue(ticket.exists());
    }
}
