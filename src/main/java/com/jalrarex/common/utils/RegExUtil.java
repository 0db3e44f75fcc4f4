package com.jalrarex.common.utils;

import java.util.regex.Pattern;

public class RegExUtil {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: eleven digits starting 13 to 19.
     */
    public static boolean matcbPhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }
}
