/*
 * Backs a list of plan days in which each row shows "DAY n" and the day's distinct cities joined
 * by dashes, and hides the city line when the day has none. Day lists are read from the location
 * map in BrinenexApplication.mPlanCache, using the row position as the Integer key. Every row
 * sends its clicks to one listener supplied by the caller. That listener learns which day was
 * tapped from the Integer position stored as the clicked view's tag.
 */
package com.jalrarex.brinenex.moudles.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LocationAddDayAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Read once from the plan cache; a null map gives a count of 0 and a null item.
     */
    private LinkedHashMap<Integer, List<IPlanDetailItem>> mLocationMap = BrinenexApplication.mPlanCache.getLocationMap();
    private int mLocationTextViewWidth = -1;
    private final String mLocationNameSeparator = "、";
    private int mColorGreen = -1;
    private int mColorWhite = -1;
    private View.OnClickListener mItemClickListener;


    public LocationAddDayAdapter(Context context, View.OnClickListener listener) {
        super();
        this.mContext = context;
        this.mItemClickListener = listener;

        mLocationTextViewWidth = ViewUtils.getPixels(200f);

        mColorGreen = mContext.getResources().getColor(R.color.common_green);
        mColorWhite = mContext.getResources().getColor(R.color.common_white);
    }

    @Override
    public int getCount() {
        return (mLocationMap == null) ? 0 : mLocationMap.size();
    }

    @Override
    public Object getItem(int position) {
        return (mLocationMap == null) ? null : mLocationMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Child views are looked up only for a newly inflated row; recycled rows take the
            // holder from the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_add_day_item, null);
            viewHolder = new ViewHolder();

            viewHolder.dayView = (TextView) convertView.findViewById(R.id.location_add_day_view);
            viewHolder.cityView = (TextView) convertView.findViewById(R.id.location_add_city_view);

            viewHolder.mItemView = convertView.findViewById(R.id.location_add_day_item);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.position = position;
        // position is autoboxed to an Integer key; the header is one-based, so position 0 shows
        // "DAY 1".
        List<IPlanDetailItem> locationList = mLocationMap.get(position);
        viewHolder.dayView.setText("DAY " + (position + 1));
        // getCity runs twice per bind. Its result is empty when the day has no Location items, and
        // the city line is then hidden. Both branches set visibility because recycled rows keep
        // their old state.
        if (!StrUtils.isEmpty(getCity(locationList))) {
            viewHolder.cityView.setText(getCity(locationList));
            viewHolder.cityView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cityView.setVisibility(View.GONE);
        }

        // The shared click listener reads this Integer tag to know which day was tapped.
        viewHolder.mItemView.setTag(position);
        viewHolder.mItemView.setOnClickListener(mItemClickListener);
        return convertView;
    }

    /**
     * Builds the day's distinct cities in first-seen order, joined by "-". For example, Rome,
     * Rome, Milan gives "Rome-Milan", and a day without Location items gives "".
     */
    private String getCity(List<IPlanDetailItem> locationList) {
        StringBuilder cityname = new StringBuilder();
        List<String> cityList = new ArrayList<String>();
        for (int index = 0; index < locationList.size(); index++) {
            IPlanDetailItem item = locationList.get(index);
            if (item instanceof Location) {
                Location location = (Location) item;
                int cityIndex = 0;
                for (cityIndex = 0; cityIndex < cityList.size(); cityIndex++) {
                    String cityname_new = cityList.get(cityIndex);
                    if (cityname_new.equals(location.city)) {
                        break;
                    }
                }
                if (cityIndex >= cityList.size()) {
                    cityList.add(location.city);
                }
            }
        }

        for (String city : cityList) {
            cityname.append(city + "-");
        }

        if (cityList.size() > 0) {
            cityname.deleteCharAt(cityname.length() - 1);
        }
        return cityname.toString();
    }

    /**
     * Appends each name followed by the one-character separator, then drops the last character.
     * Names A and B give "A、B、" and then "A、B"; a null or empty list gives "".
     */
    private String getLocationList(List<Location> locationList) {
        if (locationList == null || locationList.size() < 1) {
            return "";
        }

        StringBuilder s = new StringBuilder();
        for (Location l : locationList) {
            s.append(l.getName());
            s.append(mLocationNameSeparator);
        }
        if (s.length() > 1) {
            s.deleteCharAt(s.length() - 1);
        }

        return s.toString();
    }

    /**
     * Holds the row's views, and position records the row last bound to them.
     */
    private class ViewHolder {
        int position = -1;
        TextView dayView;
        int locationTextColor = -1;
        TextView cityView;
        int locationHintColor = -1;

        View mItemView;
    }

}
