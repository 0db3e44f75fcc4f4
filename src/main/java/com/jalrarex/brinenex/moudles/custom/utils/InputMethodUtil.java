/*
 * Hides the soft keyboard for an Activity by passing the window token of its focused view to the
 * input method service.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘.
 */
public class InputMethodUtil {

    /**
     * 收起 context (须为 Activity) 当前焦点处的软键盘.
     */
    public static void hideKeyboard(Context context) {
        // Any other Context, such as an application context, is ignored since it has no window to
        // take a token from.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) {
            // Without a focused view the decor view supplies the window token, so the keyboard is
            // still hidden.
            focus = ((Activity) context).getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
