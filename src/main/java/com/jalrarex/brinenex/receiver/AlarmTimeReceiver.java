/*
 * Turns an alarm broadcast for a stored location into a user alert. onReceive needs both a
 * location UUID and a detail text; sendNotification then loads the location and its plan from the
 * database and stops if either is missing. In the foreground, a memo or transport location gets a
 * notification that opens its detail screen plus an overlay dialog repeating the text; in the
 * background the notification opens the welcome screen with the plan and location attached. It
 * then posts a vibrating, sounding notification keyed by the location id and briefly wakes the
 * screen.
 */
package com.jalrarex.brinenex.receiver;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.model.util.LocationUtil;
import com.jalrarex.brinenex.moudles.location.LocationDetailMemoActivity;
import com.jalrarex.brinenex.moudles.location.LocationTransportDetailActivity;
import com.jalrarex.brinenex.moudles.welcome.WelcomeActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;

public class AlarmTimeReceiver extends BroadcastReceiver {

    public static final String LOCATION_UUID = "location_uuid";
    public static final String LOCATION_DETAIL = "location_detail";

    private static final int VIBRATE_MILLISECONDS = 300;

    private CommonDialog mAlarmTimeDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.d("alarm_recieve_time", "alarm_recieve_time");
        String locationUUID = intent.getStringExtra(LOCATION_UUID);
        String detail = intent.getStringExtra(LOCATION_DETAIL);
        Logger.d("alarm_recieve_time", "locUUID: " + locationUUID + ", ");
        // Both extras must be non-empty; the detail text becomes the notification body and ticker,
        // so an alarm with no text is dropped.
        if (StrUtils.isEmpty(locationUUID) || StrUtils.isEmpty(detail)) {
            return;
        }
        // Notification 发送通知
        sendNotification(context, locationUUID, detail);
    }

    private void sendNotification(Context context, String locationUUID, String detail) {
        Location location = getLocation(locationUUID);
        Logger.d("alarm_recieve_time", "sendNotification: " + (location == null ? null : location.alarm_time));
        // getPlan returns null for a missing location or a plan_id of 0, so past this check the
        // location is non-null and its id can key the intents and the notification.
        Plan plan = getPlan(location);
        if (plan == null) {
            return;
        }
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(detail).setTicker(detail);

        if (BrinenexApplication.isAppInForeGround()) {
            Intent enterIntent = null;
            // 在前台时以弹窗的形式显示提示信息
            IPlanDetailItem planDetailItem = LocationUtil.toPlanDetailItem(location);
            if (planDetailItem instanceof LocationMemo) {
                enterIntent = new Intent(context, LocationDetailMemoActivity.class);
                enterIntent.putExtra(LocationDetailMemoActivity.LOCATION_MEMO, planDetailItem);
            } else if (planDetailItem instanceof LocationTransport) {
                enterIntent = new Intent(context, LocationTransportDetailActivity.class);
                enterIntent.putExtra(LocationTransportDetailActivity.TRANSPORT_ENTITY, planDetailItem);
            }

            if (enterIntent != null) {
                // Using location.id as the request code with FLAG_UPDATE_CURRENT gives each
                // location its own PendingIntent, while a repeat alarm for the same location
                // replaces the old extras.
                PendingIntent pending = PendingIntent.getActivity(context, location.id, enterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                nb.setContentIntent(pending);

                // The dialog is built on the application context, which has no activity window, so
                // it is given a system window type chosen by API level.
                if (BrinenexApplication.getContext() != null) {
                    mAlarmTimeDialog = new CommonDialog(BrinenexApplication.getContext());
                    // Android O 起只允许使用 TYPE_APPLICATION_OVERLAY
                    if (Build.VERSION.SDK_INT >= 26) {
                        mAlarmTimeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        mAlarmTimeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                    }
                    mAlarmTimeDialog.setHasTitleBar(false);
                    mAlarmTimeDialog.setHasCancelButton(false);
                    mAlarmTimeDialog.setTipMaxLines(3);
                    mAlarmTimeDialog.setConfirmButtonText("我知道了");
                    mAlarmTimeDialog.setTip(detail);
                    mAlarmTimeDialog.show();
                }
            }
        } else {
            Intent launchIntent = new Intent(context, WelcomeActivity.class);
            launchIntent.putExtra("plan_entity", plan);
            launchIntent.putExtra("location_entity", location);
            // The stack places WelcomeActivity's declared parent activities beneath it, so back
            // navigation from the opened screen follows the manifest hierarchy.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(WelcomeActivity.class);
            stackBuilder.addNextIntent(launchIntent);
            PendingIntent pending = stackBuilder.getPendingIntent(location.id,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setContentIntent(pending);
        }

        nb.setAutoCancel(true);
        // The notification id equals the location id, so a later alarm for the same location
        // replaces the earlier notification instead of adding another.
        int notificationId = location.id;

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //震动
        nb.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

        Notification notification = nb.build();

        manager.notify(notificationId, notification);

        wakeUpAndUnlock(context);
    }

    // 点亮屏幕并解锁
    public static void wakeUpAndUnlock(Context context) {
        // Disables the keyguard, takes a wake lock with ACQUIRE_CAUSES_WAKEUP to turn the screen
        // on, then releases the lock and re-enables the keyguard, all within this one call.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        // 解锁操作
        kl.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                "bright");
        //点亮屏幕
        wl.acquire();
        //任务结束后释放
        wl.release();
        kl.reenableKeyguard();
    }

    private Plan getPlan(String locationUuid) {
        DBHelper<Location> dbHelper = new DBHelper<>();
        Location location = dbHelper.query(Location.class, "uuid", locationUuid);
        return getPlan(location);
    }

    private Plan getPlan(Location location) {
        // A plan_id of 0 counts as no plan attached.
        if (location == null || location.plan_id == 0) {
            return null;
        }
        DBHelper<Plan> dbHelper = new DBHelper<>();
        return dbHelper.query(Plan.class, location.plan_id);
    }

    private Location getLocation(String locationUuid) {
        DBHelper<Location> dbHelper = new DBHelper<>();
        // Looks up the row whose uuid column matches; sendNotification reaches a null result only
        // through getPlan, which returns null for it.
        return dbHelper.query(Location.class, "uuid", locationUuid);
    }

}
