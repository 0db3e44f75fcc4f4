/*
 * Drives CalendarPickerView in RANGE mode between 10 March and 1 September 2030. It taps day cells
 * found by walking the view tree and runs the UI looper after each step so that posted work
 * completes. The first test taps two days and expects every day between them selected, with FIRST,
 * MIDDLE and LAST range states on the cells and the listener told only of the tapped days. The
 * second test starts from three preselected days. It expects a tap on a full range, or on a day
 * before a lone start, to restart the selection there, and a tap before the minimum date to change
 * nothing.
 */
package com.squareup.timessquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Range selection on the trip calendar, as the trip-time screen sets it up. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPickerViewTest {

    /**
     * Dates reported to onDateSelected, in order; JUnit builds a new test instance per test, so
     * each test starts with an empty list.
     */
    private final List<Date> picked = new ArrayList<>();
    private CalendarPickerView picker;

    /**
     * month is 1-based, so day(3, 10) is 10 March 2030. clear() zeroes the time fields and
     * milliseconds, giving local midnight, so equals can match the picker's cell dates.
     */
    private static Date day(int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2030, month - 1, day);
        return cal.getTime();
    }

    /**
     * The listener is attached after init, so dates given through withSelectedDates are never
     * reported to it; picked in the second test therefore holds only tapped days.
     */
    private void open(List<Date> selected) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new CalendarPickerView(host, null);
        host.setContentView(picker);
        CalendarPickerView.FluentInitializer init = picker.init(day(3, 10), day(9, 1), false, null)
                .inMode(CalendarPickerView.SelectionMode.RANGE);
        if (selected != null) init.withSelectedDates(selected);
        picker.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                picked.add(date);
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
        // Runs every task posted to the UI thread, delayed ones included, so month rows and cells
        // exist before cell() searches them.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** The shown cell of that day of March 2030. */
    private CalendarCellView cell(int dayOfMarch) {
        return find(picker, day(3, dayOfMarch));
    }

    /**
     * Depth-first search for the cell whose descriptor belongs to the month shown and has exactly
     * this date. isCurrentMonth skips neighbouring-month padding cells, such as an April day shown
     * in March's last row. Returns null when no such cell is laid out.
     */
    private static CalendarCellView find(View view, Date date) {
        if (view instanceof CalendarCellView) {
            MonthCellDescriptor d = (MonthCellDescriptor) view.getTag();
            return d != null && d.isCurrentMonth() && d.getDate().equals(date) ? (CalendarCellView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = find(((ViewGroup) view).getChildAt(i), date);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(int dayOfMarch) {
        // The day must be laid out in March's grid; otherwise cell() returns null and this call
        // throws.
        cell(dayOfMarch).performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    @Test
    public void firstAndLastTapSelectEveryDayBetween() {
        open(null);
        tap(12);
        tap(15);
        // Tapping 12 and then 15 selects 12 through 15 inclusive, four dates, while the listener
        // hears only the two taps.
        assertEquals(Arrays.asList(day(3, 12), day(3, 13), day(3, 14), day(3, 15)), picker.getSelectedDates());
        assertEquals(Arrays.asList(day(3, 12), day(3, 15)), picked);
        MonthCellDescriptor first = (MonthCellDescriptor) cell(12).getTag();
        assertEquals(MonthCellDescriptor.RangeState.FIRST, first.getRangeState());
        assertEquals(MonthCellDescriptor.RangeState.MIDDLE, ((MonthCellDescriptor) cell(13).getTag()).getRangeState());
        assertEquals(MonthCellDescriptor.RangeState.LAST, ((MonthCellDescriptor) cell(15).getTag()).getRangeState());
        assertTrue(cell(14).isSelected());
    }

    @Test
    public void earlierDayOrFullRangeStartsOverAndPastDaysAreIgnored() {
        // The dates are given out of order (20, 16, 18); the picker spans 16 to 20, five days.
        open(Arrays.asList(day(3, 20), day(3, 16), day(3, 18)));
        assertEquals(5, picker.getSelectedDates().size());
        tap(14);
        assertEquals(Arrays.asList(day(3, 14)), picker.getSelectedDates());
        tap(11);
        assertEquals(Arrays.asList(day(3, 11)), picker.getSelectedDates());
        // 5 March is before the minimum date of 10 March, so the tap is ignored: the selection
        // stays at 11 and the listener hears nothing.
        tap(5);
        assertEquals(Arrays.asList(day(3, 11)), picker.getSelectedDates());
        assertEquals(Arrays.asList(day(3, 14), day(3, 11)), picked);
    }
}
