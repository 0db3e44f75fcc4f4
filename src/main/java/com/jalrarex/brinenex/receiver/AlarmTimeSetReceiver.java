/*
 * Reschedules alarms whenever it receives any broadcast, logging the action and passing the
 * context to AlarmTimeTask.setAlarmTime.
 */
package com.jalrarex.brinenex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrarex.brinenex.task.AlarmTimeTask;
import com.jalrarex.brinenex.util.Logger;

public class AlarmTimeSetReceiver extends BroadcastReceiver {

    public static final String ALARM_TIME_SET = "alarm_time_set";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.d(ALARM_TIME_SET, "set_alarm_time: " + intent.getAction());
        // The action is not filtered, so every delivered intent triggers rescheduling.
        AlarmTimeTask.setAlarmTime(context);
    }
}
