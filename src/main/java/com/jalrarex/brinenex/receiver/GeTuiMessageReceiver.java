/*
 * Receives broadcasts from the push SDK and dispatches on the integer action extra. Message
 * payloads become system notifications, a new client id is stored and bound to the logged-in user,
 * and third-party feedback is only logged. A message's JSON payload is parsed for a title and a
 * data object; its type, and for recommendations its sub value, chooses which screen the
 * notification opens. Each message is acknowledged to PushManager on arrival and again with a code
 * that depends on whether a data object was parsed. Each notification gets a fresh id from a
 * stored counter, and its back stack depends on whether the app is in the foreground.
 */
package com.jalrarex.brinenex.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.igexin.sdk.PushManager;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.comment.PcCommentActivity;
import com.jalrarex.brinenex.activity.find.FindEventActivity;
import com.jalrarex.brinenex.activity.find.FindEventCommentActivity;
import com.jalrarex.brinenex.activity.journal.JournalDetailActivity;
import com.jalrarex.brinenex.activity.plan.PlanDetailActivity;
import com.jalrarex.brinenex.activity.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.activity.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.activity.setting.NotificationActivity;
import com.jalrarex.brinenex.activity.setting.NotificationDetailActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.UserApi;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.model.VO.FindItemVO;
import com.jalrarex.brinenex.model.type.ItemTargetType;
import com.jalrarex.brinenex.model.type.PushMessageType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiMessageReceiver extends BroadcastReceiver {

    /**
     * Set by each onReceive call before any helper runs; the open methods and showNotification all
     * read it, so they must only be called during onReceive.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            this.context = context;
            // The action extra selects the handler. 10001 goes to handleMessage, 10002 passes the
            // clientid extra to saveClientId and 10006 is logged. Any other value is ignored,
            // including a missing action, which getInt reads as 0.
            switch (bundle.getInt("action")) {
                case 10001:
                    handleMessage(bundle);
                    break;
                case 10002:
                    saveClientId(bundle.getString("clientid"));
                    break;
                case 10006:
                    onThirdPartyFeedback(bundle);
                    break;
                default:
                    break;
            }
        }
    }

    private void saveClientId(String clientId) {
        BrinenexApplication.setClientId(clientId);
        // The id is always stored locally; it is bound with the user's auth token only when
        // someone is logged in.
        if (BrinenexApplication.getCurrentUser() != null) {
            UserApi.bindClientId(BrinenexApplication.getAppContext(), BrinenexApplication.getCurrentUser().auth_token, clientId);
        }
    }

    private void onThirdPartyFeedback(Bundle bundle) {
        Logger.debug("GeTuiReceiver", "onGetThirdPartyFeedback");

    }

    private void handleMessage(Bundle bundle) {
        Logger.debug("GeTuiReceiver", "onGetMsgData");

        String taskid = bundle.getString("taskid");
        String messageid = bundle.getString("messageid");
        // Acknowledges receipt before parsing, using the message's task and message ids; a second
        // acknowledgement with a result code follows at the end.
        PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        byte[] payload = bundle.getByteArray("payload");
        boolean result = false;
        if (payload != null) {
            // Decodes the payload with the platform default charset.
            String data = new String(payload);
            if (!StringUtils.isEmpty(data)) {
                try {
                    JSONObject pm = new JSONObject(data);
                    Logger.debug("GeTuiReceiver", "" + pm);
                    String title = pm.optString("title");
                    JSONObject jsonObject = pm.optJSONObject("data");
                    // A missing data object leaves result false. When a field is absent, optString
                    // gives url an empty string and optInt gives the numeric fields 0.
                    if (jsonObject != null) {
                        String url = jsonObject.optString("url");
                        int type = jsonObject.optInt("type");
                        final int id = jsonObject.optInt("id");
                        int from_user_id = jsonObject.optInt("from_user_id");
                        int sub = jsonObject.optInt("sub");
                        // The type value picks the target. OFFICIAL opens the notification detail
                        // with url, id and title, INVITATION opens a plan, RECOMMEND_JOURNAL
                        // branches again on sub, and every other listed type opens the
                        // notification list.
                        if (PushMessageType.OFFICIAL.getValue() == type) {
                            openNotificationDetail(url, id, title);
                        } else if (PushMessageType.FOLLOW.getValue() == type) {
                            openNotificationList(title);
                        } else if (PushMessageType.RECOMMEND.getValue() == type) {
                            openNotificationList(title);
                        } else if (PushMessageType.LIKE.getValue() == type) {
                            openNotificationList(title);
                        } else if (PushMessageType.COMMENT_JOURNAL.getValue() == type) {
                            openNotificationList(title);
                        } else if (PushMessageType.REPLY_COMMENT.getValue() == type) {
                            openNotificationList(title);
                        } else if (PushMessageType.COLLECT_JOURNAL.getValue() == type) {
                            openNotificationList(title);
                        } else if (PushMessageType.COMMENT_EVENT.getValue() == type) {
                            openNotificationList(title);
                        } else if (PushMessageType.RECOMMEND_JOURNAL.getValue() == type) {
                            // sub chooses the detail screen for a recommendation; a sub matching
                            // none of these posts no notification but still counts as success.
                            if (sub == ItemTargetType.JOURNAL.getValue()) {
                                openJournal(url, title);
                            } else if (sub == ItemTargetType.ROUTE.getValue()) {
                                openRoute(url, title);
                            } else if (sub == ItemTargetType.THEME.getValue()) {
                                openTheme(url, title);
                            } else if (sub == ItemTargetType.EVENT.getValue()) {
                                openEventComment(url, title);
                            } else if (sub == ItemTargetType.POI_COMMENT.getValue()) {
                                openPoiComment(url, title);
                            } else if (sub == ItemTargetType.ALBUM.getValue()) {
                                openEvent(url, title);
                            }
                        } else if (PushMessageType.JOURNAL_LIKE.getValue() == type) {
                            openNotificationList(title);
                        } else if (PushMessageType.INVITATION.getValue() == type) {
                            openPlan(url, title);
                        }
                        // Set whenever a data object was present, even if type matched no branch
                        // and nothing was shown.
                        result = true;
                    }
                } catch (JSONException e) {
                }
            }
        }

        // A JSONException or a missing data object leaves result false and selects 90003;
        // otherwise 90002 is sent, so a message that reaches this point gets two feedback calls in
        // all.
        if (result) {
            PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90002);
        } else {
            PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90003);
        }
    }

    private boolean isAppForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5 the list holds the app's own tasks even in the background, so the
        // process must be in the foreground too.
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        // Checks this process first: any importance other than IMPORTANCE_FOREGROUND returns false
        // before the task list is read.
        if (state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return false;
        }
        // Only the topmost task is fetched. The app counts as foreground when that task's top
        // activity belongs to this package, compared ignoring case; an empty list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!ListUtils.isEmpty(tasks)) {
            return tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(ctx.getPackageName());
        }
        return false;
    }

    private void openNotificationDetail(String notification_url, int notification_id, String title) {
        Intent intent = new Intent(context, NotificationDetailActivity.class);
        intent.putExtra("notification_url", notification_url);
        intent.putExtra("notification_id", notification_id);
        intent.putExtra("notification_title", title);
        showNotification(title, intent);
    }

    private void openNotificationList(String title) {
        Intent intent = new Intent(context, NotificationActivity.class);
        showNotification(title, intent);
    }

    private void openJournal(String journal_url, String title) {
        Intent intent = new Intent(context, JournalDetailActivity.class);
        intent.putExtra("journal_url", journal_url);
        showNotification(title, intent);
    }

    private void openRoute(String url, String title) {
        Intent intent = new Intent(context, RoutesDetailActivity.class);
        // Route and theme screens take the url wrapped in a FindItemVO under the find_item extra,
        // while the other screens take the bare url string.
        FindItemVO item = new FindItemVO();
        item.url = url;
        intent.putExtra("find_item", item);
        showNotification(title, intent);
    }

    private void openTheme(String url, String title) {
        Intent intent = new Intent(context, ThemesDetailActivity.class);
        FindItemVO item = new FindItemVO();
        item.url = url;
        intent.putExtra("find_item", item);
        showNotification(title, intent);
    }

    private void openEventComment(String event_url, String title) {
        Intent intent = new Intent(context, FindEventCommentActivity.class);
        intent.putExtra("find_event_url", event_url);
        showNotification(title, intent);
    }

    private void openPoiComment(String poi_comment_url, String title) {
        Intent intent = new Intent(context, PcCommentActivity.class);
        intent.putExtra(PcCommentActivity.COMMENT_URL_EXTRA, poi_comment_url);
        showNotification(title, intent);
    }

    private void openEvent(String url, String title) {
        Intent intent = new Intent(context, FindEventActivity.class);
        intent.putExtra(FindEventActivity.EVENT_URL_EXTRA, url);
        showNotification(title, intent);
    }

    private void openPlan(String url, String title) {
        Intent intent = new Intent(context, PlanDetailActivity.class);

        // The invitation id is the last path segment of the url
        int index = url.lastIndexOf('/');
        // Example: a url ending in /plan/42 yields invitation id 42. An empty url, one with no
        // slash, or one ending in a slash has nothing after the last slash, so no notification is
        // posted.
        if (index >= 0 && index < url.length() - 1) {
            String invitationId = url.substring(index + 1);
            intent.putExtra(PlanDetailActivity.INVITATION_ID_EXTRA, invitationId);
            showNotification(title, intent);
        }
    }

    private void showNotification(String title, Intent intent) {
        // The same id serves as the PendingIntent request code and the notification id. Each push
        // therefore gets its own notification and its own PendingIntent, instead of
        // FLAG_UPDATE_CURRENT overwriting an earlier one's extras.
        int pushMsgId = nextNotificationId();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(title)
                        .setTicker(title);

        // In the foreground the notification launches the target activity alone; in the background
        // it builds a back stack, so pressing back from the opened screen goes to parent
        // activities.
        if (isAppForeground(context)) {
            PendingIntent resultPendingIntent = PendingIntent
                    .getActivity(context, pushMsgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
        } else {
            // Adds the back stack
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The parent chain is always taken from NotificationDetailActivity, whatever activity
            // the intent opens.
            stackBuilder.addParentStack(NotificationDetailActivity.class);
            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(intent);
            // Gets a PendingIntent containing the entire back stack
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(pushMsgId, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
        }

        // The notification is dismissed when tapped and plays the default notification sound.
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(pushMsgId, mBuilder.build());
    }

    // Increments the stored push message id and returns the stored value
    private int nextNotificationId() {
        // Example: with nothing stored, it reads the default 1, writes 2 and reads back 2; the
        // next call writes and returns 3. The read-back falls back to msgId only if the key is
        // still absent.
        int msgId = BrinenexApplication.getInt("com.brinenex.push.msgID", 1);
        BrinenexApplication.putInt("com.brinenex.push.msgID", msgId + 1);
        return BrinenexApplication.getInt("com.brinenex.push.msgID", msgId);
    }
}
