package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.StrUtils;

/**
 * Inflates location_list_edit_header without a parent and keeps it apart from this View, which
 * draws nothing itself. Callers place the result from getView and fill it with setContent.
 */
public class LocationListEditHeaderView extends View {
    private Context mContext;

    private View mView;
    private TextView mDayView;
    private TextView mDestView;

    public LocationListEditHeaderView(Context context) {
        super(context, null);
        this.mContext = context;
        initView();
    }

    public LocationListEditHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * 加载布局.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.location_list_edit_header, null);
        mDayView = (TextView) mView.findViewById(R.id.location_list_edit_header_day);
        mDestView = (TextView) mView.findViewById(R.id.location_list_edit_header_dest);
    }

    public View getView() {
        return mView;
    }

    public void setContent(int day, String poiName) {
        // day is zero-based, so 0 is shown as "DAY 1".
        mDayView.setText("DAY " + (day + 1));

        // A non-empty name gets a leading space. An empty or null one clears the text, so a reused
        // header does not keep an old name.
        if (!StrUtils.isEmpty(poiName)) {
            mDestView.setText(" " + poiName);
        } else {
            mDestView.setText("");
        }
    }
}
