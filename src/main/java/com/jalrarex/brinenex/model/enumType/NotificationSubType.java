package com.jalrarex.brinenex.model.enumType;

/**
 * Resource a notification points at (Notification.sub_category); values follow ResourceType.
 */
public enum NotificationSubType {
    ROUTE(1), THEME(2), JOURNAL(3), POI_COMMENT(6), TOPIC(8), ALBUM(9), EVENT(10), PRODUCT(12);

    private final int value;

    NotificationSubType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
