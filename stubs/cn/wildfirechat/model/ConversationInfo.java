/*
 * Stand-in for the Wildfire IM client's ConversationInfo (no registry serves it): a conversation as
 * the conversation list shows it (ChatManager.getConversationList).
 */
package cn.wildfirechat.model;

import cn.wildfirechat.message.Message;

public class ConversationInfo {
    public Conversation conversation;
    public Message lastMessage;
    public long timestamp;

    public ConversationInfo() {
    }
}
