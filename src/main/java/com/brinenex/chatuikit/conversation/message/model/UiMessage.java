package com.brinenex.chatuikit.conversation.message.model;

import cn.wildfirechat.message.Message;

/**
 * A message as the conversation screen shows it.
 */
public class UiMessage {
    public Message message;

    public UiMessage(Message message) {
        this.message = message;
    }
}
