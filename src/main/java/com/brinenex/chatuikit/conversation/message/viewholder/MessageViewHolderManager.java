/*
 * Keeps one process-wide registry that maps message content classes to the holders that show them,
 * plus an ordered list of holders whose positions serve as view-type numbers. The constructor
 * registers the text holder first, so it sits at index 0 and is the fallback for contents with no
 * mapping. Every method synchronizes on the single instance.
 */
package com.brinenex.chatuikit.conversation.message.viewholder;

import cn.wildfirechat.message.MessageContent;

import com.brinenex.chatuikit.annotation.MessageContentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which view holder shows which message content. Holders name their contents with
 * @MessageContentType; contents without a holder are shown as text.
 */
public class MessageViewHolderManager {

    private static final MessageViewHolderManager instance = new MessageViewHolderManager();

    private final Map<Class<? extends MessageContent>, Class<? extends NormalMessageContentViewHolder>> holderByContent = new HashMap<>();
    private final List<Class<? extends NormalMessageContentViewHolder>> holders = new ArrayList<>();

    private MessageViewHolderManager() {
        registerMessageViewHolder(TextMessageContentViewHolder.class);
    }

    public static MessageViewHolderManager getInstance() {
        return instance;
    }

    public synchronized void registerMessageViewHolder(Class<? extends NormalMessageContentViewHolder> holderClass) {
        MessageContentType contentType = holderClass.getAnnotation(MessageContentType.class);
        if (contentType == null) {
            throw new IllegalArgumentException(holderClass.getName() + " has no @MessageContentType");
        }
        for (Class<? extends MessageContent> contentClass : contentType.value()) {
            // A later holder that names the same content replaces the earlier mapping, but the
            // earlier holder stays in the list, so existing indexes do not shift.
            holderByContent.put(contentClass, holderClass);
        }
        // Registering a holder again keeps its first index; only new holders are appended.
        if (!holders.contains(holderClass)) {
            holders.add(holderClass);
        }
    }

    public synchronized Class<? extends NormalMessageContentViewHolder> getMessageContentViewHolder(Class<? extends MessageContent> contentClass) {
        Class<? extends NormalMessageContentViewHolder> holderClass = holderByContent.get(contentClass);
        return holderClass != null ? holderClass : TextMessageContentViewHolder.class;
    }

    /**
     * A number per registered holder, for the list's view types.
     */
    public synchronized int indexOf(Class<? extends NormalMessageContentViewHolder> holderClass) {
        return holders.indexOf(holderClass);
    }

    public synchronized Class<? extends NormalMessageContentViewHolder> getHolder(int index) {
        // An index past the end of the list throws IndexOutOfBoundsException. The adapter only
        // passes indexes it got from indexOf.
        return holders.get(index);
    }
}
