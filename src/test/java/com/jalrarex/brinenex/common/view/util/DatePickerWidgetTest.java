/*
 * Sets up the date wheels as the journal editor does and checks four behaviours. The day wheel
 * follows the month's length, and finish reports the picked date and closes the picker. A pick
 * earlier than the minimum is raised to the minimum, with the month and day wheels bounded below.
 * The clear button shows and fires only once a clear listener is set.
 */
package com.jalrarex.brinenex.common.view.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalrarex.brinenex.R;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The travel-date wheels, set up as the journal editor does. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerWidgetTest {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets the minimum first, then the pick, then shows; the minimum is written with slashes while
     * getCurrentValue answers with dashes.
     */
    private DatePickerWidget open(String min, int year, int month, int day) {
        DatePickerWidget picker = new DatePickerWidget(host);
        picker.setMinValue(min);
        picker.setPickValue(year, month, day);
        picker.show();
        return picker;
    }

    private static NumberPicker wheel(DatePickerWidget picker, int id) {
        return (NumberPicker) picker.findViewById(id);
    }

    @Test
    public void dayFollowsTheMonthsLengthAndFinishGivesDate() {
        final String[] got = new String[1];
        DatePickerWidget picker = open("1970/01/01", 2023, 1, 31);
        // The listener reads the value at finish time, so it reports whatever the wheels show
        // then.
        picker.setOnFinishClickListener(v -> got[0] = picker.getCurrentValue());
        assertEquals(31, wheel(picker, R.id.date_picker_day).getMaxValue());

        // setValueAndNotify fires the change listener that adjusts the day wheel, so 31 January
        // 2023 becomes 28 February.
        wheel(picker, R.id.date_picker_month).setValueAndNotify(2); // turned to February
        assertEquals(28, wheel(picker, R.id.date_picker_day).getMaxValue());
        assertEquals(28, wheel(picker, R.id.date_picker_day).getValue());
        // 2024 is a leap year, so February gets 29 days, but the day stays at 28 because 28 is
        // already in range.
        wheel(picker, R.id.date_picker_year).setValueAndNotify(2024);
        assertEquals(29, wheel(picker, R.id.date_picker_day).getMaxValue());

        picker.findViewById(R.id.date_picker_finish).performClick();
        assertEquals("2024-02-28", got[0]);
        assertFalse(picker.isShowing());
    }

    @Test
    public void nothingBeforeTheMinimumAndClearOnlyWithListener() {
        // Asks for 1 December 2019 with a minimum of 15 March 2020, and the pick is raised to the
        // minimum.
        DatePickerWidget picker = open("2020/03/15", 2019, 12, 1);
        assertEquals("2020-03-15", picker.getCurrentValue());
        // In the minimum's year and month, the month wheel starts at 3 and the day wheel at 15.
        assertEquals(3, wheel(picker, R.id.date_picker_month).getMinValue());
        assertEquals(15, wheel(picker, R.id.date_picker_day).getMinValue());
        // Without a clear listener the clear button is hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.date_picker_clear).getVisibility());

        final boolean[] cleared = {false};
        DatePickerWidget withClear = new DatePickerWidget(host);
        withClear.setOnPickerClearListener(() -> cleared[0] = true);
        // Shown with no minimum or pick set, only to reach the clear button.
        withClear.show();
        withClear.findViewById(R.id.date_picker_clear).performClick();
        assertTrue(cleared[0]);
    }
}
