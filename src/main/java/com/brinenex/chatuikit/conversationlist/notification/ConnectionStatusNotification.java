package com.brinenex.chatuikit.conversationlist.notification;

/**
 * The chat client is not connected: value says what it is doing.
 */
public class ConnectionStatusNotification extends StatusNotification {
    public String value;

    public ConnectionStatusNotification(String value) {
        this.value = value;
    }
}
