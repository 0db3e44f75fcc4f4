/*
 * Keeps the days picked in the calendar and counts the trip's length from the first and last of
 * them. Both ends are moved to noon of their day first, so the time of day never changes the
 * count.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历中选中的日期 (按时间先后), 首末两天即行程起止.
 */
public class DateBean implements Serializable {

    private List<Date> date;

    public DateBean(List<Date> date) {
        // Copies the caller's list, so later changes to that list do not change the trip. A null
        // list throws here.
        this.date = new ArrayList<>(date);
    }

    public List<Date> getDate() {
        return date;
    }

    /**
     * 首末两天之间的天数, 两头都算: 同一天为 1 天. 无日期为 0.
     */
    public int getDaysBetween() {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        // Worked example, with no clock change between the dates: 1st at 23:00 and 3rd at 01:00
        // both become noon, 48 hours apart. That divides to 2, plus 1, giving 3 days. A single
        // date gives 0 + 1 = 1.
        return (int) ((startOfDay(date.get(date.size() - 1)) - startOfDay(date.get(0))) / (24L * 60 * 60 * 1000)) + 1;
    }

    private static long startOfDay(Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // noon avoids a daylight-saving hour turning a whole day into 23 hours
        return calendar.getTimeInMillis();
    }
}
