/*
 * Stand-in for the Wildfire IM client's SendMessageCallback (no registry serves it): the outcome of
 * ChatManager.sendMessage.
 */
package cn.wildfirechat.remote;

public interface SendMessageCallback {
    void onSuccess(long messageUid, long timestamp);

    void onFail(int errorCode);
}
