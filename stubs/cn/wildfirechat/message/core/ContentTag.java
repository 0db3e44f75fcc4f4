/*
 * Stand-in for the Wildfire IM client's ContentTag (no registry serves it): the content type number
 * a MessageContent class is stored and decoded under (ChatManager.registerMessageContent).
 */
package cn.wildfirechat.message.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentTag {
    int type();

    PersistFlag flag() default PersistFlag.Persist;
}
