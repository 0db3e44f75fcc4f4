/*
 * Stand-in for the Wildfire IM client's MessageDirection (no registry serves it): whether the
 * signed-in user sent or received a message.
 */
package cn.wildfirechat.message.core;

public enum MessageDirection {
    Send,
    Receive
}
