/*
 * Maps each kind of status notification to the view holder class that draws it, held in one
 * eagerly created shared instance. The private constructor makes every registration, so the only
 * pairing is connection notices drawn by ConnectionNotificationViewHolder. Callers hand
 * getNotificationViewHolder a notification and get back a holder class.
 */
package com.brinenex.chatuikit.conversationlist.notification;

import com.brinenex.chatuikit.conversationlist.notification.viewholder.ConnectionNotificationViewHolder;
import com.brinenex.chatuikit.conversationlist.notification.viewholder.StatusNotificationViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Which view holder draws which kind of status notification.
 */
public class StatusNotificationManager {

    private static final StatusNotificationManager instance = new StatusNotificationManager();

    /**
     * Keys are exact runtime classes, so a subclass of a registered notification type is not found
     * here.
     */
    private final Map<Class<? extends StatusNotification>, Class<? extends StatusNotificationViewHolder>> holders = new HashMap<>();

    private StatusNotificationManager() {
        registerNotificationViewHolder(ConnectionStatusNotification.class, ConnectionNotificationViewHolder.class);
    }

    public static StatusNotificationManager getInstance() {
        return instance;
    }

    private void registerNotificationViewHolder(Class<? extends StatusNotification> notificationClass,
                                               Class<? extends StatusNotificationViewHolder> holderClass) {
        holders.put(notificationClass, holderClass);
    }

    public Class<? extends StatusNotificationViewHolder> getNotificationViewHolder(StatusNotification notification) {
        // Looks up notification.getClass() exactly; an unregistered type yields null, and a null
        // notification throws.
        return holders.get(notification.getClass());
    }
}
