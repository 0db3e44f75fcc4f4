package com.jalrarex.brinenex.moudles.custom.protocol;

import android.content.Context;

/**
 * One modal "请稍候" dialog at a time while a query runs: show opens it (closing any earlier one),
 * hideMe closes it.
 */
public class ProgressDialog {

    private static android.app.ProgressDialog sDialog;

    public static void show(Context context) {
        hideMe();
        sDialog = android.app.ProgressDialog.show(context, null, "请稍候...", true, false);
    }

    public static void hideMe() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone.
            }
            sDialog = null;
        }
    }
}
