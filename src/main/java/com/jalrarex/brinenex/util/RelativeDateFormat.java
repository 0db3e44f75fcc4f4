/*
 * Turns a past date into a short Chinese relative label. It compares the date with the current
 * time and picks the first range the gap falls below. Dates in the future are shown as yyyy-MM-dd
 * instead.
 */
package com.jalrarex.brinenex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A past time told relative to now: 刚刚, N分钟前, N小时前, 昨天, N天前, N个月前, N年前.
 */
public class RelativeDateFormat {

    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    public static String format(Date date) {
        long delta = new Date().getTime() - date.getTime();
        if (delta < 0) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        }
        if (delta < ONE_MINUTE) {
            return "刚刚";
        }
        if (delta < ONE_HOUR) {
            return delta / ONE_MINUTE + "分钟前";
        }
        if (delta < ONE_DAY) {
            return delta / ONE_HOUR + "小时前";
        }
        // "昨天" here means 24 to 48 hours ago, not the previous calendar day.
        if (delta < 2 * ONE_DAY) {
            return "昨天";
        }
        if (delta < 30 * ONE_DAY) {
            return delta / ONE_DAY + "天前";
        }
        if (delta < 365 * ONE_DAY) {
            // A month counts as 30 days and a year as 365, so 45 days gives "1个月前" and 400 days
            // gives "1年前".
            return delta / (30 * ONE_DAY) + "个月前";
        }
        return delta / (365 * ONE_DAY) + "年前";
    }
}
