/*
 * Shows a modal dialog with a scrolling wheel of location names and reports the user's choice
 * through a finish callback. The constructor copies the given locations and builds a name list
 * with a fixed default label at its head, so wheel position p maps to location p-1. onCreate loads
 * those names into the wheel, and the value-change listener keeps the chosen position in
 * mCurLocationIndex, which the getters read. Finish closes the dialog only when the default entry
 * or a location whose isLegalLocation is true is selected; otherwise a tip dialog appears and the
 * picker stays open.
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
import com.jalrarex.brinenex.model.Location;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class LocationPickerWidget extends Dialog {

    private NumberPicker mLocationPicker;
    private TextView mFinishBtn;
    private TextView mCancelBtn;
    private Context mContext;
    /**
     * Appended to the displayed name of each location whose isLegalLocation returns false.
     */
    public static final String LOCATION_INVALID_STRING = "(无坐标)";
    public static final String LOCATION_DEFAULT_STRING = "不限定";
    /**
     * Wheel position, not a list index: 0 is the default entry, and position p stands for
     * mLocationList element p-1.
     */
    private int mCurLocationIndex = 0;
    /**
     * Once setData has run it holds one more entry than mLocationList, because its first element
     * is the default label.
     */
    private List<String> mLocationNameList = new ArrayList<String>();
    private List<Location> mLocationList = new ArrayList<Location>();
    // 标识该Location非法的对话框
    private CommonDialog mLocationIllegalDialog;

    private DialogInterface.OnDismissListener mOnDissmissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mLocationPicker.clearInputTextFocus();
        }
    };
    private View.OnClickListener mFinishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkCurLocationLegal()) {
                mLocationPicker.clearInputTextFocus();
                LocationPickerWidget.this.dismiss();
                // mOnFinishClickListener is called without a null check, so
                // setOnFinishClickListener has to be called before the user can press finish.
                mOnFinishClickListener.onClick(v);
            } else {
                // The tip dialog is built on the first rejected finish and reused after that.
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
            mLocationPicker.clearInputTextFocus();
            LocationPickerWidget.this.dismiss();
        }
    };
    private View.OnClickListener mOnFinishClickListener;

    private NumberPicker.OnValueChangeListener mOnLocationChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mCurLocationIndex = newVal;
        }

    };

    public LocationPickerWidget(Context context, List<Location> locationList) {
        super(context, R.style.CommonDialog);
        this.mContext = context;
        setCanceledOnTouchOutside(false);
        // Runs in the constructor, so the name list is ready before onCreate reads it.
        setData(locationList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_optimize_picker_dialog);
        mLocationPicker = (NumberPicker) findViewById(R.id.location_picker);
        mLocationPicker.setFocusable(true);
        mLocationPicker.setOnValueChangedListener(mOnLocationChangeListener);
        mFinishBtn = (TextView) findViewById(R.id.location_picker_finish);
        mFinishBtn.setOnClickListener(mFinishClickListener);
        mCancelBtn = (TextView) findViewById(R.id.location_picker_cancel);
        mCancelBtn.setOnClickListener(mCancelClickListener);
        // For n locations the wheel range is 0..n, since the name list holds n+1 entries; for
        // example, three locations give four names and a max value of 3.
        String[] finalLocationArray = mLocationNameList.toArray(new String[mLocationNameList.size()]);
        mLocationPicker.setMinValue(0);
        mLocationPicker.setMaxValue(mLocationNameList.size() - 1);
        mLocationPicker.setDisplayedValues(finalLocationArray);
        mLocationPicker.setWrapSelectorWheel(false);
        // Applies any position stored by setInitValue before the dialog was created.
        mLocationPicker.setValue(mCurLocationIndex);
        setOnDismissListener(mOnDissmissListener);
    }

    private boolean checkCurLocationLegal() {
        // 第一个显示“不限定”
        int curReallyIndex = getCurrentIndex();
        // The default entry gives -1 here and so counts as legal.
        if (curReallyIndex < 0 || curReallyIndex >= mLocationList.size()) {
            return true;
        }
        Location location = mLocationList.get(getCurrentIndex());
        return location.isLegalLocation();
    }

    private void setData(List<Location> locationList) {
        // 添加第一项项“不限定”
        if (mLocationNameList.size() == 0) {
            mLocationNameList.add(LOCATION_DEFAULT_STRING);
        }
        // With a null list only the default entry exists, and the wheel shows just that one item.
        if (locationList != null) {
            this.mLocationList.clear();
            this.mLocationList.addAll(locationList);
            for (Location location : locationList) {
                // 我们将那些没有坐标的地点后面跟着“(无坐标)”
                if (location.isLegalLocation()) {
                    mLocationNameList.add(location.getName());
                } else {
                    mLocationNameList.add(location.getName() + LOCATION_INVALID_STRING);
                }
            }
        }
    }

    /**
     * 获取当前的值
     */
    public String getCurrentValue() {
        if (mCurLocationIndex >= 0) {
            // Returns the displayed text, so an illegal location comes back with the invalid
            // suffix attached.
            return mLocationNameList.get(mCurLocationIndex);
        } else {
            return "";
        }
    }

    /**
     * Turns the wheel position into a location-list index, so the default entry yields -1.
     */
    public int getCurrentIndex() {
        return mCurLocationIndex - 1;
    }

    /**
     * 获取当前的目的地的seqofday
     */
    public int getCurrentLocationiSeqIndex() {
        // 第一个显示“不限定”
        int curReallyIndex = getCurrentIndex();
        // A negative result means the default entry is selected, so no seqofday is read.
        if (curReallyIndex < 0 || curReallyIndex >= mLocationList.size()) {
            return curReallyIndex;
        }
        return (mLocationList.get(getCurrentIndex())).seqofday;
    }

    public void setOnFinishClickListener(View.OnClickListener onFinishClickListener) {
        mOnFinishClickListener = onFinishClickListener;
    }

    /**
     * Takes a location-list index and stores index+1. For example, setInitValue(2) selects the
     * third location at wheel position 3, and setInitValue(-1) selects the default entry; call it
     * before the dialog is first shown so onCreate applies it.
     */
    public void setInitValue(int index) {
        this.mCurLocationIndex = index + 1;
    }

    /**
     * Takes a wheel position, not a list index, and needs mLocationPicker, which exists only after
     * onCreate. The position is read back from the picker rather than stored as passed.
     */
    public void setValue(int value) {
        mLocationPicker.setValue(value);
        mCurLocationIndex = mLocationPicker.getValue();
    }
}
