/*
 * Keeps the chosen year, month and day in fields and mirrors them onto three NumberPicker wheels
 * from the dialog layout. Every change, whether from a wheel or a setter, goes through
 * updateRanges. That method clamps the date between a minimum and a maximum year, then narrows
 * each wheel to what the chosen year and month allow. Setters may run before show; the fields are
 * then clamped alone, and show pushes them onto the wheels. Finish and clear both dismiss the
 * dialog before calling their listener.
 */
package com.jalrarex.brinenex.common.view.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

import net.simonvt.numberpicker.NumberPicker;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Three-wheel date dialog (year, month, day). The value is read back as "yyyy-MM-dd" once finish
 * is tapped. With a clear listener set, a clear button empties the caller's date.
 */
public class DatePickerWidget extends Dialog {

    public interface OnPickerClearListener {
        void onClear();
    }

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;
    private View.OnClickListener mOnFinishClickListener;
    private OnPickerClearListener mOnPickerClearListener;

    private int mYear;
    private int mMonth; // 1..12
    private int mDay;
    private int mMinYear = 1970;
    private int mMinMonth = 1;
    private int mMinDay = 1;
    /**
     * Set to ten years past the year the dialog was constructed; the year wheel never goes beyond
     * it.
     */
    private final int mMaxYear;

    private final NumberPicker.OnValueChangeListener mOnValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // All three wheels are read, not only the one that moved, and updateRanges may then
            // correct them. Moving the month from 1 to 2 with day 31 brings the day down to 28 or
            // 29.
            mYear = mYearPicker.getValue();
            mMonth = mMonthPicker.getValue();
            mDay = mDayPicker.getValue();
            updateRanges();
        }
    };

    public DatePickerWidget(Context context) {
        super(context, R.style.CommonDialog);
        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        mMonth = today.get(Calendar.MONTH) + 1;
        mDay = today.get(Calendar.DAY_OF_MONTH);
        mMaxYear = mYear + 10;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_picker_dialog);
        setCanceledOnTouchOutside(false);
        mYearPicker = (NumberPicker) findViewById(R.id.date_picker_year);
        mMonthPicker = (NumberPicker) findViewById(R.id.date_picker_month);
        mDayPicker = (NumberPicker) findViewById(R.id.date_picker_day);
        mMonthPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        mDayPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        mYearPicker.setOnValueChangedListener(mOnValueChangeListener);
        mMonthPicker.setOnValueChangedListener(mOnValueChangeListener);
        mDayPicker.setOnValueChangedListener(mOnValueChangeListener);

        TextView finishBtn = (TextView) findViewById(R.id.date_picker_finish);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnFinishClickListener != null) {
                    mOnFinishClickListener.onClick(v);
                }
            }
        });
        findViewById(R.id.date_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View clearBtn = findViewById(R.id.date_picker_clear);
        // Visibility is decided here, when onCreate runs on the first show, so the clear listener
        // must be set before that.
        clearBtn.setVisibility(mOnPickerClearListener != null ? View.VISIBLE : View.GONE);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnPickerClearListener != null) {
                    mOnPickerClearListener.onClear();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // the wheels exist once super.show() has run onCreate
        updateRanges();
    }

    /** Keeps the date within the minimum and each wheel within the chosen year and month. */
    private void updateRanges() {
        // A date before the minimum jumps to the whole minimum date, not field by field.
        if (compare(mYear, mMonth, mDay, mMinYear, mMinMonth, mMinDay) < 0) {
            mYear = mMinYear;
            mMonth = mMinMonth;
            mDay = mMinDay;
        }
        mYear = Math.min(mYear, mMaxYear);
        // The month and day floors rise above 1 only in the minimum year and month. With a minimum
        // of year y, month 3, day 15, the month starts at 3 only in year y, and the day starts at
        // 15 only in month 3 of year y.
        int monthMin = mYear == mMinYear ? mMinMonth : 1;
        mMonth = Math.max(monthMin, Math.min(mMonth, 12));
        int dayMin = mYear == mMinYear && mMonth == mMinMonth ? mMinDay : 1;
        Calendar cal = Calendar.getInstance();
        // Setting day 1 keeps the lenient Calendar from rolling into the next month before the
        // maximum is read, so month 2 of a leap year gives 29.
        cal.set(mYear, mMonth - 1, 1);
        int dayMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        mDay = Math.max(dayMin, Math.min(mDay, dayMax));
        // Before onCreate the wheels are null, so only the fields are clamped.
        if (mYearPicker == null) {
            return;
        }
        setRange(mYearPicker, mMinYear, mMaxYear, mYear);
        setRange(mMonthPicker, monthMin, 12, mMonth);
        setRange(mDayPicker, dayMin, dayMax, mDay);
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        // the value is moved into the new range first, so that the picker never holds one outside it
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        picker.setValue(value);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    private static int compare(int y1, int m1, int d1, int y2, int m2, int d2) {
        // Packs each date as y*10000 + m*100 + d, so year y, month 3, day 5 becomes y*10000+305,
        // and integer order matches date order for months and days below 100.
        return Integer.compare(y1 * 10000 + m1 * 100 + d1, y2 * 10000 + m2 * 100 + d2);
    }

    /** The earliest date that can be picked, as "yyyy/MM/dd" (or with '-' or '.'). */
    public void setMinValue(String minDate) {
        // An unreadable date leaves the current minimum in place.
        int[] date = parse(minDate);
        if (date != null) {
            mMinYear = date[0];
            mMinMonth = date[1];
            mMinDay = date[2];
            updateRanges();
        }
    }

    /** Moves the wheels to the given date; month is 1..12. */
    public void setPickValue(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        updateRanges();
    }

    /** Moves the wheels to a "yyyy-MM-dd" date; an unreadable one is ignored. */
    public void setPickValue(String date) {
        int[] value = parse(date);
        if (value != null) {
            setPickValue(value[0], value[1], value[2]);
        }
    }

    public void setInitValue(String date) {
        setPickValue(date);
    }

    private static int[] parse(String date) {
        if (date == null) {
            return null;
        }
        // Splits on '-', '/', '.' or whitespace and ignores any parts after the third. Fewer than
        // three parts, or a part that is not a number, returns null.
        String[] parts = date.trim().split("[-/.\\s]");
        if (parts.length < 3) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The chosen date as "yyyy-MM-dd". */
    public String getCurrentValue() {
        DecimalFormat twoDigits = new DecimalFormat("00");
        // Month and day are padded to two digits, so month 3, day 5 gives "-03-05"; the year is
        // written as is.
        return mYear + "-" + twoDigits.format(mMonth) + "-" + twoDigits.format(mDay);
    }

    public void setOnFinishClickListener(View.OnClickListener listener) {
        mOnFinishClickListener = listener;
    }

    public void setOnPickerClearListener(OnPickerClearListener listener) {
        mOnPickerClearListener = listener;
    }
}
