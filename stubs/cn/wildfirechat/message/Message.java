/*
 * Stand-in for the Wildfire IM client's Message (no registry serves it): one chat message as the
 * in-memory ChatManager stores and lists it.
 */
package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.model.Conversation;

public class Message {
    /** Local id, set when ChatManager stores the message. */
    public long messageId;
    public Conversation conversation;
    public String sender;
    public MessageContent content;
    public MessageDirection direction;
    /** When it was stored, in milliseconds. */
    public long serverTime;

    public Message() {
    }
}
