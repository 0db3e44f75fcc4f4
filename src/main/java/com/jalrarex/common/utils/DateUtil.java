package com.jalrarex.common.utils;

public class DateUtil {

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * English abbreviation of a month number: "3" or "03" gives "Mar"; anything else is returned
     * as it is.
     */
    public static String getMonth(String month) {
        int m = ConvertUtils.stringToInt(month);
        return m >= 1 && m <= 12 ? MONTHS[m - 1] : month;
    }
}
