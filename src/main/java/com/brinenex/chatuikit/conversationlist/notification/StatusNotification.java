package com.brinenex.chatuikit.conversationlist.notification;

/**
 * A notice shown above the conversation list; StatusNotificationManager names the view holder
 * that draws each kind.
 */
public abstract class StatusNotification {
}
