/*
 * Parses the JSON payload of a push broadcast and, when the nested data object has type 1, posts a
 * notification that opens NotificationDetailActivity with the payload's url, id and title as
 * extras. onReceive stores its Context in a field before anything else, because showNotification
 * later builds its back stack from that field. Whether the app is in the foreground decides how
 * the tap intent is built: a plain activity intent, or one that includes the activity's parent
 * stack. Each notification takes a fresh number from a counter kept through BrinenexApplication.
 */
package com.jalrarex.brinenex.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.avos.avoscloud.AVOSCloud;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.setting.NotificationDetailActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.config.ConnectionConstants;
import com.jalrarex.brinenex.util.LogUtil;
import com.jalrarex.brinenex.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles broadcasts with action "com.brinenex.push.action". A notification is posted only when the
 * payload's nested "data" object has type 1.
 */
public class AvosCustomReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of each onReceive; showNotification reads it for TaskStackBuilder, so it
	 * only holds a usable value during or after a receive.
	 */
	private Context context;
	private String logTag = "avos_custom_receiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		try {
			if (intent.getAction().equals("com.brinenex.push.action")) {
				String jsonData = intent.getExtras().getString(
						"com.avos.avoscloud.Data");
				// Malformed payload text throws JSONException here, which the catch below only
				// logs.
				JSONObject json = new JSONObject(jsonData);
				LogUtil.log("push_data", json.toString());
				String title = json.optString("title");
				// optString gives an empty string when "data" is absent, which skips the whole
				// branch; an object value comes back as its JSON text and is parsed again below.
				String data = json.optString("data");
				String logTag = ConnectionConstants.TAG;
				if (!StringUtil.isEmpty(data)) {
					JSONObject dataJson = new JSONObject(data);
					String notificationUrl = dataJson.optString("url");
					// optInt falls back to 0 when the key is missing, so a payload without a type
					// never reaches showNotification.
					int type = dataJson.optInt("type");
					int notificationId = dataJson.optInt("id");
					if (1 == type) { // 类型1为通知
						showNotification(notificationUrl, notificationId, title,
								isAppInForeground(this.context));
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.log(logTag, "JSONException: " + e.getMessage());
		}
	}

	/**
	 * 判断app是否在前台
	 *
	 * @param context
	 * @return true：app在前台 false: 已退出app/app进入后台(用户home或者锁屏)
	 */
	private boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isInForeground = false;
		// Since Android 5 the list holds the app's own tasks even in the background, so the
		// process must be in the foreground too.
		ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(state);
		if (state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			return false;
		}
		// Only the top task is requested, and its top activity's package is compared with this
		// app's package.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		if (taskList.isEmpty()) {//已退出app,Task列表会为空
			isInForeground = false;
		} else {
			ComponentName componentInfo = taskList.get(0).topActivity;
			if (componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName())) {//app进入后台(活动堆栈的第一个activity显示的不是本app)，如果不是，isForground为false
				isInForeground = true;
			}
		}
		return isInForeground;
	}

	private void showNotification(String notificationUrl, int notificationId,
			String notificationTitle, boolean in_front) {
		Intent notificationIntent = new Intent(
				AVOSCloud.applicationContext, NotificationDetailActivity.class);
		notificationIntent.putExtra("notification_url", notificationUrl);
		notificationIntent.putExtra("notification_id", notificationId);
		notificationIntent.putExtra("notification_title", notificationTitle);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				AVOSCloud.applicationContext).setSmallIcon(R.drawable.ic_launcher)
		  .setContentTitle(AVOSCloud.applicationContext.getResources().getString(R.string.app_name))
		  .setContentText(notificationTitle).setTicker(notificationTitle);

		// The same number is used for notify and for the request code, so a new push adds a
		// notification instead of replacing an earlier one unless the counter repeats.
		int mId = nextMessageId();

		if (in_front) {
			// Each push uses its own request code, so every notification still on screen keeps
			// the extras of its own push.
			mBuilder.setContentIntent(PendingIntent.getActivity(
				AVOSCloud.applicationContext, mId, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			// Uses the field set in onReceive; addParentStack adds the parents declared for
			// NotificationDetailActivity, so Back from it leads into the app when the app was not
			// in the foreground.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(NotificationDetailActivity.class);
			stackBuilder.addNextIntent(notificationIntent);
			mBuilder.setContentIntent((stackBuilder.getPendingIntent(mId, PendingIntent.FLAG_UPDATE_CURRENT)));
		}

		// Tapping the notification removes it.
		mBuilder.setAutoCancel(true);

		NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(mId, mBuilder.build());
	}

	/**
	 * Reads the stored counter (1 when never saved), saves it plus one, then reads the key again
	 * with the old value as the fallback.
	 */
	private int nextMessageId() {
		int baseId = 1;
		int id = BrinenexApplication.loadInt("com.brinenex.push.msgID", baseId);
		BrinenexApplication.saveInt("com.brinenex.push.msgID", id + 1);
		return BrinenexApplication.loadInt("com.brinenex.push.msgID", id);
	}

}
