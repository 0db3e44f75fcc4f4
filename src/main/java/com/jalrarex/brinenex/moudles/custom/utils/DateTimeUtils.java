/*
 * Formats, parses and compares dates with the China locale; each call builds its own
 * SimpleDateFormat or Calendar, so no formatter is shared between threads.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.text.TextUtils;

import com.jalrarex.common.utils.ConvertUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与计算.
 */
public class DateTimeUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1; Calendar numbers Sunday as 1, so index 0 is Sunday.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * time 为服务器给的时间戳文本: 10 位及以下按秒, 更长按毫秒. 空文本给 "".
     */
    public static String formatDate(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        long value = ConvertUtils.stringToLong(time);
        // The length check uses the trimmed text; for example a 10-character value is taken as
        // seconds and multiplied by 1000, while a 13-character value is used as milliseconds.
        if (time.trim().length() <= 10) {
            value *= 1000;
        }
        return formatDate(value, pattern);
    }

    /**
     * 按格式解析; 无法解析时返回当前时间.
     */
    public static Date parseTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance(Locale.CHINA);
    }

    public static Calendar getCalendar(long millis) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * 如 ("周", 某个星期三) 得 "周三".
     */
    public static String getWeekStr(String prefix, long millis) {
        // For example DAY_OF_WEEK 4 picks index 3, the fourth entry after the prefix.
        return prefix + WEEK_DAYS[getCalendar(millis).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 两个日期相隔的天数, 两头都算: 同一天为 1.
     */
    public static int getDayCount(Date start, Date end) {
        // Both dates are moved to the same time of their own day before subtracting, and the
        // absolute value makes the order irrelevant; for example dates three days apart give 3 + 1
        // = 4.
        return (int) Math.abs((startOfDay(end) - startOfDay(start)) / DAY_MILLIS) + 1;
    }

    /**
     * 起止日期文本, 如 "2020.05.01 - 2020.05.06".
     */
    public static String getBetweenDate(Date start, Date end, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(start) + " - " + format.format(end);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = getCalendar();
        calendar.setTime(date);
        // Setting 12:00:00.000 keeps the time of day out of the difference, so only calendar days
        // count.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
