/*
 * Stand-in for LeanCloud's old SDK entry point (com.avos.avoscloud; no registry serves it). It
 * keeps the context and keys it is given and connects to nothing.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static Context applicationContext;
    static String appId;
    static String appKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appId = applicationId;
        appKey = clientKey;
    }
}
