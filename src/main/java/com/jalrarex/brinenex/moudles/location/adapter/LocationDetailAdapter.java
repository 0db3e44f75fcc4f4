package com.jalrarex.brinenex.moudles.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.LocationTransportView;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailAdapter extends ArrayAdapter<LocationTransport> {

    private List<LocationTransport> mDate;
    private int mResource;

    public LocationDetailAdapter(Context context, int resource, List<LocationTransport> objects) {
        super(context, resource, objects);
        mDate = objects;
        // A null list falls back to an empty one so the size check in getView has a list to read.
        if (mDate == null) {
            mDate = new ArrayList<LocationTransport>();
        }
        mResource = resource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder vh;

        if (view == null) {
            vh = new ViewHolder();
            //创建一个View
            view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_location_detail, null);

            vh.txtStopTime = (TextView) view.findViewById(R.id.station_bottom_to_time);
            vh.fromView = (LocationTransportView) view.findViewById(R.id.adapter_transport_from);
            vh.toView = (LocationTransportView) view.findViewById(R.id.adapter_transport_to);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // The first row marks its departure stop as the start and the last row marks its arrival
        // stop as the end. In a one-item list that item is marked both first and last.
        if (position == 0) {
            setDate(vh, position, true, position == mDate.size() - 1);
        } else if (position == mDate.size() - 1) {
            setDate(vh, position, false, true);
        } else {
            setDate(vh, position, false, false);
        }

        // Recycled rows need the stay-time line set both ways. It is shown with the "停留约" prefix
        // and hidden when the entry is null or has no stop time.
        if ((mDate.get(position) != null) && !StrUtils.isEmpty(mDate.get(position).getStopTime())) {
            vh.txtStopTime.setVisibility(View.VISIBLE);
            vh.txtStopTime.setText("停留约" + mDate.get(position).getStopTime());
        } else {
            vh.txtStopTime.setVisibility(View.GONE);
        }

        return view;
    }

    private void setDate(ViewHolder vh, int position, boolean isFirst, boolean isLast) {

        if (mDate.get(position) == null) {
            return;
        }

        vh.fromView.setData(mDate.get(position).fromStop, mDate.get(position).fromSubStop, mDate.get(position).getFromDate(),
                mDate.get(position).getFromTime(), isFirst);
        vh.toView.setData(mDate.get(position).toStop, mDate.get(position).toSubStop, mDate.get(position).getToDate(),
                mDate.get(position).getToTime(), isLast);

    }

    class ViewHolder {
        TextView txtStopTime;
        LocationTransportView fromView;
        LocationTransportView toView;
    }

}
