/*
 * Gathers device and display facts. Pixel conversions and screen sizes read DisplayMetrics through
 * metrics, while the version, device id, MAC address and process name come from system services.
 * Other helpers hide the keyboard and check or open the notification settings. The device id is
 * cached in a static field filled by initPhoneDeviceID, which getDeviceID calls while the field is
 * still null.
 */
package com.jalrarex.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationManagerCompat;

import com.jalrarex.common.base.BaseApplication;

/**
 * Device and display facts. The forms without a Context use the application's.
 */
public class AndroidPlatformUtil {

    private static DisplayMetrics metrics(Context context) {
        // Falls back from the given context to the application, and then to the system resources,
        // which need no Context at all.
        Context c = context != null ? context : BaseApplication.app;
        return c != null ? c.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        return dpToPx(dp, null);
    }

    public static int dpToPx(int dp, Context context) {
        // applyDimension multiplies by the density: 16 dp at density 2.75 gives 44.0. Rounding
        // keeps a value like 43.99 at 44 instead of truncating it to 43.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dip2px(int dp) {
        // Same as dpToPx(dp), using the application's metrics.
        return dpToPx(dp, null);
    }

    public static int spToPx(int sp, Context context) {
        // Sp is scaled by the density and by the user's font scale: 14 sp at density 3 with font
        // scale 1.15 gives 48.3, rounded to 48.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int getDeviceScreenWidth() {
        return metrics(null).widthPixels;
    }

    public static int getDeviceScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getDeviceScreenHeight() {
        return metrics(null).heightPixels;
    }

    /**
     * Screen size as "width*height", e.g. "1080*1920".
     */
    public static String getDeviceRes(Context context) {
        DisplayMetrics dm = metrics(context);
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * The installed versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The manifest may leave versionName unset, which is read here as "".
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String sDeviceId;

    /**
     * Reads the phone's device id (IMEI; Android id where that is refused) and keeps it for
     * getDeviceID.
     */
    public static void initPhoneDeviceID(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm != null ? tm.getDeviceId() : null;
        } catch (Exception e) {
            // no permission, or not allowed on this Android version
        }
        // Used when there is no telephony service, the call threw, or it returned null.
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Stays null if both sources gave nothing, so getDeviceID tries again on its next call.
        sDeviceId = id;
    }

    /**
     * The id kept by initPhoneDeviceID, else the Android id, or "".
     */
    public static String getDeviceID(Context context) {
        if (sDeviceId == null) {
            initPhoneDeviceID(context);
        }
        return sDeviceId != null ? sDeviceId : "";
    }

    public static String getMacAddress(Context context) {
        try {
            // The wifi service is taken from the application context. A missing service,
            // connection info or address all give "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            String mac = info != null ? info.getMacAddress() : null;
            return mac != null ? mac : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Name of the process this code runs in, or null when it is not found.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            // Matches this process's pid against the running processes. The result is null when
            // the list is null or no entry has that pid.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so the keyboard is left as it is.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean notificationIsEnabled(Context context) {
        // False when the user has turned notifications off for this app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system page of this app's notification settings.
     */
    public static void setNotification(Context context) {
        Intent intent;
        // From Android O on there is a page for one app's notification settings, addressed by the
        // package extra. Older versions open the app's details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
