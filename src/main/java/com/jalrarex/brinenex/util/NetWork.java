/*
 * Reports whether the device has a connection, and of which kind, from the active network of the
 * application context. Each public method goes through getActiveInfo. When there is no context, no
 * connectivity service or no active network, getActiveInfo yields null, and that counts as no
 * connection.
 */
package com.jalrarex.brinenex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrarex.brinenex.app.BrinenexApplication;

/**
 * Connectivity of the application's context.
 */
public class NetWork {

    public static final int NETTYPE_NONE = 0;
    public static final int NETTYPE_MOBILE = 1;
    public static final int NETTYPE_WIFI = 2;

    private static NetworkInfo getActiveInfo() {
        Context context = BrinenexApplication.getContext();
        // Without an application context, every check answers as if the device were offline.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isAvailable() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable() {
        return getNetType() == NETTYPE_WIFI;
    }

    public static boolean isMobileAvailable() {
        return getNetType() == NETTYPE_MOBILE;
    }

    /**
     * NETTYPE_WIFI on Wi-Fi, NETTYPE_MOBILE on mobile data, NETTYPE_NONE without a connection.
     */
    public static int getNetType() {
        NetworkInfo info = getActiveInfo();
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        // Every connected type other than Wi-Fi, Ethernet for example, counts as NETTYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_MOBILE;
    }
}
