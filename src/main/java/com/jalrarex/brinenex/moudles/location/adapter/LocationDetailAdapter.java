/*
 * Shows a route as a list of transport legs. Each row binds a leg's departure stop, date and time
 * to one LocationTransportView and its arrival data to another, and shows the stay duration below
 * them when one is set. getView picks the first and last flags by position and passes them to
 * setData, which marks the route's start and end on the stop views.
 */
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

    private List<LocationTransport> mData;
    private int mResource;

    /**
     * mData keeps the same list the base adapter counts, so getView indexes the entries the
     * adapter reports; only a null list is replaced by an empty one here.
     */
    public LocationDetailAdapter(Context context, int resource, List<LocationTransport> objects) {
        super(context, resource, objects);
        mData = objects;
        if (mData == null) {
            mData = new ArrayList<LocationTransport>();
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
            setData(vh, position, true, position == mData.size() - 1);
        } else if (position == mData.size() - 1) {
            setData(vh, position, false, true);
        } else {
            setData(vh, position, false, false);
        }

        // The stay line appears only for a non-null leg with a non-empty stop time; otherwise it
        // is hidden so a recycled row does not keep another leg's text.
        if ((mData.get(position) != null) && !StrUtils.isEmpty(mData.get(position).getStopTime())) {
            vh.txtStopTime.setVisibility(View.VISIBLE);
            vh.txtStopTime.setText("停留约" + mData.get(position).getStopTime());
        } else {
            vh.txtStopTime.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * A null leg leaves both stop views as they were. Otherwise each view gets its stop, sub-stop,
     * date and time, plus the flag that marks it as the route's start or end.
     */
    private void setData(ViewHolder vh, int position, boolean isFirst, boolean isLast) {

        if (mData.get(position) == null) {
            return;
        }

        vh.fromView.setData(mData.get(position).fromStop, mData.get(position).fromSubStop, mData.get(position).getFromDate(),
                mData.get(position).getFromTime(), isFirst);
        vh.toView.setData(mData.get(position).toStop, mData.get(position).toSubStop, mData.get(position).getToDate(),
                mData.get(position).getToTime(), isLast);

    }

    class ViewHolder {
        TextView txtStopTime;
        LocationTransportView fromView;
        LocationTransportView toView;
    }

}
