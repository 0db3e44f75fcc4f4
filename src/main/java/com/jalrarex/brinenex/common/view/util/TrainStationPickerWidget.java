/*
 * Shows a modal wheel picker of train station names and reports the chosen position to the caller.
 * The constructor copies the given stations into mStationList and their names into
 * mStationNameList, and onCreate builds the wheel from those names, starting it at
 * mCurStationIndex. Each wheel change writes the new position into mCurStationIndex, which the
 * finish callback can read through getCurrentIndex or getCurrentValue. The starting position must
 * be set before the dialog is first shown, because onCreate applies it only once.
 */
package com.jalrarex.brinenex.common.view.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.model.VO.location.TrainStationVO;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Dialog for picking one station by name. mCurStationIndex indexes both mStationNameList and
 * mStationList, because both lists are filled in the same order.
 */
public class TrainStationPickerWidget extends Dialog {

    /**
     * Shared position into both lists; it starts at 0, so the wheel opens on the first station
     * unless setInitValue changes it before onCreate.
     */
    private int mCurStationIndex = 0;
    private NumberPicker mStationPicker;
    /**
     * Caller's callback, run only after this dialog has already been dismissed.
     */
    private View.OnClickListener mOnFinishClickListener;
    private TextView mFinishBtn;
    private TextView mCancelBtn;
    private Context mContext;
    private CommonDialog mLocationIllegalDialog;

    private List<String> mStationNameList = new ArrayList<String>();
    private List<TrainStationVO> mStationList = new ArrayList<TrainStationVO>();

    private DialogInterface.OnDismissListener mOnDissmissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs on every way the dialog closes, including the back key, so focus leaves the
            // picker even when neither button was pressed.
            mStationPicker.clearInputTextFocus();
        }
    };

    public TrainStationPickerWidget(Context context, List<TrainStationVO> stationList) {
        super(context, R.style.CommonDialog);
        mContext = context;
        // Outside taps do nothing, so the dialog closes only through its buttons or the back key.
        setCanceledOnTouchOutside(false);
        // Fills both lists here, so they are ready before onCreate reads them.
        setData(stationList);
    }

    private View.OnClickListener mFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (checkCurStationLegal()) {
                mStationPicker.clearInputTextFocus();
                // Dismissing first is harmless for the callback, because mCurStationIndex keeps
                // its value after the dialog closes.
                TrainStationPickerWidget.this.dismiss();
                // With no station there is nothing to hand on, so finish only closes the dialog.
                if (mOnFinishClickListener != null && !mStationNameList.isEmpty()) {
                    mOnFinishClickListener.onClick(v);
                }
            } else {
                if (mLocationIllegalDialog == null) {
                    mLocationIllegalDialog = new CommonDialog(mContext);
                    mLocationIllegalDialog.setHasTitleBar(false);
                    mLocationIllegalDialog.setHasCancelButton(false);
                    mLocationIllegalDialog.setConfirmButtonText(mContext.getString(R.string.common_i_know));
                    mLocationIllegalDialog.setTip(mContext.getString(R.string.location_optimize_setting_location_illegal));
                }
                mLocationIllegalDialog.show();
            }
        }
    };

    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mStationPicker.clearInputTextFocus();
            // Cancel does not reset mCurStationIndex, so it still holds the last wheel position.
            TrainStationPickerWidget.this.dismiss();
        }
    };

    private NumberPicker.OnValueChangeListener mOnStationChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // newVal stays within 0 to size - 1 because onCreate sets those bounds on the wheel.
            mCurStationIndex = newVal;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_optimize_picker_dialog);

        mStationPicker = (NumberPicker) findViewById(R.id.location_picker);
        mStationPicker.setFocusable(true);
        mStationPicker.setOnValueChangedListener(mOnStationChangeListener);


        mFinishBtn = (TextView) findViewById(R.id.location_picker_finish);
        mFinishBtn.setOnClickListener(mFinishClickListener);

        mCancelBtn = (TextView) findViewById(R.id.location_picker_cancel);
        mCancelBtn.setOnClickListener(mCancelClickListener);

        // With no stations the wheel gets no range or labels and keeps the library defaults.
        if (!mStationNameList.isEmpty()) {
            String[] stationArr = mStationNameList.toArray(new String[mStationNameList.size()]);
            mStationPicker.setMinValue(0);
            mStationPicker.setMaxValue(mStationNameList.size() - 1);
            mStationPicker.setDisplayedValues(stationArr);
        }
        // Without wrapping, the wheel stops at the first and last names instead of cycling round.
        mStationPicker.setWrapSelectorWheel(false);
        // Applies the index from setInitValue; for example, setInitValue(3) before show opens the
        // wheel on the fourth name.
        mStationPicker.setValue(mCurStationIndex);

        setOnDismissListener(mOnDissmissListener);
    }

    private boolean checkCurStationLegal() {

        int index = getCurrentIndex();
        if (index < 0 || index >= mStationList.size()) {
            return true;
        }
        return true;
    }

    private void setData(List<TrainStationVO> stationList) {
        // Null or empty input leaves both lists empty, and finish then only closes the dialog.
        if (stationList == null || stationList.size() <= 0) {
            return;
        }

        // Called only from the constructor, so both lists start empty and end up the same length
        // and in the same order.
        mStationList.clear();
        mStationList.addAll(stationList);

        for (TrainStationVO station : stationList) {
            mStationNameList.add(station.station);
        }
    }

    public String getCurrentValue() {
        // A negative index gives an empty string instead of a name.
        if (mCurStationIndex >= 0) {
            return mStationNameList.get(mCurStationIndex);
        } else {
            return "";
        }
    }

    public int getCurrentIndex() {
        return mCurStationIndex;
    }

    public void setOnFinishClickListener(View.OnClickListener listener) {
        this.mOnFinishClickListener = listener;
    }

    /**
     * This changes only the field, so it moves the wheel only if called before onCreate runs.
     */
    public void setInitValue(int index) {
        this.mCurStationIndex = index;
    }

    public void setValue(int index) {
        // Needs onCreate to have run first, because mStationPicker is created there.
        mStationPicker.setValue(index);
    }
}
