/*
 * Binds a list of LocationVO search results to rows of location_search_list_item, reusing row
 * views through a ViewHolder kept in each view's tag. Each row shows the name, the rating, either
 * the location's image or a dark category icon, a city/country line with an optional distance, a
 * marker for locations without coordinates, a check toggle and a label naming the plan days that
 * already contain the location. The check state is read and written through the LocationAddManager
 * singleton. The day label is read from the plan in BrinenexApplication.mPlanCache, so both
 * reflect shared state at the moment a row is bound. The list is held by reference, not copied, so
 * the adapter shows changes to it only after a data-set-changed notification.
 */
package com.jalrarex.brinenex.moudles.location.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class LocationSearchListAdapter extends BaseAdapter{
    private Context mContext;
    private List<LocationVO> mLocationList;

    @SuppressLint("UseSparseArrays")
    public LocationSearchListAdapter(Context context, List<LocationVO> locations){
        mLocationList = locations;
        mContext = context;
    }
    
    @Override
    public int getCount() {
        return mLocationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Every field is set again on each call because a recycled convertView still carries the
     * previous row's text, padding, visibility and icons.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_search_list_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.location_search_item_name);
            holder.noCoordinateView = (TextView) convertView.findViewById(R.id.location_search_item_no_coordinate);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.location_search_item_rating);
            holder.categoryView = (BaseSimpleDraweeView) convertView.findViewById(R.id.location_search_item_category);
            holder.countryCityView = (TextView) convertView.findViewById(R.id.location_search_item_country_city);
            holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.location_search_item_check_layout);
            holder.checkBoxView = (ImageView) convertView.findViewById(R.id.location_search_item_checkbox_view);
            holder.addView = (TextView) convertView.findViewById(R.id.location_search_item_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Location location = mLocationList.get(position).location;

        holder.nameView.setText(location.getName());
        // The rating field is cast to float because RatingBar takes a float.
        holder.ratingBar.setRating((float)location.rating);
        // A location with no images gets the dark icon for its category instead of a photo.
        if (location.getImages() == null || location.getImages().size() <= 0) {
            Utils.showDarkCategoryImage(holder.categoryView, location.category);
        } else {
            ImageUtil.displayImage(location.getImage(), holder.categoryView);
        }
        // Exactly 0,0 counts as having no coordinates: the marker is shown and the name gets a
        // right padding of ViewUtils.getPixels(72). The else branch resets both so that a recycled
        // row does not keep them.
        if (location.latitude == 0 && location.longitude == 0) {
            holder.noCoordinateView.setVisibility(View.VISIBLE);
            holder.nameView.setPadding(0, 0, ViewUtils.getPixels(72.0f), 0);
        } else {
            holder.nameView.setPadding(0, 0, 0, 0);
            holder.noCoordinateView.setVisibility(View.GONE);
        }

        // Distance is appended only when it is positive. For example, city "Lyon", country
        // "France" and distance 2500 give "Lyon France , 2km". trim() drops the outer space left
        // when the city or country is empty.
        if(mLocationList.get(position).distance>0){
            String str = location.getCity()+" "+location.getCountry()+" , "+changeDistance(mLocationList.get(position).distance);
            holder.countryCityView.setText(str.trim());
        }else{
            String str = location.getCity()+" "+location.getCountry();
            holder.countryCityView.setText(str.trim());
        }

        

        // The row position is stored on the clickable layout so that the listener can read it back
        // at click time.
        holder.checkLayout.setTag(position);
        if (LocationAddManager.getInstance().isLocationChecked(location)) {
            holder.checkBoxView.setImageResource(R.drawable.location_add_checked);
        } else {
            holder.checkBoxView.setImageResource(R.drawable.location_add_unchecked);
        }
        // v is the check layout, so the checkbox is found inside it. The click asks
        // LocationAddManager for the current state, flips it and passes the position along. It
        // then swaps the checkbox image in place without rebinding the row.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                View checkBoxView = v.findViewById(R.id.location_search_item_checkbox_view);
                if (checkBoxView != null && checkBoxView instanceof ImageView) {
                    ImageView checkImage = (ImageView) checkBoxView;
                    int pos = (Integer) v.getTag();
                    // Positions outside the current list and entries without a location are
                    // ignored.
                    if(pos>=0 && pos<mLocationList.size()){
                        LocationVO locationvo = mLocationList.get(pos);
                        if(locationvo!=null&&locationvo.location!=null){
                            if (!LocationAddManager.getInstance().isLocationChecked(locationvo.location)) {
                                LocationAddManager.getInstance().addLocation(mLocationList.get(pos).location,pos);
                                checkImage.setImageResource(R.drawable.location_add_checked);
                            } else {
                                LocationAddManager.getInstance().removeLocation(mLocationList.get(pos).location,pos);
                                checkImage.setImageResource(R.drawable.location_add_unchecked);
                            }
                        }
                    }
                    
                }
            }
        });
        // Builds the day label, such as "D1、D3已添加", from the plan days whose items include this
        // location. It is empty when no day includes it.
        List<Integer> days=checkLocationIsAdded(location);
        String daystr=getDayAdd(days);
        holder.addView.setText(daystr);
        return convertView;
    }

    // 检查该地点是否已经添加过
    private List<Integer> checkLocationIsAdded(Location location) {
        // The plan map's keys are treated as day indices 0 through size-1, and day numbers are
        // reported one-based. contains relies on the items' equals. A null location or a missing
        // map gives an empty list.
        List<Integer> days=new ArrayList<Integer>();
        if (location != null) {
            LinkedHashMap<Integer, List<IPlanDetailItem>> locationMap = BrinenexApplication.mPlanCache.getLocationMap();
            if (locationMap != null) {
                for (int i = 0; i < locationMap.size(); i++) {
                    List<IPlanDetailItem> list=locationMap.get(i);
                    if (list.contains(location)) {
                        days.add(i+1);
                    }
                }

            }
        }
        return days;
    }
    /**
     * Sorts the day numbers, gives each a "D" prefix, joins them with "、" and ends with "已添加". An
     * empty list yields "". Example: [3, 1] sorts to [1, 3] and becomes "D1、D3已添加".
     */
    private String getDayAdd(List<Integer> days){
        StringBuilder s = new StringBuilder();
        if(days!=null&&days.size()>0){
            Collections.sort(days);
            s.append("D"+String.valueOf(days.get(0)));
        }
        for(int i=1;i<days.size();i++){
            if(days.get(i)==days.get(i-1)){
                i++;
            }else{
                s.append("、D"+String.valueOf(days.get(i)));
            }
        }
        if(days!=null&&days.size()>0){
            s.append("已添加");
        }
        return s.toString();
    }
    /**
     * Formats a distance in meters. Values above 10000 give ">10km". Values above 1000 are
     * truncated to whole kilometers (2500 gives "2km", 10000 gives "10km"). Anything else is
     * truncated to meters (999.9 gives "999m").
     */
    private String changeDistance(double distance){
        if(distance>10000){
            return ">10km";
        }else if(distance>1000){
            int dis=(int)distance/1000;
            return dis+"km";
        }else{
            int dis=(int)distance;
            return dis+"m";
        }
    }
    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        BaseSimpleDraweeView categoryView;
        TextView nameView;
        TextView noCoordinateView;
        RatingBar ratingBar;
        TextView countryCityView;
        RelativeLayout checkLayout;
        ImageView checkBoxView;
        TextView addView;
    }
    
}
