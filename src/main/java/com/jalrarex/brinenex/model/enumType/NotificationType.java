/*
 * Numbers the notification categories from one to eleven, declared in that same order; value()
 * gives the integer stored on a notification.
 */
package com.jalrarex.brinenex.model.enumType;

/**
 * Category of a notification (Notification.category, push message type).
 */
public enum NotificationType {
    OFFICIAL(1), FOLLOW(2), LIKE(3), COMMENT_JOURNAL(4), REPLY_COMMENT(5), COLLECT_JOURNAL(6), RECOMMEND(7),
    COMMENT_EVENT(8), RECOMMEND_JOURNAL(9), JOURNAL_LIKE(10), INVITATION(11);

    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
