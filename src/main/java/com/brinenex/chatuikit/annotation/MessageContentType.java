/*
 * Read at run time by MessageViewHolderManager.registerMessageViewHolder, which maps each listed
 * content class to the annotated holder.
 */
package com.brinenex.chatuikit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import cn.wildfirechat.message.MessageContent;

/**
 * The message contents a message view holder shows.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageContentType {
    Class<? extends MessageContent>[] value();
}
