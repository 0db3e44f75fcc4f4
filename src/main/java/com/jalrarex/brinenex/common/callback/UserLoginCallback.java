/*
 * Declares a single parameterless login() callback for implementers to supply.
 */
package com.jalrarex.brinenex.common.callback;

public interface UserLoginCallback {
    public void login();
}
