/*
 * An Android list adapter for a destination list with one extra header row at the top. Row 0 shows
 * the header view and every other row shows one destination with a cancel button. Cancelling a
 * destination raises three destination-changed events with false and removes it from the shared
 * list. It then calls the all-cleared listener if the list is now empty, stores the destination in
 * the application cache and sends a broadcast.
 */
package com.jalrarex.brinenex.moudles.plan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.model.VO.DestinationVO;
import com.jalrarex.brinenex.moudles.plan.PlanAddActivity;

import java.util.List;

/**
 * 包名：com.jalrarex.brinenex.moudles.plan.adapter
 * 类名：PlanAddListAdapter
 * 用途：PlanAddActivity 右侧列表Adapter
 */
public class PlanAddListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. Cancel clicks remove entries from this same list object, so
     * the caller that passed it in sees those removals too.
     */
    private List<DestinationVO> mDestinationList;
    private Context mContext;

    /**
     * Called once a cancel click has removed the last destination. It may be null, and then
     * nothing is called.
     */
    private PlanAddActivity.OnDestinationsAllClearedListener mOnDestinationsAllClearedListener;

    public PlanAddListAdapter(final Context context,
                              List<DestinationVO> destinationList,
                              PlanAddActivity.OnDestinationsAllClearedListener listener) {
        this.mContext = context;
        this.mDestinationList = destinationList;
        this.mOnDestinationsAllClearedListener = listener;
    }

    /**
     * Row 0 is a header row, so destinations are shifted down by one: 3 destinations give 4 rows,
     * and row 2 shows mDestinationList.get(1).
     */
    @Override
    public int getCount() {
        return mDestinationList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no destination, so it returns null, as does any
        // position past the last row. For example, position 1 maps to index 0.
        if (position>0 && position<mDestinationList.size()+1){
            return mDestinationList.get(position-1);
        }else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new view is inflated and its child views are cached in a ViewHolder kept as the view's
        // tag. A recycled view reuses that holder instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.plan_add_show_item, null);
            holder = new ViewHolder();
            holder.mPlanNameView = (TextView) convertView.findViewById(R.id.plan_add_item_name);
            holder.mPlanCancelBtn = (LinearLayout) convertView.findViewById(R.id.plan_add_item_cancel);
            holder.mResultLayout=(LinearLayout) convertView.findViewById(R.id.plan_add_result_layout);
            holder.mCacheHeaderFooterView = convertView.findViewById(R.id.plan_add_cache_head_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set both visibilities because a recycled view may last have shown the
        // other kind of row.
        if (position==0){
            holder.mCacheHeaderFooterView.setVisibility(View.VISIBLE);
            holder.mResultLayout.setVisibility(View.GONE);

        }else {
            holder.mCacheHeaderFooterView.setVisibility(View.GONE);
            holder.mResultLayout.setVisibility(View.VISIBLE);
            final DestinationVO destination = mDestinationList.get(position-1);
            holder.mPlanNameView.setText(destination.name);
            // The listener keeps the destination object rather than the position, so it removes
            // the right entry even if rows have shifted since this view was bound.
            holder.mPlanCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three events are raised with false to mark this destination as
                    // deselected before it leaves the list.
                    MainContext.sController.raiseEvent(MainContext.MainEvent.SEARCH_DESTINATION_CHANGED, destination, false);
                    MainContext.sController.raiseEvent(MainContext.MainEvent.FOREIGN_DESTINATION_CHANGED, destination, false);
                    MainContext.sController.raiseEvent(MainContext.MainEvent.INTERNAL_DESTINATION_CHANGED, destination, false);
                    // Removes the first entry equal to the captured destination, then redraws so
                    // the row count drops by one.
                    mDestinationList.remove(destination);
                    notifyDataSetChanged();
                    // Checked after the removal, so the listener fires only when this click
                    // emptied the list.
                    if (mDestinationList.size() == 0 && mOnDestinationsAllClearedListener != null) {
                        mOnDestinationsAllClearedListener.onAllCleared();
                    }

                    Intent intent = new Intent("com.brinenex.cancleChooseCity");
                    // The destination is put into the application cache under "cancel" before the
                    // broadcast is sent, so it is already stored when the broadcast goes out.
                    BrinenexApplication.app.caches.put("cancel", destination);
                    mContext.sendBroadcast(intent);

                }
            });
        }


        return convertView;
    }

    /**
     * Returns the same live list, including any removals made by cancel clicks.
     */
    public List<DestinationVO> getDestinationList(){
        return mDestinationList;
    }

    class ViewHolder {
        TextView mPlanNameView;
        LinearLayout mPlanCancelBtn;
        LinearLayout mResultLayout;
        View mCacheHeaderFooterView;
    }

}
