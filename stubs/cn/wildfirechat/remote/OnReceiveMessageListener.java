/*
 * Stand-in for the Wildfire IM client's OnReceiveMessageListener (no registry serves it): told of
 * messages that reach the signed-in user.
 */
package cn.wildfirechat.remote;

import cn.wildfirechat.message.Message;

import java.util.List;

public interface OnReceiveMessageListener {
    void onReceiveMessage(List<Message> messages, boolean hasMore);
}
