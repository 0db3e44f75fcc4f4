/*
 * Formats travel dates as month and day for display and as year-month-day for the server, with no
 * time of day in either text.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 需求里的出行日期文本.
 */
public class DateUtilsl {

    /**
     * 显示用的起止日期, 如 "05月01日-05月06日"; 缺一头则只给另一头.
     */
    public static String dateToTime(Date start, Date end) {
        // Built per call, so the methods share no formatter; both ends of the range use the same
        // month-day pattern.
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        if (start == null) {
            return end == null ? "" : format.format(end);
        }
        if (end == null) {
            return format.format(start);
        }
        return format.format(start) + "-" + format.format(end);
    }

    /**
     * 提交给服务器的日期, 如 "2020-05-01"; 空日期给 "".
     */
    public static String StrChangTime(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
