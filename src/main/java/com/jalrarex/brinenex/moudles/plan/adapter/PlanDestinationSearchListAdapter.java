/*
 * An Android list adapter for destination search results. Each row shows the search name, a hot
 * badge and a checked or unchecked icon. Checked state lives in a map shared with the caller and
 * keyed by row position. Clicking a row toggles that state and raises the internal, foreign and
 * result destination-changed events in that order, with true when checking and false when
 * unchecking.
 */
package com.jalrarex.brinenex.moudles.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.model.VO.DestinationVO;

import java.util.List;
import java.util.Map;

/**
 * 包名：com.jalrarex.brinenex.moudles.plan.adapter
 * 类名：PlanDestinationSearchListAdapter
 * 用途：PlanAddActivity 搜索城市所得城市
 */
public class PlanDestinationSearchListAdapter extends BaseAdapter {

    private List<DestinationVO> mDestinationList;
    /**
     * A row is checked when its position is a key here, and the value is the same position.
     * Because keys are positions, they only match the right destinations while mDestinationList
     * keeps its order. The map is shared by reference with the caller.
     */
    private Map<Integer,Integer> mCheckedMap;
    private Context mContext;

    public PlanDestinationSearchListAdapter(Context context,List<DestinationVO> destinationList,Map<Integer,Integer> checkedMap) {
        this.mContext = context;
        this.mDestinationList = destinationList;
        this.mCheckedMap = checkedMap;
    }

    @Override
    public int getCount() {
        return mDestinationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDestinationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new view is inflated and its child views are cached in a ViewHolder kept as the tag. A
        // recycled view reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.plan_add_destination_search_item, null);
            holder = new ViewHolder();
            holder.mDestinationName = (TextView) convertView.findViewById(R.id.plan_destination_search_item_name);
            holder.mDestinationCheckBox = (ImageView) convertView.findViewById(R.id.plan_destination_search_item_cb);
            holder.mDestinationHot = (ImageView) convertView.findViewById(R.id.plan_destination_search_item_hot);
            holder.mDestinationLayout = (LinearLayout) convertView.findViewById(R.id.plan_destination_search_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DestinationVO vo = mDestinationList.get(position);
        holder.mDestinationName.setText(vo.searchName);
        // Stores the row's position on the layout so the click handler can read it back from the
        // clicked view.
        holder.mDestinationLayout.setTag(position);

        // Icon and badge are set in both branches because a recycled view keeps whatever its
        // previous row left.
        if (mCheckedMap.containsKey(position)){
            holder.mDestinationCheckBox.setImageResource(R.drawable.destination_add_checked);
        }else {
            holder.mDestinationCheckBox.setImageResource(R.drawable.destination_add_unchecked);
        }
        if(vo.isHot()){
            holder.mDestinationHot.setVisibility(View.VISIBLE);
        }else {
            holder.mDestinationHot.setVisibility(View.GONE);
        }
        holder.mDestinationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was stored as an Integer, so converting it to a string and back yields
                // the same position. For example, a click on the fourth row gives 3.
                int tag = Integer.valueOf(v.getTag().toString());

                // If the row is unchecked, the icon is switched first, then the events are raised
                // with true, and only then is the position recorded.
                if (!mCheckedMap.containsKey(tag)) {
                    DestinationVO templateVO = mDestinationList.get(tag);

                    holder.mDestinationCheckBox.setImageResource(R.drawable.destination_add_checked);
                    MainContext.sController.raiseEvent(MainContext.MainEvent.INTERNAL_DESTINATION_CHANGED, templateVO, true);
                    MainContext.sController.raiseEvent(MainContext.MainEvent.FOREIGN_DESTINATION_CHANGED, templateVO, true);
                    MainContext.sController.raiseEvent(MainContext.MainEvent.RESULT_DESTINATION_CHANGED, templateVO, true);
                    // Only the key is ever read; the value just repeats the position.
                    mCheckedMap.put(tag, tag);
                } else {

                    // If the row is already checked, the position is removed before the icon
                    // changes and the events are raised with false. Clicking a row twice therefore
                    // returns both the map and the icon to where they started.
                    mCheckedMap.remove(tag);
                    holder.mDestinationCheckBox.setImageResource(R.drawable.destination_add_unchecked);
                    DestinationVO templateVO = mDestinationList.get(tag);
                    MainContext.sController.raiseEvent(MainContext.MainEvent.INTERNAL_DESTINATION_CHANGED, templateVO, false);
                    MainContext.sController.raiseEvent(MainContext.MainEvent.FOREIGN_DESTINATION_CHANGED, templateVO, false);
                    MainContext.sController.raiseEvent(MainContext.MainEvent.RESULT_DESTINATION_CHANGED, templateVO, false);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView mDestinationName;
        ImageView mDestinationHot;
        ImageView mDestinationCheckBox;
        LinearLayout mDestinationLayout;
    }
}
