/*
 * Lists the days of a trip as "DAY n" rows with each day's location name. In normal mode the
 * selected day is coloured red; in edit mode delete icons and drag handles appear. getView records
 * the view bound to each position in mViewCache, and highLightView and resetHighLightView use that
 * map to recolour a row directly without rebinding it. Tapping a delete icon passes the row
 * position to the DelSpecificDayListener set by the caller.
 */
package com.jalrarex.brinenex.moudles.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.DayVO;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class LocationListDayAdapter extends BaseAdapter {


    /**
     * Receives the position of the day whose delete icon was tapped.
     */
    public interface DelSpecificDayListener {
        public void delDay(int position);
    }

    /**
     * Maps each position to the view last bound for it; getView keeps each view under at most one
     * position.
     */
    public LinkedHashMap<Integer, View> mViewCache = new LinkedHashMap<Integer, View>();

    /**
     * Read on each bind, so a change shows only after the rows are rebound.
     */
    public boolean isEditMode = false;

    /**
     * Position drawn in red when not in edit mode.
     */
    public int mDayIndex = 0;

    private Context mContext;
    private List<DayVO> mDayList;

    private DelSpecificDayListener mDelDayListener;

    public LocationListDayAdapter(Context context, List<DayVO> travelDays) {
        mDayList = travelDays;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDayList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView dayNameView;
        TextView locationNameView;
        ImageView delIconView;
        ImageView dragView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.location_list_edit_day_item, null);
            holder = new ViewHolder();
            holder.dayNameView = (TextView) view.findViewById(R.id.location_list_edit_day_item_day_name);
            holder.locationNameView = (TextView) view.findViewById(R.id.location_list_edit_day_item_location_name);
            holder.delIconView = (ImageView) view.findViewById(R.id.location_list_edit_day_del_icon);
            holder.dragView = (ImageView) view.findViewById(R.id.drag_handle);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // Clears any background that highLightView left on the recycled view; colour 0 is
            // fully transparent.
            view.setBackgroundColor(0);
        }

        DayVO dayVO = mDayList.get(i);
        // Day labels come from the position, not the data: position 0 shows DAY 1, so labels
        // renumber when rows are rebound after a day is removed or moved.
        String dayName = "DAY " + (i + 1);
        holder.dayNameView.setText(dayName);
        String locationName = dayVO.locationName;
        if (!StrUtils.isEmpty(locationName)) {
            holder.locationNameView.setVisibility(View.VISIBLE);
            holder.locationNameView.setText(String.valueOf(locationName));
        } else {
            holder.locationNameView.setVisibility(View.GONE);
        }
        if (isEditMode) {
            holder.delIconView.setVisibility(View.VISIBLE);
            holder.dragView.setVisibility(View.VISIBLE);
            holder.dayNameView.setTextColor(mContext.getResources().getColor(R.color.common_black));
            holder.locationNameView.setTextColor(mContext.getResources().getColor(R.color.common_dark_gray));
        } else {
            holder.delIconView.setVisibility(View.GONE);
            holder.dragView.setVisibility(View.GONE);
            if (i == mDayIndex) {
                holder.dayNameView.setTextColor(mContext.getResources().getColor(R.color.material_red));
                holder.locationNameView.setTextColor(mContext.getResources().getColor(R.color.material_red));
            } else {
                holder.dayNameView.setTextColor(mContext.getResources().getColor(R.color.common_black));
                holder.locationNameView.setTextColor(mContext.getResources().getColor(R.color.common_dark_gray));
            }
        }
        // The position travels in the icon's tag to mDelViewClickListener.
        holder.delIconView.setTag(i);
        holder.delIconView.setOnClickListener(mDelViewClickListener);
        // A recycled view may still be cached under its old position. Removing that entry first
        // keeps each view under one position, so a view moved from row 0 to row 5 ends up only
        // under 5.
        mViewCache.values().remove(view);
        mViewCache.put(i, view);
        return view;
    }

    private View.OnClickListener mDelViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Converts the Integer tag through its string form back to the row position.
            int index = Integer.valueOf(String.valueOf(view.getTag()));
            if (mDelDayListener != null) {
                mDelDayListener.delDay(index);
            }
        }
    };

    public void setDelSpecificDayListener(DelSpecificDayListener delDaylistener) {
        mDelDayListener = delDaylistener;
    }

    /**
     * Positions outside 0 to count-1, or positions never bound, are ignored. Otherwise the cached
     * row gets a red background and white text on both labels.
     */
    public void highLightView(int position) {
        if (position <= -1 || position >= this.getCount()) {
            return;
        }
        View view = mViewCache.get(position);
        if (view != null) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.material_red));
            TextView dayNameView = (TextView) view.findViewById(R.id.location_list_edit_day_item_day_name);
            TextView locationNameView = (TextView) view.findViewById(R.id.location_list_edit_day_item_location_name);
            if (dayNameView != null) {
                dayNameView.setTextColor(mContext.getResources().getColor(R.color.common_white));
            }
            if (locationNameView != null) {
                locationNameView.setTextColor(mContext.getResources().getColor(R.color.common_white));
            }
        }
    }

    /**
     * Undoes highLightView on the cached row: it sets a transparent background and black text on
     * both labels, with the same range check.
     */
    public void resetHighLightView(int position) {
        if (position <= -1 || position >= this.getCount()) {
            return;
        }
        View view = mViewCache.get(position);
        if (view != null) {
            view.setBackgroundColor(0);
            TextView dayNameView = (TextView) view.findViewById(R.id.location_list_edit_day_item_day_name);
            TextView locationNameView = (TextView) view.findViewById(R.id.location_list_edit_day_item_location_name);
            if (dayNameView != null) {
                dayNameView.setTextColor(mContext.getResources().getColor(R.color.common_black));
            }
            if (locationNameView != null) {
                locationNameView.setTextColor(mContext.getResources().getColor(R.color.common_black));
            }
        }
    }

}
