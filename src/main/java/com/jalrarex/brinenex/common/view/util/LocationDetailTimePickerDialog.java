/*
 * A dialog for choosing a time as an hour and a quarter-hour minute on two wheels, or for clearing
 * it. show() parses the string from setInitValue into mHour and mMinute, where -1 in both means no
 * time. updateValue then pushes those values onto the wheels and the estimated-time label. Each
 * wheel change or clear marks the dialog as edited, which enables confirm, and confirm dismisses
 * the dialog and hands getCurrentValue to the callback. Cancel and back close at once when nothing
 * was edited; otherwise they first ask through a CommonDialog.
 */
package com.jalrarex.brinenex.common.view.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.util.StrUtils;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 目的地游玩时间选择
 */
public class LocationDetailTimePickerDialog extends Dialog {

    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    private TextView mClearArriveTimeTextView;
    private TextView mEstimatedTimeTextView;
    private ImageButton mConfirmBtn;
    private ImageButton mCancelBtn;
    private Context mContext;

    private String mInitTime;

    /**
     * Set by the first change after onCreate; it enables confirm and makes closing ask for
     * confirmation.
     */
    private boolean mIsTimeEdited;
    private int mHour;
    private int mMinute;
    /**
     * Hour and minute limits, where 0 means unset, so the hour wheel falls back to 0..23.
     */
    private int mMinHour;
    private int mMinMinute;
    private int mMaxHour;
    private int mMaxMinute;
    /**
     * Minute wheel entries: the wheel's value is an index into this array, not the minute itself.
     */
    private String[] mMinutesArray = {"00", "15", "30", "45"};
    private OnFinishTimePickCallBack mOnFinishTimePickCallBack;
    private CommonDialog mExitDialog;

    public LocationDetailTimePickerDialog(Context context) {
        super(context, R.style.CommonDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_time_picker_dialog);
        setCanceledOnTouchOutside(false);

        mHourPicker = (NumberPicker) findViewById(R.id.time_picker_hour);
        mMinutePicker = (NumberPicker) findViewById(R.id.time_picker_minute);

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
        // 设置分钟
        mMinutePicker.setMinValue(0);
        // Four positions, 0..3, shown as 00, 15, 30 and 45.
        mMinutePicker.setMaxValue(mMinutesArray.length - 1);
        mMinutePicker.setWrapSelectorWheel(true);
        mMinutePicker.setDisplayedValues(mMinutesArray);

        mConfirmBtn = (ImageButton) findViewById(R.id.time_picker_finish);
        mConfirmBtn.setOnClickListener(mConfirmClickListener);
        // Stays disabled until onTimeEdited runs.
        mConfirmBtn.setEnabled(false);
        mCancelBtn = (ImageButton) findViewById(R.id.time_picker_cancel);
        mCancelBtn.setOnClickListener(mCancelClickListener);

        mClearArriveTimeTextView = (TextView) findViewById(R.id.date_picker_time_clear);
        mEstimatedTimeTextView = (TextView) findViewById(R.id.time_picker_estimated_time);

        mClearArriveTimeTextView.setOnClickListener(mClearArriveTimeClickListener);

        // 将时间限制在允许的最小/最大范围内
        if (mMaxHour != 0 && mHour >= mMaxHour) {
            mHour = mMaxHour;
            if (mMinute >= mMaxMinute) {
                mMinute = mMaxMinute;
            }
        }

        if (mMinHour != 0 && mHour <= mMinHour) {
            mHour = mMinHour;
            if (mMinute <= mMinMinute) {
                mMinute = mMinMinute;
            }
        }

        // onCreate runs inside super.show(), before show() resets and parses the time, so these
        // values hold only until updateValue moves the wheels again when a time parses.
        mHourPicker.setValue(mHour);
        mMinutePicker.setValue(mMinute);

        setOnDismissListener(mOnDissmissListener);
        // Cleared last so that the setup above does not count as an edit.
        mIsTimeEdited = false;

    }

    @Override
    public void onBackPressed() {
        wantExitWithoutSaving();
    }

    private void wantExitWithoutSaving() {
        // With edits, the CommonDialog is created once and reused, and its confirm dismisses this
        // dialog.
        if (mIsTimeEdited) {
            if (mExitDialog == null) {
                mExitDialog = new CommonDialog(mContext);
                mExitDialog.setHasTitleBar(false);
                mExitDialog.setTip(mContext.getString(R.string.time_picker_exit_alert));
                mExitDialog.setConfirmButtonClickListener(mDialogConfirmListener);
            }
            mExitDialog.show();
        } else {
            dismiss();
        }
    }

    private void onTimeEdited() {
        // Only the first edit swaps the icon and enables confirm; later calls do nothing.
        if (!mIsTimeEdited) {
            mIsTimeEdited = true;
            mConfirmBtn.setImageResource(R.drawable.time_picker_dialog_save_icon_green);
            mConfirmBtn.setEnabled(true);
        }
    }

    public String getCurrentValue() {
        // -1 is the no-time marker set by show() or clear and gives an empty string; otherwise,
        // for example, 9 and 5 give "09:05".
        if (mHour < 0 || mMinute < 0) {
            return "";
        } else {
            return format(mHour) + ":" + format(mMinute);
        }
    }

    public interface OnFinishTimePickCallBack {
        void onFinishTimePick(String time);
    }

    public void setOnFinishTimePickCallBack(OnFinishTimePickCallBack callBack) {
        mOnFinishTimePickCallBack = callBack;
    }

    private OnDismissListener mOnDissmissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            mHourPicker.clearInputTextFocus();
            mMinutePicker.clearInputTextFocus();
        }
    };

    private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismiss();
            // The callback is called without a null check, so it must be set before confirm can be
            // tapped.
            mOnFinishTimePickCallBack.onFinishTimePick(getCurrentValue());
        }
    };

    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            wantExitWithoutSaving();
        }
    };

    private View.OnClickListener mClearArriveTimeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Counts as an edit, so confirm turns on; the -1 values make getCurrentValue return an
            // empty string while the wheels keep showing the old time.
            onTimeEdited();
            mClearArriveTimeTextView.setVisibility(View.GONE);
            mEstimatedTimeTextView.setText("");
            mHour = -1;
            mMinute = -1;
        }
    };

    private CommonDialog.OnClickListener mDialogConfirmListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object userdata) {
            dismiss();
        }
    };

    private NumberPicker.OnValueChangeListener mOnHourChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int current) {
            onTimeEdited();
            mHour = current;
            // Reads the minute through the wheel index; for example, index 2 gives "30" and so 30.
            mMinute = Integer.parseInt(mMinutesArray[mMinutePicker.getValue()]);
            // updateValue writes both wheels and the label back from mHour and mMinute.
            updateValue();
        }
    };

    private NumberPicker.OnValueChangeListener mOnMinuteChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int current) {
            onTimeEdited();
            mHour = mHourPicker.getValue();
            mMinute = Integer.parseInt(mMinutesArray[current]);
            updateValue();
        }
    };

    public String format(int value) {
        // Pads to two digits: 7 becomes "07" and 12 stays "12".
        DecimalFormat format = new DecimalFormat("00");
        return format.format(value);
    }

    @Override
    public void show() {
        super.show();

        // Reset first, so an absent, short or unparseable init string leaves the time cleared.
        mHour = -1;
        mMinute = -1;

        // mHourPicker is set by onCreate, which super.show() runs on the first show.
        if (!StrUtils.isEmpty(mInitTime) && mHourPicker != null) {
            StringTokenizer st = new StringTokenizer(mInitTime, ":");
            // Only the first two colon-separated tokens are read: "08:45" gives 8 and 45, and
            // "08:45:00" gives the same.
            if (st.countTokens() >= 2) {
                try {
                    mHour = Integer.valueOf(st.nextToken());
                    mMinute = Integer.valueOf(st.nextToken());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mHour = -1;
                    mMinute = -1;
                }
            }
        }
        updateValue();
    }

    private void updateValue() {
        if (mHour < 0 || mMinute < 0) {
            mEstimatedTimeTextView.setText("");
            mClearArriveTimeTextView.setVisibility(View.GONE);
        } else {
            mHourPicker.setValue(mHour);

            // String.valueOf drops padding, so minute 0 gives "0" and matches no entry, and the
            // resulting -1 falls to index 0, which is "00" anyway. A minute off the quarter grid,
            // such as 20, also leaves the wheel on "00" while mMinute and the label keep 20.
            int minuteIndex = getIndexOfMinutes(String.valueOf(mMinute));
            if (minuteIndex > 0) {
                mMinutePicker.setValue(minuteIndex);
            } else {
                mMinutePicker.setValue(0);
            }

            // The label shows the time from getCurrentValue, such as "09:30", inside the string
            // resource.
            mEstimatedTimeTextView.setText(String.format(mContext.getString(R.string.location_detail_estimated_time),
                    getCurrentValue()));
            mClearArriveTimeTextView.setVisibility(View.VISIBLE);
        }
    }

    private int getIndexOfMinutes(String minute) {
        int index = 0;
        for (String value : mMinutesArray) {
            if (value.equals(minute)) {
                return index;
            }
            index++;
        }
        // -1 when the minute text is not one of the four entries.
        return -1;
    }

    /**
     * Read on each show(), so it can be changed between shows.
     */
    public void setInitValue(String time) {
        mInitTime = time;
    }

}
