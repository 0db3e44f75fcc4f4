/*
 * Declares a success path that carries an open id and an access token, and a failure path that
 * carries a message.
 */
package com.jalrarex.brinenex.common.callback;

public interface WxGetTokenCallback {
    public void onSuccess(String openId, String accessToken);
    public void onFailure(String message);
}
