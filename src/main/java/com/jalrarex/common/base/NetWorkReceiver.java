package com.jalrarex.common.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrarex.common.utils.AcUtils;

/**
 * Hears connectivity changes and tells every open activity that is a BaseInterface the type of the
 * network now connected (a ConnectivityManager.TYPE_* value), or -1 when there is none.
 */
public class NetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int state = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            state = info.getType();
        }
        for (Activity activity : AcUtils.getActivities()) {
            if (activity instanceof BaseInterface) {
                ((BaseInterface) activity).onNetWorkChange(state);
            }
        }
    }
}
