/*
 * Turns a pushed message into a system notification whose tap opens the matching screen. onReceive
 * stores the context and hands the extras to onGetMsgData. That method parses the "message" string
 * as JSON, keeps its psid in a field and picks a goto method from the data object's type and, for
 * recommendations, its sub value. Each goto method builds an Intent for one activity with its
 * extras and passes it to setNotification, which wraps it in a PendingIntent and posts it under an
 * id taken from a persisted counter. mContext and psid must be set before any goto method runs,
 * since setNotification reads both.
 */
package com.jalrarex.brinenex.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.model.VO.FindItemVO;
import com.jalrarex.brinenex.model.enumType.NotificationSubType;
import com.jalrarex.brinenex.model.enumType.NotificationType;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.find.FindEventActivity;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.setting.NotificationActivity;
import com.jalrarex.brinenex.moudles.setting.NotificationDetailActivity;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收Receiver
 */
public class MessageReceiver extends BroadcastReceiver {

    /**
     * Set on every onReceive before parsing; every goto method and setNotification builds its
     * intents and notifications from it.
     */
    private Context mContext;

    private static final String PUSH_ACTION = "com.brinenex.push.action";
    /**
     * Preference key of the counter that getPushMessageId advances for each posted notification.
     */
    private static final String PUSH_MESSAGE_ID = "com.brinenex.push.msgID";

    /**
     * psid of the message being handled; onGetMsgData sets it before choosing a branch, and
     * setNotification copies it into every intent as the "notify" extra.
     */
    int psid = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras carries no message, so it is ignored before the context is
        // even stored.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        mContext = context;
        onGetMsgData(bundle);
    }

    /**
     * Saves the push client id and, only when a user is logged in, passes it with that user's auth
     * token to UserConnectionManager.bindGeTuiCid.
     */
    private void onGetClientId(String clientId) {
        BrinenexApplication.saveGeTuiClientId(clientId);
        if (BrinenexApplication.getUser_2() != null) {
            UserConnectionManager.bindGeTuiCid(BrinenexApplication.getContext(),
                    BrinenexApplication.getUser_2().auth_token, clientId);
        }
    }

    private void onGetThirdPartyFeedback(Bundle bundle) {
        Logger.e("GeTuiReceiver", "onGetThirdPartyFeedback");
    }

    private void onGetMsgData(Bundle bundle) {
        Logger.e("GeTuiReceiver", "onGetMsgData");
        // An empty or missing message ends handling without a notification; a string that is not
        // valid JSON is dropped by the empty catch below.
        String message = bundle.getString("message");

        if (!StrUtils.isEmpty(message)) {
            try {

                JSONObject jsonObject = new JSONObject(message);

                Logger.e("GeTuiReceiver", jsonObject + "");

                // The title becomes the notification text in every branch.
                String msg = jsonObject.optString("title");
                JSONObject dataJsonObj = jsonObject.optJSONObject("data");
                // optInt yields 0 for a missing or non-numeric psid, so the "notify" extra then
                // carries "0".
                psid = jsonObject.optInt("psid");
                // data
                if (dataJsonObj != null) {
                    String url = dataJsonObj.optString("url");
                    // Missing type, id and sub read as 0; a type that matches no branch posts
                    // nothing.
                    int type = dataJsonObj.optInt("type");
                    int id = dataJsonObj.optInt("id");
                    dataJsonObj.optInt("from_user_id");
                    int sub = dataJsonObj.optInt("sub");
                    // Official notices open NotificationDetailActivity with url, id and title. The
                    // follow, recommend, like, comment, reply, collect, event comment and
                    // journal-like types open the notification list with no extras of their own.
                    if (NotificationType.OFFICIAL.value() == type) {//系统通知
                        gotoNotificationCenter(url, id, msg);
                    } else if (NotificationType.FOLLOW.value() == type) {//关注
                        gotoNotificationPage(msg);
                    } else if (NotificationType.RECOMMEND.value() == type) {//加精
                        gotoNotificationPage(msg);
                    } else if (NotificationType.LIKE.value() == type) {//喜欢
                        gotoNotificationPage(msg);
                    } else if (NotificationType.COMMENT_JOURNAL.value() == type) {//游记评论
                        gotoNotificationPage(msg);//评论
                    } else if (NotificationType.REPLY_COMMENT.value() == type) {//回复
                        gotoNotificationPage(msg);//回复（回复评论的时候）
                    } else if (NotificationType.COLLECT_JOURNAL.value() == type) {//收藏
                        gotoNotificationPage(msg);//收藏
                    } else if (NotificationType.COMMENT_EVENT.value() == type) {//活动，游记，或经验评论
                        gotoNotificationPage(msg);//活动，游记，或经验评论
                    } else if (NotificationType.RECOMMEND_JOURNAL.value() == type) {//推荐
                        // For recommendations the sub value picks the detail screen, which gets
                        // the url; a sub matching none of the eight values posts nothing.
                        if (sub == NotificationSubType.JOURNAL.value()) {//推荐游记
                            gotoJournalDetail(url, msg);
                        } else if (sub == NotificationSubType.ROUTE.value()) {//推荐旅行计划
                            gotoRouteDetail(url, msg);
                        } else if (sub == NotificationSubType.THEME.value()) {//推荐主题
                            gotoThemeDetail(url, msg);
                        } else if (sub == NotificationSubType.EVENT.value()) {//推荐活动
                            gotoEventDetail(url, msg);
                        } else if (sub == NotificationSubType.POI_COMMENT.value()) {//推荐点评
                            gotoPoiCommentDetail(url, msg);
                        } else if (sub == NotificationSubType.ALBUM.value()) {//推荐图集
                            gotoAlbumEventDetail(url, msg);
                        } else if (sub == NotificationSubType.TOPIC.value()) {//话题
                            gotoTopicDetail(url, msg);
                        } else if (sub == NotificationSubType.PRODUCT.value()) {//产品
                            gotoProductDetail(url, msg);
                        }
                    } else if (NotificationType.JOURNAL_LIKE.value() == type) {//游记点赞
                        gotoNotificationPage(msg);
                    } else if (NotificationType.INVITATION.value() == type) { //邀请加入
                        // Invitations need the id at the end of url; gotoLocationListPage extracts
                        // it.
                        gotoLocationListPage(url, msg);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Passes url, id and title as extras to the notice detail screen; msg is also the notification
     * text.
     */
    private void gotoNotificationCenter(String url, int id, final String msg) {
        Intent intent = new Intent(mContext, NotificationDetailActivity.class);
        intent.putExtra("notification_url", url);
        intent.putExtra("notification_id", id);
        intent.putExtra("notification_title", msg);
        setNotification(msg, intent);
    }

    /**
     * Opens the notification list; its only extra is the "notify" psid added in setNotification.
     */
    private void gotoNotificationPage(final String msg) {
        Intent intent = new Intent(mContext, NotificationActivity.class);
        setNotification(msg, intent);
    }

    /**
     * Opens a user profile for uid under ProfileActivity's own extra key.
     */
    private void gotoProfilePage(int uid, final String msg) {
        Intent intent = new Intent(mContext, ProfileActivity.class);
        intent.putExtra(ProfileActivity.EXTRA_UID, uid);
        setNotification(msg, intent);
    }

    /**
     * Passes the comment url to CommentAllActivity under "comment_url".
     */
    private void gotoCommentPage(String url, final String msg) {
        Intent intent = new Intent(mContext, CommentAllActivity.class);
        intent.putExtra("comment_url", url);
        setNotification(msg, intent);
    }

    /**
     * Here url is itself a JSON string holding vendor and product_id. If it fails to parse, the
     * stack trace is printed and the notification is still posted, without those two extras.
     */
    private void gotoProductDetail(String url, final String msg) {
        Intent intent = new Intent(mContext, ProductDetailAcrivity.class);
        try {
            JSONObject jsonObject = new JSONObject(url);
            intent.putExtra("vendor", jsonObject.optString("vendor"));
            intent.putExtra("product_id", jsonObject.optString("product_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNotification(msg, intent);

        Logger.w("gotoProductDetail >", "gotoProductDetail :" + url + "   msg :" + msg);
    }

    /**
     * The journal page gets the raw url under "journal_url".
     */
    private void gotoJournalDetail(String url,final String msg) {
        Intent intent = new Intent(mContext, JournalDetailActivity.class);
        intent.putExtra("journal_url", url);
        setNotification(msg, intent);
    }

    /**
     * Route and theme pages take a FindItemVO whose only set field is the url, put into the intent
     * under "find_item".
     */
    private void gotoRouteDetail(String url,final String msg) {
        Intent intent = new Intent(mContext, RoutesDetailActivity.class);
        FindItemVO item = new FindItemVO();
        item.url = url;
        intent.putExtra("find_item", item);
        setNotification(msg, intent);
    }

    private void gotoThemeDetail(String url, final String msg) {
        Intent intent = new Intent(mContext, ThemesDetailActivity.class);
        FindItemVO item = new FindItemVO();
        item.url = url;
        intent.putExtra("find_item", item);
        setNotification(msg, intent);
    }

    /**
     * The argument is the message url, stored under "find_event_url".
     */
    private void gotoEventDetail(String event_id, final String msg) {
        Intent intent = new Intent(mContext, FindEventCommentActivity.class);
        intent.putExtra("find_event_url", event_id);
        setNotification(msg, intent);
    }

    /**
     * Uses PcCommentActivity's comment-url key for the extra sent to ImpressionDetailActivity.
     */
    private void gotoPoiCommentDetail(String url, final String msg) {
        Intent intent = new Intent(mContext, ImpressionDetailActivity.class);
        intent.putExtra(PcCommentActivity.EXTRA_COMMENT_URL, url);
        setNotification(msg, intent);
    }

    /**
     * Album recommendations open FindEventActivity with the url under its EXTRA_URL key.
     */
    private void gotoAlbumEventDetail(String url, final String msg) {
        Intent intent = new Intent(mContext, FindEventActivity.class);
        intent.putExtra(FindEventActivity.EXTRA_URL, url);
        setNotification(msg, intent);
    }

    /**
     * The title doubles as the topic name extra.
     */
    private void gotoTopicDetail(String url, final String msg) {
        Intent intent = new Intent(mContext, TopicDetailActivity.class);
        intent.putExtra(TopicDetailActivity.EXTRA_TOPIC_URL, url);
        intent.putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, msg);
        setNotification(msg, intent);
    }

    private void gotoLocationListPage(String url, final String msg) {
        // 邀请id是url最后一个'/'之后的部分
        Intent intent = new Intent(mContext, PlanDetailActivity.class);
        // Worked example: for "a/b/123" pos is 3 and the id is "123". With no '/' or with a
        // trailing '/', there is no id and no notification is posted.
        int pos = url.lastIndexOf('/');
        if (pos >= 0 && pos + 1 < url.length()) {
            String invitationId = url.substring(pos + 1);
            intent.putExtra(PlanDetailActivity.EXTRA_PLAN_INVITATION_ID, invitationId);
            setNotification(msg, intent);
        }
    }

    /**
     * Posts the notification for intent, titled with the app name and showing msg as text and
     * ticker.
     */
    private void setNotification(final String msg, final Intent intent) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(msg)
                .setTicker(msg);
        PendingIntent resultPendingIntent;
        // One fresh id serves as both the PendingIntent request code and the notification id.
        // Earlier notifications are therefore neither replaced nor have their intents overwritten
        // by FLAG_UPDATE_CURRENT.
        int msgId = getPushMessageId();
        // Added before either branch wraps the intent, so both pending intents carry it.
        intent.putExtra("notify", ""+psid);
        // In the foreground a tap just opens the target activity.
        if (BrinenexApplication.isAppInForeGround()) {
            resultPendingIntent = PendingIntent.getActivity(mContext, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            // In the background the task is rebuilt from NotificationDetailActivity's declared
            // parent activities with the target on top, so Back leads through those parents.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(NotificationDetailActivity.class);

            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(intent);
            // Gets a PendingIntent containing the entire back stack
            resultPendingIntent = stackBuilder.getPendingIntent(msgId, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(resultPendingIntent);
        // Auto-cancel removes the notification once it is tapped; the default notification sound
        // plays when it is posted.
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        final NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(msgId, builder.build());
    }

    /**
     * Reads the counter (1 when absent), stores id + 1 and returns what is then read back, with id
     * as the fallback. For example, a stored 5 is saved as 6, and 6 is returned once the save is
     * visible.
     */
    private static int getPushMessageId() {
        int id = BrinenexApplication.getInt(PUSH_MESSAGE_ID, 1);
        BrinenexApplication.save(PUSH_MESSAGE_ID, id + 1);
        return BrinenexApplication.getInt(PUSH_MESSAGE_ID, id);
    }
}
