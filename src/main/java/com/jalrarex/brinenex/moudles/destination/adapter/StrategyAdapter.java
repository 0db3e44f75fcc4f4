/*
 * Shows Guide items in StrategyView instances built in code, one guide per view at bind time. A
 * true state flag puts every created view into search mode.
 */
package com.jalrarex.brinenex.moudles.destination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.common.view.StrategyView;
import com.jalrarex.brinenex.model.Destination.Guide;

import java.util.ArrayList;
import java.util.List;

public class StrategyAdapter extends RecyclerView.Adapter<StrategyAdapter.ItemHolder> {

    private Context mContext;
    /**
     * Applied once when each holder is constructed, not on bind, so it stays fixed for the
     * adapter's lifetime.
     */
    private boolean mState;

    private List<Guide> datums = new ArrayList<>();

    public StrategyAdapter(Context context, List<Guide> data, boolean state) {
        mContext = context;
        mState = state;
        // Keeps the caller's list reference and does not copy it; the item count reads from it
        // directly.
        datums = data;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemHolder(new StrategyView(mContext));
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        itemHolder.strategyView.setData(datums.get(position));
    }

    @Override
    public int getItemCount() {
        return datums.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        StrategyView strategyView;

        public ItemHolder(View itemView) {
            super(itemView);

            strategyView = (StrategyView) itemView;
            if (mState) {
                strategyView.searchMode();
            }
        }
    }
}
