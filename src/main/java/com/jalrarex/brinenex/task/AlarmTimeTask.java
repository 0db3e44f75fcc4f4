/*
 * Schedules and cancels one-shot AlarmManager broadcasts to AlarmTimeReceiver for stored plan
 * items that carry an alarm time, skipping rows whose node type is the LOCATION value. Each
 * alarm's PendingIntent is keyed by the row id as request code and the item's uuid as intent data,
 * so setAlarm and the cancelAlarm overloads must build matching intents; extras play no part in
 * that match. An id of 0 or null is resolved by looking the uuid up through LocationService. The
 * bulk entry points query rows with a non-null alarm_time and loop over setAlarm or cancelAlarm,
 * while getAlarmStr supplies the notification text with a fixed fallback message.
 */
package com.jalrarex.brinenex.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.base.impl.BasePlanDetailItem;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.util.LocationUtil;
import com.jalrarex.brinenex.receiver.AlarmTimeReceiver;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.Date;
import java.util.List;

public class AlarmTimeTask {

    private static String tag = "AlarmTimeTask";

    /**
     * Re-arms every stored alarm across all plans in one pass; rows whose time has already passed
     * are dropped inside setAlarm.
     */
    public static void setAlarmTime(Context context) {
        Logger.d(tag, "setAlarmTime");
        setTimeTask(context);
    }

    private static void setTimeTask(Context context) {
        // 所有设过time的
        Logger.d(tag, "setTimeTask");
        DBHelper<Location> dbhelper = new DBHelper<Location>();
        // This query has no plan filter, so it returns alarm rows from every plan.
        List<Location> timeNotNull = dbhelper.queryNotNullField(Location.class, "alarm_time");

        if (timeNotNull != null) {
            for (Location t : timeNotNull) {
                // Rows of the plain LOCATION node type never get a time alarm, here or in the
                // per-plan and per-uuid setters.
                if (t.node_type != LocationNodeType.LOCATION.value()) {
                    setAlarm(context, t);
                }
            }
        }
    }

    /**
     * Uses the item's own alarm time, so an item without one returns false and nothing is
     * scheduled.
     */
    public static boolean setAlarm(Context context, IPlanDetailItem location) {
        return setAlarm(context, location, location.getAlarmTime());
    }

    /**
     * Returns true only when the item is non-null, the time is non-empty, a positive id is found
     * and the parsed time lies in the future.
     */
    public static boolean setAlarm(Context context, IPlanDetailItem location, String alarmTime) {
        if (location == null || StrUtils.isEmpty(alarmTime)) {
            return false;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmTimeReceiver.class);
        // a stored Location (reboot, plan) is read in its memo or transport form, like getAlarmStr(Location)
        intent.putExtra("location_detail", location instanceof Location ? getAlarmStr((Location) location) : getAlarmStr(location));
        intent.putExtra("location_uuid", location.getUUID());
        // The uuid as data is part of PendingIntent matching, so every cancel path must set the
        // same uuid or it will miss this alarm.
        intent.setData(Uri.parse(location.getUUID()));
        int id = location.getId();
        // An id of 0 marks an item not yet tied to a row; the stored row found by uuid supplies
        // the request code, and no row means false.
        if (id == 0) {
            LocationService service = new LocationService();
            Location loc = service.getLocation(location.getUUID());
            if (loc == null) {
                return false;
            }
            id = loc.id;
        }

        if (id > 0) {
            PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
            // Cancelling first drops any alarm already set for this id and uuid; rescheduling to a
            // past time therefore removes the old alarm, schedules nothing and returns false.
            alarmManager.cancel(sender);
            Date alarmDate = Utils.getDate(alarmTime, "yyyy/MM/dd HH:mm");
            // The time has minute precision and must be strictly after now; an equal or unparsable
            // time returns false.
            if (alarmDate != null && alarmDate.compareTo(new Date()) > 0) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, Utils.getDate(alarmTime, "yyyy/MM/dd HH:mm").getTime(), sender);
                return true;
            }
        }

        return false;
    }
    
    /**
     * Converts the stored row with LocationUtil.toPlanDetailItem, then builds the text as the
     * IPlanDetailItem overload does; a null row or other item types leave the builder empty and
     * give the fallback.
     */
    public static String getAlarmStr(Location loc) {
        StringBuilder result = new StringBuilder();
        if (loc != null) {
            IPlanDetailItem item = LocationUtil.toPlanDetailItem(loc);
            if (item != null) {
                if (item instanceof LocationMemo) {
                    LocationMemo memo = (LocationMemo) item;
                    if (memo != null) {
                        result.append(StrUtils.removeImageUrl(memo.detail));
                    }
                } else if (item instanceof LocationTransport) {
                    LocationTransport tran = (LocationTransport) item;
                    if (tran != null) {
                        // A null note is appended as the text "null", so only an empty note
                        // reaches the fallback.
                        result.append(tran.note);
                    }
                }
            }
        }
        
        if (result.length() == 0) {
            return "您有一条新提醒!";
        } else {
            return result.toString();
        }
    }

    /**
     * Memo text has image URLs stripped through StrUtils.removeImageUrl, while a transport note is
     * used as it stands.
     */
    public static String getAlarmStr(IPlanDetailItem item) {
        StringBuilder result = new StringBuilder();
        if (item != null) {
            if (item instanceof LocationMemo) {
                LocationMemo memo = (LocationMemo) item;
                if (memo != null) {
                    result.append(StrUtils.removeImageUrl(memo.detail));
                }
            } else if (item instanceof LocationTransport) {
                LocationTransport tran = (LocationTransport) item;
                if (tran != null) {
                    result.append(tran.note);
                }
            }
        }
        if (result.length() == 0) {
            return "您有一条新提醒!";
        } else {
            return result.toString();
        }
    }

    /**
     * @param uuid
     *            作为唯一标识
     */
    public static void cancelAlarm(Context context, Integer id, String uuid, String locationDetail) {
        // When id is null and uuid is set, the stored row's id is used; if no row is found, or id
        // stays null, nothing is cancelled.
        Logger.d(tag, "cancelAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmTimeReceiver.class);
        intent.putExtra("location_detail", locationDetail);
        intent.putExtra("location_uuid", uuid);
        intent.setData(Uri.parse(uuid));
        if (id == null && !StrUtils.isEmpty(uuid)) {
            LocationService service = new LocationService();
            Location location = service.getLocation(uuid);
            if (location == null) {
                return;
            }
            id = location.id;
        }
        if (id == null) {
            return;
        }
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(sender);
    }

    public static void cancelAlarm(Context context, Location loc) {
        Logger.d(tag, "cancelAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmTimeReceiver.class);
        intent.putExtra("location_detail", getAlarmStr(loc));
        intent.putExtra("location_uuid", loc.uuid);
        if (loc.id == null && !StrUtils.isEmpty(loc.uuid)) {
            LocationService service = new LocationService();
            Location location = service.getLocation(loc.uuid);
            if (location == null) {
                return;
            }
            // The id found by uuid is written back into the caller's object.
            loc.id = location.id;
        }
        intent.setData(Uri.parse(loc.uuid));
        PendingIntent sender = PendingIntent.getBroadcast(context, loc.id, intent,
                PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(sender);
    }

    public static void cancelAlarm(Context context, IPlanDetailItem item) {
        // An id of 0 is resolved from the uuid, as in setAlarm, so the request code matches.
        cancelAlarm(context, item.getId() == 0 ? null : item.getId(), item.getUUID(), getAlarmStr(item));
    }

    /**
     * Joins time and cleaned text with a colon: time "08:30" and message "Pack" give "08:30:Pack";
     * an empty message gives "08:30:" plus the fallback, and an empty time returns only the text.
     */
    public static String formatMessage(String time, String message) {
        String result = StrUtils.removeImageUrl(message);
        if (StrUtils.isEmpty(result)) {
            result = "您有一条新提醒!";
        }
        if (!StrUtils.isEmpty(time)) {
            return time + ":" + result;
        }
        return result;
    }

    /**
     * @param plan 取消对应plan的闹钟，触发地点除外
     */
    public static void cancelAlarmOfPlan(Plan plan) {
        Logger.d(tag, "cancelAlarmOfPlan");
        // Uses the application context, so a plan can be handled without a caller context; no
        // context means nothing is done.
        Context context = BrinenexApplication.getContext();
        if (context == null || plan == null) {
            return;
        }

        // 所有设过time的
        DBHelper<Location> dbhelper = new DBHelper<Location>();
        List<Location> timeNotNull = dbhelper.queryNotNullField(Location.class,
                "alarm_time", "plan_id", plan.id);

        if (timeNotNull != null) {
            for (Location t : timeNotNull) {
                // The query only excludes null, so rows with an empty alarm_time string are
                // filtered out here.
                if (!StrUtils.isEmpty(t.alarm_time)
                        && t.node_type != LocationNodeType.LOCATION.value()) {

                    cancelAlarm(context, t);
                }
            }
        }
    }

    /**
     * 设置plan的alarm，触发地点除外
     * 
     * @param plan
     */
    public static void setAlarmOfPlan(Plan plan) {
        if (plan == null) {
            return;
        }
        // Only rows of this plan's id are re-armed; alarms of other plans are untouched.
        Context context = BrinenexApplication.getContext();
        if (context == null)
            return;
        // 所有设过time的
        DBHelper<Location> dbhelper = new DBHelper<Location>();
        List<Location> timeNotNull = dbhelper.queryNotNullField(Location.class,
                "alarm_time", "plan_id", plan.id);

        if (timeNotNull != null) {
            for (Location t : timeNotNull) {
                if (!StrUtils.isEmpty(t.alarm_time)
                        && t.node_type != LocationNodeType.LOCATION.value()) {

                    setAlarm(context, t);
                }
            }
        }
    }

    public static void cancelAlarmOfLocation(BasePlanDetailItem location) {
        Context context = BrinenexApplication.getContext();
        // An empty uuid returns early because the cancel intent's data and the id lookup both
        // depend on it.
        if (context == null || location == null || StrUtils.isEmpty(location.uuid)) {
            return;
        }
        AlarmTimeTask.cancelAlarm(context, location);
    }

    public static void setAlarmOfLocation(String uuid) {
        Logger.d(tag, "setAlarmOfLocation");
        Context context = BrinenexApplication.getContext();
        if (context == null || StrUtils.isEmpty(uuid)) {
            return;
        }

        DBHelper<Location> dbhelper = new DBHelper<Location>();
        // Looks up a single row by uuid and applies the same filters as the per-plan setter before
        // arming it.
        Location t = dbhelper.query(Location.class, "uuid", uuid);
        if (t != null && !StrUtils.isEmpty(t.alarm_time)
                && t.node_type != LocationNodeType.LOCATION.value()) {
            setAlarm(context, t);
        }
    }

}
