/*
 * Shows short toasts from any thread, using a context stored by init. On the main thread the toast
 * is shown at once. From any other thread it is posted to a Handler bound to the main looper.
 * Calls made before init are dropped.
 */
package com.jalrarex.brinenex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Short toasts from any thread, through the context given to init.
 */
public class Toast {

    private static Context sContext;
    private static Handler sHandler;

    public static void init(Context context) {
        // The application context is kept so that a passed-in activity is not held beyond its
        // life. The given context is used only when it has no application context.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing before init or for empty text.
     */
    public static void show(final CharSequence text) {
        if (sContext == null || text == null || text.length() == 0) {
            return;
        }
        // Only the main looper counts here. Calls from any other thread, even one with its own
        // looper, are posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.widget.Toast.makeText(sContext, text, android.widget.Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(sContext, text, android.widget.Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
