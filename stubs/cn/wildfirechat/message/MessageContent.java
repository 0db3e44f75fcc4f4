/*
 * Stand-in for the Wildfire IM client's MessageContent (no registry serves it): the base of every
 * message content type, written to and read from its stored form (MessagePayload).
 */
package cn.wildfirechat.message;

import android.os.Parcelable;

import cn.wildfirechat.message.core.MessagePayload;

import java.util.List;

public abstract class MessageContent implements Parcelable {
    /** 0 none, 1 some users (mentionedTargets), 2 everyone. */
    public int mentionedType;
    public List<String> mentionedTargets;

    public abstract MessagePayload encode();

    public abstract void decode(MessagePayload payload);

    /** The one-line text shown for the message, e.g. in the conversation list. */
    public abstract String digest(Message message);
}
