package com.jalrarex.brinenex.util;

import android.content.Context;
import android.os.Build;

/**
 * System checks for the translucent status bar.
 */
public class BuildUtil {

    /**
     * True on MIUI V6 or later, read from the system property ro.miui.ui.version.name ("V6", ...).
     */
    public static boolean checkIsMiui6(Context context) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String name = (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.miui.ui.version.name", "");
            if (name != null && name.startsWith("V")) {
                return Integer.parseInt(name.substring(1)) >= 6;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean checkIsLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
