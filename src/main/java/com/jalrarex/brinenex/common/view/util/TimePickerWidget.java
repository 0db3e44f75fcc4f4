/*
 * Shows a modal dialog with hour and minute wheels and returns the chosen time as a two-digit
 * "HH:mm" string. Callers can store an initial "hour:minute" string with setInitValue and register
 * a finish callback. onCreate sets up the wheels from the hour bounds and clamps the stored time,
 * then show parses the initial string and pushes mHour and mMinute into the wheels. Both
 * value-change listeners reload mHour and mMinute from the two wheels, so getCurrentValue reads
 * the latest wheel positions.
 */
package com.jalrarex.brinenex.common.view.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.StrUtils;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

import net.simonvt.numberpicker.NumberPicker;

public class TimePickerWidget extends Dialog {

    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    private TextView mFinishBtn;
    private TextView mCancelBtn;
    private Context mContext;
    private int mHour;
    private int mMinute;
    /**
     * With these defaults and zero minimums, the hour wheel runs 0..23 and the minute wheel runs
     * 0..59.
     */
    private int mMaxHour = 23;
    private int mMaxMinute = 59;
    private int mMinHour;
    private int mMinMinute;
    /**
     * Text in "hour:minute" form, parsed only in show.
     */
    private String mInitTime;

    private DialogInterface.OnDismissListener mOnDissmissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mHourPicker.clearInputTextFocus();
            mMinutePicker.clearInputTextFocus();
        }
    };
    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TimePickerWidget.this.dismiss();
        }
    };
    private View.OnClickListener mFinishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TimePickerWidget.this.dismiss();
            // Unlike the location picker, the finish callback is optional here.
            if (mOnFinishClickListener != null) {
                mOnFinishClickListener.onClick(v);
            }
        }
    };
    private View.OnClickListener mOnFinishClickListener;

    private NumberPicker.OnValueChangeListener mOnHourChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mHour = newVal;
            mMinute = mMinutePicker.getValue();
            updateValue();
        }

    };

    private NumberPicker.OnValueChangeListener mOnMinuteChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mHour = mHourPicker.getValue();
            mMinute = newVal;
            updateValue();
        }

    };


    public TimePickerWidget(Context context) {
        super(context, R.style.CommonDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_picker_dialog);
        setCanceledOnTouchOutside(false);
        mHourPicker = (NumberPicker) findViewById(R.id.time_picker_hour);
        mMinutePicker = (NumberPicker) findViewById(R.id.time_picker_minute);

        // A zero bound falls back to the full 0..23 range, which matches the defaults.
        if (mMinHour != 0) {
            mHourPicker.setMinValue(mMinHour);
        } else {
            mHourPicker.setMinValue(0);
        }

        if (mMaxHour != 0) {
            mHourPicker.setMaxValue(mMaxHour);
        } else {
            mHourPicker.setMaxValue(23);
        }

        mHourPicker.setOnValueChangedListener(mOnHourChangeListener);
        mHourPicker.setFocusable(false);
        mHourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        mHourPicker.setFocusableInTouchMode(false);
        mHourPicker.setWrapSelectorWheel(true);
        mHourPicker.setInputAble(false);

        mMinutePicker.setFocusable(true);
        mMinutePicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        mMinutePicker.setFocusableInTouchMode(true);
        mMinutePicker.setOnValueChangedListener(mOnMinuteChangeListener);
        mMinutePicker.setInputAble(false);
        mMinutePicker.setWrapSelectorWheel(true);

        mFinishBtn = (TextView) findViewById(R.id.date_picker_finish);
        mFinishBtn.setOnClickListener(mFinishClickListener);
        mCancelBtn = (TextView) findViewById(R.id.date_picker_cancel);
        mCancelBtn.setOnClickListener(mCancelClickListener);

        // Clamps the stored time to the upper bound; with defaults, an hour of 25 and minute of 70
        // become 23:59, while 23:10 stays as it is.
        if (mMaxHour != 0 && mHour >= mMaxHour) {
            mHour = mMaxHour;
            if (mMinute >= mMaxMinute) {
                mMinute = mMaxMinute;
            }
        }

        // Must run after the clamp, because it compares mHour with the bounds.
        setMinuteRange();
        mHourPicker.setValue(mHour);
        mMinutePicker.setValue(mMinute);
        setOnDismissListener(mOnDissmissListener);
    }

    public void setOnFinishClickListener(View.OnClickListener onFinishClickListener) {
        mOnFinishClickListener = onFinishClickListener;
    }

    /**
     * The minute range is set only here, from mHour as it is when onCreate runs, and later hour
     * changes do not recompute it. With the defaults, an hour of 0 takes the first branch and gets
     * 0..59.
     */
    private void setMinuteRange() {
        if (mHour == mMinHour) {
            // 最低点
            mMinutePicker.setMinValue(mMinMinute);
            mMinutePicker.setMaxValue(59);
        } else if (mHour == mMaxHour) {
            // 最高点
            mMinutePicker.setMinValue(0);
            mMinutePicker.setMaxValue(mMaxMinute);
        } else {
            mMinutePicker.setMinValue(0);
            mMinutePicker.setMaxValue(59);
        }
    }

    /**
     * 获取当前的值
     */
    public String getCurrentValue() {
        // After a failed parse both fields are -1, so an empty string is returned.
        if (mHour >= 0 && mMinute >= 0) {
            return format(mHour) + ":" + format(mMinute);
        } else {
            return "";
        }
    }

    public String format(int value) {
        // The "00" pattern pads to at least two digits: 7 becomes "07" and 123 stays "123".
        DecimalFormat formatter = new DecimalFormat("00");
        return formatter.format(value);
    }

    @Override
    public void show() {
        super.show();

        // Dialog.show runs onCreate on the first show, so the wheels exist by now. For example,
        // "9:05" gives hour 9 and minute 5, "ab:05" fails and sets both fields to -1, and a string
        // with fewer than two tokens leaves the stored time unchanged.
        if (!StrUtils.isEmpty(mInitTime) && mHourPicker != null) {
            StringTokenizer token = new StringTokenizer(mInitTime, ":");
            if (token.countTokens() >= 2) {
                try {
                    mHour = Integer.valueOf(token.nextToken());
                    mMinute = Integer.valueOf(token.nextToken());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mHour = -1;
                    mMinute = -1;
                }
            }
        }
        updateValue();
    }

    /**
     * Negative values left by a failed parse are skipped, so the wheels keep their current
     * positions.
     */
    private void updateValue() {
        if (mHour >= 0 && mMinute >= 0) {
            mHourPicker.setValue(mHour);
            mMinutePicker.setValue(mMinute);
        }
    }

    /**
     * Only stored here; it takes effect on the next call to show.
     */
    public void setInitValue(String time) {
        this.mInitTime = time;
    }
}
