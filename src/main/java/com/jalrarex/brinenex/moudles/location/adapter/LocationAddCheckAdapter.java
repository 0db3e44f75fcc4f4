/*
 * Backs a list of plan days where each row shows the day number, the day's distinct cities and its
 * lodging entries, plus a check icon that the user toggles by tapping the row. Day lists come from
 * the location map of BrinenexApplication.mPlanCache, which is read once when the adapter is
 * built. Each row position is used as the Integer key into that map. Check state is kept in a
 * parallel list of LocationHotel objects, created one per map entry in the constructor. A tap
 * flips the row's entry and redraws, and callers read the result through getLocationHotel and
 * getIsCheck.
 */
package com.jalrarex.brinenex.moudles.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.LocationHotel;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LocationAddCheckAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Read from the plan cache when the adapter is created; a null map makes getCount return 0.
     */
    private LinkedHashMap<Integer, List<IPlanDetailItem>> mLocationMap = BrinenexApplication.mPlanCache.getLocationMap();

    /**
     * Check state per row, indexed by position; the constructor adds one new LocationHotel for
     * each map entry.
     */
    private List<LocationHotel> hotels = new ArrayList<>();

    public LocationAddCheckAdapter(Context context) {
        super();
        this.mContext = context;
        if (mLocationMap != null) {
            for (int i = 0; i < mLocationMap.size(); i++) {
                LocationHotel hotel = new LocationHotel();
                hotels.add(hotel);
            }
        }
    }

    @Override
    public int getCount() {
        return (mLocationMap == null) ? 0 : mLocationMap.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocationMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_add_location_check, null);
            holder = new ItemHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.location_add_day_view);
            holder.txtHotel = (TextView) convertView.findViewById(R.id.location_add_city_view);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.location_add_check);
            holder.linGroup = (LinearLayout) convertView.findViewById(R.id.location_add_day_item);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // The icon is set on every bind because a recycled row still shows the previous row's
        // state.
        if (hotels.get(position).isCheck()) {
            holder.imgCheck.setImageResource(R.drawable.destination_add_checked);
        } else {
            holder.imgCheck.setImageResource(R.drawable.destination_add_unchecked);
        }

        // position is autoboxed to an Integer key, so the row shows the list stored under that
        // key.
        List<IPlanDetailItem> locationList = mLocationMap.get(position);
        String cityname = getCity(locationList);
        // For position 2 with cities Paris and Lyon this reads "DAY 3", a tab, then "Paris-Lyon".
        holder.txtTitle.setText("DAY " + (position + 1) + "\t" + cityname);

        List<String> hotelNames = getHotel(locationList);
        // The hotel line is set to GONE or VISIBLE on every bind, since recycled rows may carry
        // either state.
        if (hotelNames.size() <= 0) {
            holder.txtHotel.setVisibility(View.GONE);
        } else {
            holder.txtHotel.setVisibility(View.VISIBLE);
            holder.txtHotel.setText(getHotelName(hotelNames));
        }

        // A new listener is set on each bind so that it captures this row's position. After the
        // flag flips, notifyDataSetChanged rebinds the visible rows and updates the icon.
        holder.linGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hotels.get(position).isCheck()) {
                    hotels.get(position).setIsCheck(false);
                } else {
                    hotels.get(position).setIsCheck(true);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Collects the names of Location items whose category equals the literal tested below, in list
     * order, and uses name_en when name is empty. Items of other IPlanDetailItem types are
     * skipped.
     */
    private List<String> getHotel(List<IPlanDetailItem> locationList) {
        List<String> list = new ArrayList<String>();
        StringBuilder hotelName = new StringBuilder();
        for (int index = 0; index < locationList.size(); index++) {
            IPlanDetailItem item = locationList.get(index);
            if (item instanceof Location) {
                Location location = (Location) item;
                if (!StrUtils.isEmpty(location.category) && location.category.equals("住宿")) {
                    if (!StrUtils.isEmpty(location.name)) {
                        list.add(location.name);
                    } else {
                        list.add(location.name_en);
                    }
                }
            }
        }
        return list;
    }

    private String getHotelName(List<String> hotelNames) {
        StringBuilder hotelname = new StringBuilder();
        int listsize = hotelNames.size();
        for (int i = 0; i < listsize; i++) {
            if (i == 0) {
                hotelname.append(hotelNames.get(i));
            } else {
                hotelname.append("、" + hotelNames.get(i));
            }
        }

        // Names A and B give the literal prefix, the count 2, the literal suffix, a tab and
        // "(A、B)".
        return "已添加" + hotelNames.size() + "家酒店\t(" + hotelname + ")";

    }

    /**
     * 同一天内可能有不同城市的地点，从同一天的地点中建立不重复的城市列表
     */
    private String getCity(List<IPlanDetailItem> locationList) {
        StringBuilder cityname = new StringBuilder();
        List<String> cityList = new ArrayList<String>();
        for (int index = 0; index < locationList.size(); index++) {
            IPlanDetailItem item = locationList.get(index);
            if (item instanceof Location) {
                Location location = (Location) item;
                int cityIndex = 0;
                // The search reaches cityList.size() only when no earlier city matched, and that
                // is the signal to add this city.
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

        // Example: cities Paris, Lyon, Paris give "Paris-Lyon-", and the trailing dash is then
        // removed to leave "Paris-Lyon". A day with no Location items returns "".
        for (String city : cityList) {
            cityname.append(city + "-");
        }

        if (cityList.size() > 0) {
            cityname.deleteCharAt(cityname.length() - 1);
        }
        return cityname.toString();
    }

    /**
     * Returns the field itself, so the caller sees and can change the adapter's check state.
     */
    public List<LocationHotel> getLocationHotel() {
        return hotels;
    }

    /**
     * True when at least one day is checked; the loop keeps scanning after a match, so the whole
     * list is always read.
     */
    public boolean getIsCheck() {
        boolean check = false;
        for (int i = 0; i < hotels.size(); i++) {
            if (hotels.get(i).isCheck()) {
                check = true;
            }
        }
        return check;
    }

    class ItemHolder {
        private TextView txtTitle;
        private TextView txtHotel;
        private ImageView imgCheck;
        private LinearLayout linGroup;
    }
}
