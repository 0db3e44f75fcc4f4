package com.brinenex.chatuikit.conversation;

import com.brinenex.chatuikit.R;

/**
 * Turns the layout codes of the @LayoutRes annotations into layout resources (resource ids are
 * not constants in the kit, so the annotations carry fixed codes).
 */
public class LayoutResId {

    public static final int TEXT_MESSAGE = 783;
    public static final int CFB_MESSAGE = 784;
    public static final int CONNECTION_STATUS_NOTIFICATION = 785;

    public static int getMessageLayoutResId(int code) {
        switch (code) {
            case TEXT_MESSAGE:
                return R.layout.conversation_item_text;
            case CFB_MESSAGE:
                return R.layout.conversation_item_cfb_message;
            default:
                throw new IllegalArgumentException("no message layout for code " + code);
        }
    }

    public static int getNotificationLayoutResId(int code) {
        switch (code) {
            case CONNECTION_STATUS_NOTIFICATION:
                return R.layout.conversationlist_item_notification_connection_status;
            default:
                throw new IllegalArgumentException("no notification layout for code " + code);
        }
    }
}
