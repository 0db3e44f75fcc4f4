/*
 * Registers a push platform for the app with an app ID and key.
 */
package com.jalrarex.pushservice.common;

import android.app.Application;

public interface PushInterface {
     void regist(Application app, String APP_ID, String APP_KEY);


}
