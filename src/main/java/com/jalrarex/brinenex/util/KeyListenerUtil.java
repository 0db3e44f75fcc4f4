package com.jalrarex.brinenex.util;

import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

/**
 * Key listeners for numeric input fields.
 */
public class KeyListenerUtil {

    /**
     * Digits only.
     */
    public static KeyListener getNumberListener() {
        return DigitsKeyListener.getInstance(false, false);
    }

    /**
     * Digits with a decimal point.
     */
    public static KeyListener getDecimalListener() {
        return DigitsKeyListener.getInstance(false, true);
    }
}
