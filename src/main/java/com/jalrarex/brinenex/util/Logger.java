/*
 * Passes debug, warning and error messages to android.util.Log only while the public IS_OPEN flag
 * is true, and any code can change that flag at run time.
 */
package com.jalrarex.brinenex.util;

import android.util.Log;

/**
 * Log wrapper that writes only while IS_OPEN is set.
 */
public class Logger {

    public static boolean IS_OPEN = false;

    public static void d(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        if (IS_OPEN) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (IS_OPEN) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (IS_OPEN) Log.e(tag, String.valueOf(msg));
    }
}
