/*
 * Stand-in for the Wildfire IM client's MessagePayload (no registry serves it): a message content in
 * stored form, as MessageContent.encode gives it and decode reads it.
 */
package cn.wildfirechat.message.core;

import java.util.List;

public class MessagePayload {
    public int contentType;
    public String searchableContent;
    public String content;
    public int mentionedType;
    public List<String> mentionedTargets;

    public MessagePayload() {
    }
}
