/*
 * Declares success, failure and cancel paths; success carries a nickname, an avatar, an int sex
 * code and a province.
 */
package com.jalrarex.brinenex.common.callback;

public interface WxGetUserInfoCallback {
    public void onSuccess(String nickname, String avatar, int sex, String province);
    public void onFailure(String message);
    public void cancel();
}
