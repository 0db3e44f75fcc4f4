/*
 * Checks input text against fixed patterns after trimming; empty or null text fails.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入校验.
 */
public class VerificationUtil {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits; a 1 followed by 2 as the second digit
     * fails.
     */
    private static final Pattern TEL_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    /**
     * 11 位大陆手机号.
     */
    public static boolean isValidTelNumber(String tel) {
        // Surrounding spaces are ignored by the match but stay in the caller's text.
        return !TextUtils.isEmpty(tel) && TEL_NUMBER.matcher(tel.trim()).matches();
    }

    /**
     * 非负整数 (只含数字).
     */
    public static boolean isValidNumber(String number) {
        return !TextUtils.isEmpty(number) && NUMBER.matcher(number.trim()).matches();
    }
}
