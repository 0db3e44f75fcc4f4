/*
 * Row that shows one transport stop with its sub-stop, date and time, styled for either arrival or
 * departure. setData fills all four texts on each call and then sets text sizes and station
 * visibility, so a reused row matches the isArrive flag it was last given.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

/**
 * 交通方式所对应内容的显示View
 */
public class LocationTransportView extends RelativeLayout {

    private TextView txtStation;
    private TextView txtStop;
    private TextView txtSubStop;
    private TextView txtDate;
    private TextView txtTime;

    public LocationTransportView(Context context) {
        super(context);
        initView(context);
    }

    public LocationTransportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LocationTransportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_location_transport, this, true);

        txtStation = (TextView) this.findViewById(R.id.transport_station);
        txtStop = (TextView) this.findViewById(R.id.transport_stop);
        txtSubStop = (TextView) this.findViewById(R.id.transport_sub_stop);
        txtDate = (TextView) this.findViewById(R.id.transport_date);
        txtTime = (TextView) this.findViewById(R.id.transport_time);
    }

    public void setData(String stop, String subStop, String date, String time, boolean isArrive) {
        txtStop.setText(stop);
        txtSubStop.setText(subStop);
        txtDate.setText(date);
        txtTime.setText(time);

        // Arrival hides the station label and enlarges the texts: the stop is 18 and the time is
        // 24, against 14 and 16 for departure.
        if (isArrive) {
            txtStation.setVisibility(View.GONE);
            // The stop size is in dip and ignores the system font scale, while the time size is in
            // sp and follows it.
            txtStop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        } else {
            txtStop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txtStation.setVisibility(View.VISIBLE);
        }
    }

}
