/*
 * Receives push events: logout, user refresh, a token with its platform type, a refreshed token,
 * and received or clicked messages.
 */
package com.jalrarex.pushservice.common;

import android.content.Context;

public interface PushCallBack {
     void onLogout();

     void  onRefrashUser(String user);

     void onToken(int type, String token);

     void onRefreashToken(String token);

     void onRecivedMessage(Context context, String msg);

     void onMessageClick(Context context, String msg);
}
