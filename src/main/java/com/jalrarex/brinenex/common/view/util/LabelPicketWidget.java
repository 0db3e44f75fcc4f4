/*
 * A dialog with one scrolling wheel for choosing a label from a fixed list, where the list depends
 * on the type given to the constructor. The list is built at construction and becomes the wheel's
 * displayed values in onCreate. The wheel starts on the entry equal to the value passed to
 * setLabelValue, and scrolling keeps mCurLabelIndex current. Finish reports the type and the label
 * at that index, clear reports only the type, and cancel just closes. Both reports go to the
 * OnTypeClickListener when one is set.
 */
package com.jalrarex.brinenex.common.view.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

//旅游类型标签和自定义用户标签的滚动控件
public class LabelPicketWidget extends Dialog {
    private NumberPicker mLabelPicker;
    private OnTypeClickListener mOnFinishClickListener;
    private TextView mFinishBtn;
    private TextView mCancelBtn;
    private TextView mClearBtn;

    /**
     * Index into mDataList of the chosen label; it stays 0 when no entry matches mValue.
     */
    private int mCurLabelIndex = 0;
    private List<String> mDataList;
    public static final int LABEL_COMMON = 1;
    public static final int LABEL_DEGREE = 2;
    private int mType;
    /**
     * Label to preselect; it is read once in onCreate, so it must be set before the first show().
     */
    private String mValue;

    public LabelPicketWidget(Context context, int type) {
        super(context, R.style.CommonDialog);
        mType = type;
        setCanceledOnTouchOutside(false);
        setData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_optimize_picker_dialog);

        mLabelPicker = (NumberPicker) findViewById(R.id.location_picker);
        mLabelPicker.setFocusable(true);
        mLabelPicker.setOnValueChangedListener(mOnLabelChangeListener);

        mFinishBtn = (TextView) findViewById(R.id.location_picker_finish);
        mFinishBtn.setOnClickListener(mFinishClickListener);
        mCancelBtn = (TextView) findViewById(R.id.location_picker_cancel);
        mCancelBtn.setOnClickListener(mCancelClickListener);
        mClearBtn = (TextView) findViewById(R.id.location_picker_clear);
        mClearBtn.setOnClickListener(mClearClickListener);
        mClearBtn.setVisibility(View.VISIBLE);

        String[] labelArray = mDataList.toArray(new String[mDataList.size()]);
        mLabelPicker.setMinValue(0);
        // Wheel positions are list indices 0..size-1, and the labels are shown in place of the
        // numbers; for example, the three-entry list gives 0..2.
        mLabelPicker.setMaxValue(mDataList.size() - 1);
        mLabelPicker.setDisplayedValues(labelArray);
        mLabelPicker.setWrapSelectorWheel(false);
        // The loop has no break, so with duplicate labels the last match wins; a null mValue
        // matches nothing and leaves the index unchanged.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).equals(mValue)) {
                mCurLabelIndex = i;
            }
        }
        mLabelPicker.setWrapSelectorWheel(false);
        mLabelPicker.setValue(mCurLabelIndex);

        setOnDismissListener(mOnDissmissListener);
    }


    public void setOnFinishClickListener(OnTypeClickListener listener) {
        mOnFinishClickListener = listener;
    }

    private DialogInterface.OnDismissListener mOnDissmissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            mLabelPicker.clearInputTextFocus();
        }
    };

    private View.OnClickListener mFinishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // dismiss() triggers mOnDissmissListener, which clears the wheel's input focus, so
            // this path needs no explicit clear.
            dismiss();
            if (mOnFinishClickListener != null) {
                // Example: type LABEL_DEGREE with value "适中" starts at index 1, and finishing
                // without scrolling reports onType(2, "适中").
                mOnFinishClickListener.onType(mType, mDataList.get(mCurLabelIndex));
            }

        }
    };
    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mLabelPicker.clearInputTextFocus();
            dismiss();
        }
    };

    private View.OnClickListener mClearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismiss();
            if (mOnFinishClickListener != null) {
                // Reports only the type, with no label, so the caller can tell a clear apart from
                // a choice.
                mOnFinishClickListener.onClear(mType);
            }
        }
    };

    private NumberPicker.OnValueChangeListener mOnLabelChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int current) {
            mCurLabelIndex = current;
        }
    };

    private void setData() {
        // Any other type, not only LABEL_DEGREE, gets the three pace labels.
        if (mType == LABEL_COMMON) {
            mDataList = new ArrayList<>();
            mDataList.add("带父母");
            mDataList.add("带小孩");
            mDataList.add("全家");
            mDataList.add("独自一人");
            mDataList.add("情侣");
            mDataList.add("朋友");
        } else {
            mDataList = new ArrayList<>();
            mDataList.add("休闲");
            mDataList.add("适中");
            mDataList.add("紧凑");
        }
    }

    public void setLabelValue(String value) {
        mValue = value;
    }

    /**
     * Callback for finish and clear; type is the value given to the constructor.
     */
    public interface OnTypeClickListener {
        void onType(int type,String name);

        void onClear(int type);

    }
}
