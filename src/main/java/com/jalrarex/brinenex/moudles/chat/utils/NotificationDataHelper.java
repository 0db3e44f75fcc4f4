/*
 * Posts and updates one chat-message notification under the fixed id CHAT_NOTIFICATION_ID, so each
 * call replaces the previous notification instead of adding another. The unread count and last
 * message id are static state shared by sendChatNotification, which grows the count, and
 * resetData, which clears it. Both methods are synchronized on the class, so a count and its text
 * stay consistent. Tapping the notification opens MessageActivity.
 */
package com.jalrarex.brinenex.moudles.chat.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.chat.applib.controller.HXSDKHelper;
import com.jalrarex.brinenex.moudles.user.MessageActivity;

/**
 * One status-bar notification for new chat messages: it counts the messages since the last reset
 * and opens the message screen. A message id already counted is not counted again.
 */
public class NotificationDataHelper {

    public static final int CHAT_NOTIFICATION_ID = 100001;
    private static final String CHAT_CHANNEL_ID = "chat_message";

    /**
     * Number shown in the text and in the badge; it grows by one per new message id between
     * resets.
     */
    private static int sUnreadCount = 0;
    /**
     * Only the most recent id is kept, so a repeat is skipped only when it directly follows the
     * same id; a null id never matches and always counts.
     */
    private static String sLastMsgId;

    /**
     * Called when the app comes to the front: the count starts again from zero.
     */
    public static synchronized void resetData() {
        sUnreadCount = 0;
        sLastMsgId = null;
    }

    public static synchronized void sendChatNotification(Context context, String msgId) {
        if (context == null) {
            return;
        }
        HXSDKHelper helper = HXSDKHelper.getInstance();
        // A missing helper does not block the notification; only a helper that reports
        // notifications as off does.
        if (helper != null && !helper.isNotificationOpen()) {
            return;
        }
        if (msgId == null || !msgId.equals(sLastMsgId)) {
            sUnreadCount++;
            sLastMsgId = msgId;
        }
        // For example, three messages give "收到3条新私信", while the first gives the singular text.
        String text = sUnreadCount > 1 ? "收到" + sUnreadCount + "条新私信" : "收到一条新私信";

        Intent intent = new Intent(context, MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE exists from API 23, hence the version check.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, CHAT_NOTIFICATION_ID, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHAT_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setNumber(sUnreadCount)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; creating one again with the same id does no harm, so it is
        // done on every message.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHAT_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(CHAT_NOTIFICATION_ID, builder.build());
    }
}
