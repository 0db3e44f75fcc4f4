/*
 * A dialog with one NumberPicker for choosing a whole number of days from 1 to 99. The starting
 * value is passed to setInitValue before the dialog is shown and is applied to the wheel in
 * onCreate. After that the value-change listener keeps mDay current as the user scrolls. Finish
 * dismisses the dialog and forwards the click to the listener given to setOnFinishClickListener,
 * and the caller then reads the choice through getCurrentValue. Cancel only dismisses.
 */
package com.jalrarex.brinenex.common.view.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 天数选择（1~99）
 */
public class DayPickerWidget extends Dialog {
    private NumberPicker mDayPicker;
    private View.OnClickListener mOnFinishClickListener;
    private TextView mFinishBtn;
    private TextView mCancelBtn;

    /**
     * Last chosen day: it is seeded by setInitValue and overwritten on every wheel change, and
     * getCurrentValue returns it rather than reading the wheel.
     */
    private int mDay;
    private boolean mShowValueOnTitle = true;
    private int currentValue;

    private NumberPicker.OnValueChangeListener mOnDayChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int current) {
            mDay = current;
        }
    };

    public DayPickerWidget(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_picker_dialog);

        mDayPicker = (NumberPicker) findViewById(R.id.day_num_picker);
        mDayPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        // Typing into the wheel is turned off, so the value changes by scrolling.
        mDayPicker.setInputAble(false);
        mDayPicker.setFocusable(false);
        mDayPicker.setFocusableInTouchMode(false);
        mDayPicker.setOnValueChangedListener(mOnDayChangeListener);

        mFinishBtn = (TextView) findViewById(R.id.day_num_picker_finish);
        mFinishBtn.setOnClickListener(mFinishClickListener);
        mCancelBtn = (TextView) findViewById(R.id.day_num_picker_cancel);
        mCancelBtn.setOnClickListener(mCancelClickListener);

        // setDayRange leaves the wheel on the clamped currentValue, and the next line replaces
        // that with mDay, so the value given to setInitValue is the one shown.
        setDayRange();
        mDayPicker.setValue(mDay);

        setOnDismissListener(mOnDissmissListener);
    }

    private void setDayRange() {
        mDayPicker.setValue(1);
        mDayPicker.setMinValue(1);

        mDayPicker.setMaxValue(99);

        // Clamps currentValue into 1..99; from its default of 0 it becomes 1.
        if (currentValue > mDayPicker.getMaxValue()) {
            currentValue = mDayPicker.getMaxValue();
        }
        if (currentValue < mDayPicker.getMinValue()) {
            currentValue = mDayPicker.getMinValue();
        }
        mDayPicker.setValue(currentValue);
    }

    /**
     * Reapplies the 1..99 range and moves the wheel to the clamped currentValue without touching
     * mDay, so getCurrentValue keeps its last value until the user scrolls.
     */
    public void updateDayPicker() {
        setDayRange();
    }

    public int getCurrentValue() {
        return mDay;
    }

    public void setOnFinishClickListener(View.OnClickListener listener) {
        mOnFinishClickListener = listener;
    }

    private DialogInterface.OnDismissListener mOnDissmissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            mDayPicker.clearInputTextFocus();
        }
    };

    private View.OnClickListener mFinishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mDayPicker.clearInputTextFocus();
            dismiss();
            // Called without a null check, so a listener must be set before the user taps finish.
            mOnFinishClickListener.onClick(view);
        }
    };

    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mDayPicker.clearInputTextFocus();
            dismiss();
        }
    };

    public boolean isShowValueOnTitle() {
        return mShowValueOnTitle;
    }

    public void setShowValueOnTitle(boolean showValueOnTitle) {
        mShowValueOnTitle = showValueOnTitle;
    }

    public void setInitValue(int day) {
        mDay = day;
    }

    /**
     * mDayPicker is created in onCreate, so this may only be called once the dialog has been
     * shown.
     */
    public void setValue(int value) {
        mDayPicker.setValue(value);
    }
}
