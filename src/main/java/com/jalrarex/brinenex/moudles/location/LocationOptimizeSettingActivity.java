/*
 * Lets the user choose a start place and an end place from the Location entries of a plan item
 * list, then returns their seqofday values to the caller. onCreate reads the list and both
 * seqofday values from the Intent, and saved state overrides the two values. initView wires the
 * clicks, and initData keeps only the Location items and shows the names that match. Both fields
 * open one shared LocationPickerWidget, and mChangedPointIndex tells the finish callback which
 * field to update. The optimize button returns RESULT_OK with both values, and onSaveInstanceState
 * stores the filtered list and the two values under the same keys the Intent uses.
 */
package com.jalrarex.brinenex.moudles.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.util.LocationPickerWidget;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.moudles.base.BaseActivity;

import java.util.ArrayList;

public class LocationOptimizeSettingActivity extends BaseActivity {

    /**
     * The three keys serve both as incoming Intent extras and as Bundle keys in
     * onSaveInstanceState.
     */
    public static final String LOCATION_LIST_ENTITY = "location_list_entity";

    public static final String LOCATION_LIST_START_POSITION = "location_list_start_position";

    public static final String LOCATION_LIST_END_POSITION = "location_list_end_position";

    /**
     * Tags for mChangedPointIndex that tell the finish callback which field the shared picker is
     * editing; they only need to differ from each other and from -1, the idle value set after
     * every pick.
     */
    private static int START_POINT_INDEX = 100;

    private static int END_POINT_INDEX = 101;

    /**
     * Holds only the Location entries of mPlanItemList, in their original order; pickerRow and the
     * picker both index this list.
     */
    private ArrayList<Location> mLocationList = null;
    private ArrayList<IPlanDetailItem> mPlanItemList = null;

    private TextView mStartPoint;

    private TextView mEndPoint;

    private TextView mStartOptimizeBtn;

    private int mChangedPointIndex = START_POINT_INDEX;

    /**
     * These hold seqofday values, not list positions; -1 means no place is chosen.
     */
    private int mStartSeqOfDayIndex = -1;

    private int mEndSeqOfDayIndex = -1;

    private LocationPickerWidget mLocationPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_optimize_setting_activity);

        setTitle(R.string.location_optimize_start_and_end_point);

        mPlanItemList = getIntent().getParcelableArrayListExtra(
                LOCATION_LIST_ENTITY);
        mStartSeqOfDayIndex = getIntent().getIntExtra(
                LOCATION_LIST_START_POSITION, -1);
        mEndSeqOfDayIndex = getIntent().getIntExtra(LOCATION_LIST_END_POSITION,
                -1);
        // Saved values take precedence over the Intent extras, so picks made before the activity
        // was recreated survive.
        if (savedInstanceState != null) {
            mStartSeqOfDayIndex = savedInstanceState.getInt(LOCATION_LIST_START_POSITION, mStartSeqOfDayIndex);
            mEndSeqOfDayIndex = savedInstanceState.getInt(LOCATION_LIST_END_POSITION, mEndSeqOfDayIndex);
        }
        /* 如果从其他activity中回来，恢复数据并当行刷新 */
        if (mPlanItemList == null && savedInstanceState != null) {
            mPlanItemList = savedInstanceState
                    .getParcelableArrayList(LOCATION_LIST_ENTITY);
        }

        // initView must run before initData, because initData writes names into the TextViews it
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        mStartPoint = (TextView) findViewById(R.id.location_optimize_setting_start);
        mEndPoint = (TextView) findViewById(R.id.location_optimize_setting_end);
        mStartOptimizeBtn = (TextView) findViewById(R.id.location_optimize_setting_optimize);
        mStartPoint.setOnClickListener(mOnClickListener);
        mEndPoint.setOnClickListener(mOnClickListener);
        mStartOptimizeBtn.setOnClickListener(mOnClickListener);
    }

    private void initData() {
        if (mPlanItemList == null) {
            return;
        }

        /* 真正渲染数据时才分离地点 */
        mLocationList = new ArrayList<>();
        for (IPlanDetailItem item : mPlanItemList) {
            if (item instanceof Location) {
                mLocationList.add((Location) item);
            }
        }
        // A seqofday of no place (-1 for none) leaves the field showing its layout default.
        if (pickerRow(mStartSeqOfDayIndex) > 0) {
            // pickerRow is one-based, so subtracting 1 gives the list index; for example, a
            // seqofday that matches the third Location gives row 3 and index 2.
            mStartPoint.setText(mLocationList.get(pickerRow(mStartSeqOfDayIndex) - 1).getName());
        }
        if (pickerRow(mEndSeqOfDayIndex) > 0) {
            mEndPoint.setText(mLocationList.get(pickerRow(mEndSeqOfDayIndex) - 1).getName());
        }
    }

    private void updateOptimizeBtnState() {
    }

    /**
     * The shared picker's row of the place whose seqofday is given (what a pick stores), or 0
     * ("不限定") for none.
     */
    private int pickerRow(int seqOfDay) {
        // Linear search in which the first match wins if seqofday values repeat; row 0 stands for
        // "none", so a match at i=0 returns 1.
        for (int i = 0; i < mLocationList.size(); i++) {
            if (mLocationList.get(i).seqofday == seqOfDay) {
                return i + 1;
            }
        }
        return 0;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_optimize_setting_start:
                    // The picker is built once with the current list, and the same finish listener
                    // serves both fields; for no choice, pickerRow gives 0, so setInitValue
                    // receives -1 and setValue receives 0.
                    if (mLocationPicker == null) {
                        mLocationPicker = new LocationPickerWidget(
                                LocationOptimizeSettingActivity.this, mLocationList);
                        mLocationPicker.setOnFinishClickListener(mOnFinishSelectStartAndEndPointListener);
                        mLocationPicker.setInitValue(pickerRow(mStartSeqOfDayIndex) - 1);
                    } else {
                        mLocationPicker.setValue(pickerRow(mStartSeqOfDayIndex));
                    }
                    // Set before show(), so the finish callback writes into the start field.
                    mChangedPointIndex = START_POINT_INDEX;
                    mLocationPicker.show();
                    break;

                case R.id.location_optimize_setting_end:
                    if (mLocationPicker == null) {
                        mLocationPicker = new LocationPickerWidget(
                                LocationOptimizeSettingActivity.this, mLocationList);
                        mLocationPicker.setOnFinishClickListener(mOnFinishSelectStartAndEndPointListener);
                        mLocationPicker.setInitValue(pickerRow(mEndSeqOfDayIndex) - 1);
                    } else {
                        mLocationPicker.setValue(pickerRow(mEndSeqOfDayIndex));
                    }
                    mChangedPointIndex = END_POINT_INDEX;
                    mLocationPicker.show();
                    break;
                case R.id.location_optimize_setting_optimize:
                    Intent intent = new Intent();
                    // Returns the chosen seqofday values, which stay -1 for any field never
                    // picked.
                    intent.putExtra("location_list_start_point", mStartSeqOfDayIndex);
                    intent.putExtra("location_list_end_point", mEndSeqOfDayIndex);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnClickListener mOnFinishSelectStartAndEndPointListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mChangedPointIndex == START_POINT_INDEX) {
                // A negative value from the picker means no place was chosen, so the field is
                // cleared instead of showing a name.
                mStartSeqOfDayIndex = mLocationPicker.getCurrentLocationiSeqIndex();
                if (mStartSeqOfDayIndex >= 0) {
                    mStartPoint.setText(mLocationPicker.getCurrentValue());
                } else {
                    mStartPoint.setText("");
                }
            } else if (mChangedPointIndex == END_POINT_INDEX) {
                mEndSeqOfDayIndex = mLocationPicker.getCurrentLocationiSeqIndex();
                if (mEndSeqOfDayIndex >= 0) {
                    mEndPoint.setText(mLocationPicker.getCurrentValue());
                } else {
                    mEndPoint.setText("");
                }
            }
            // Resetting to -1 means that a later callback without a new field click changes
            // neither field.
            mChangedPointIndex = -1;
            updateOptimizeBtnState();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the filtered Location list is saved, so a restored mPlanItemList contains only
        // Locations, and filtering it again in initData yields the same list.
        outState.putParcelableArrayList(LOCATION_LIST_ENTITY, mLocationList);
        outState.putInt(LOCATION_LIST_START_POSITION, mStartSeqOfDayIndex);
        outState.putInt(LOCATION_LIST_END_POSITION, mEndSeqOfDayIndex);
        super.onSaveInstanceState(outState);
    }
}
