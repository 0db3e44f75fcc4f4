/*
 * Lists a plan's cities, each with a day count. The user can reorder them by dragging and change
 * the days with plus and minus buttons. Moves swap entries in the shared list directly. Each
 * button reads its row position from a tag written at bind time, and the end of a drag rebinds
 * every row so those tags match the new order.
 */
package com.jalrarex.brinenex.moudles.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.plan.PlanCityVO;
import com.jalrarex.brinenex.moudles.plan.helper.ItemTouchHelperAdapter;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.Collections;
import java.util.List;

public class PlanDetailArrangeAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    private Context mContext;
    private List<PlanCityVO> mPlanCityVOList = null;

    /**
     * Held by reference, so swaps and day changes made here show up in the caller's list.
     */
    public PlanDetailArrangeAdapter(Context context, List<PlanCityVO> planCityVOs) {
        mContext = context;
        mPlanCityVOList = planCityVOs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.plan_detail_arrange_item_layout, parent, false);
        return new ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both buttons are tagged with this position, which their shared listeners use to find the
        // city.
        PlanCityVO item = mPlanCityVOList.get(position);
        if (item != null && holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).mDayView.setText(item.days + "天");
            ((ItemViewHolder) holder).mNameView.setText(item.city);
            ((ItemViewHolder) holder).mIncreaseView.setTag(position);
            ((ItemViewHolder) holder).mDecreaseView.setTag(position);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps only when both positions are in range, for example 1 and 2 in a list of three.
        // true is returned even when the move is ignored.
        if (fromPosition >= 0 && toPosition >= 0 && fromPosition < mPlanCityVOList.size() && toPosition < mPlanCityVOList.size()) {
            Collections.swap(mPlanCityVOList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onItemMoveOver() {
        // notifyItemMoved does not rebind rows, so the button tags would still hold old positions;
        // a full rebind refreshes them.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mPlanCityVOList != null) {
            return mPlanCityVOList.size();
        }
        return 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mNameView;
        TextView mDayView;
        View mIncreaseView;
        View mDecreaseView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.arrange_city_name);
            mDayView = (TextView) itemView.findViewById(R.id.arrange_city_day_count);
            mIncreaseView = itemView.findViewById(R.id.arrange_city_day_increase);
            mDecreaseView = itemView.findViewById(R.id.arrange_city_day_decrease);
            // Listeners are attached once per holder; which row they change comes from the tag.
            mIncreaseView.setOnClickListener(mInCreaseClickListener);
            mDecreaseView.setOnClickListener(mDeCreaseClickListener);
        }
    }

    private View.OnClickListener mInCreaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing or empty tag is ignored.
            if (v.getTag() != null && !StrUtils.isEmpty(v.getTag().toString())) {
                int position = Integer.valueOf(String.valueOf(v.getTag()));
                if (position >= 0 && position < mPlanCityVOList.size()) {
                    PlanCityVO city = mPlanCityVOList.get(position);
                    // Caps the count at 99: 98 becomes 99, while 99 stays unchanged and the row is
                    // not refreshed.
                    if (city.days < 99) {
                        city.days++;
                        notifyItemChanged(position);
                    }
                }
            }
        }
    };
    private View.OnClickListener mDeCreaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && !StrUtils.isEmpty(v.getTag().toString())) {
                int position = Integer.valueOf(String.valueOf(v.getTag()));
                if (position >= 0 && position < mPlanCityVOList.size()) {
                    PlanCityVO city = mPlanCityVOList.get(position);
                    // Stops at zero: 1 becomes 0, and at 0 nothing changes. notifyItemChanged
                    // rebinds the row to show the new count.
                    if (city.days > 0) {
                        city.days--;
                        notifyItemChanged(position);
                    }
                }
            }
        }
    };
}
