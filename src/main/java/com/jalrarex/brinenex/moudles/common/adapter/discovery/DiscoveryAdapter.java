/*
 * Renders each discovery item as a DiscoveryCardView created in code, with every view type sharing
 * the same card. Items come from the list passed to the constructor, which is kept by reference,
 * so changes to that list appear once the adapter is notified.
 */
package com.jalrarex.brinenex.moudles.common.adapter.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.common.view.discovery.DiscoveryCardView;
import com.jalrarex.brinenex.model.VO.IFindItemVO;

import java.util.List;

public class DiscoveryAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<IFindItemVO> mItemVOs;

    public DiscoveryAdapter(Context context, List<IFindItemVO> itemVOs) {
        mContext = context;
        mItemVOs = itemVOs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DiscoveryCardView itemView = new DiscoveryCardView(mContext);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions and a null list bind nothing, so the recycled card keeps its
        // previous data.
        if (mItemVOs != null && position >= 0 && position < mItemVOs.size()) {
            IFindItemVO vo = mItemVOs.get(position);
            ((ItemViewHolder)holder).mDiscoveryItemView.setData(vo);
        }
    }

    @Override
    public int getItemCount() {
        if (mItemVOs != null) {
            return mItemVOs.size();
        } else {
            return 0;
        }
    }

    /**
     * Holder that only casts the item view back to the card, so binding can call setData on it.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private DiscoveryCardView mDiscoveryItemView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mDiscoveryItemView = (DiscoveryCardView)itemView;
        }
    }
}
