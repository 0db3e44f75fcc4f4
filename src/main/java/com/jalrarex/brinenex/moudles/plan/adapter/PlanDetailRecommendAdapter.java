/*
 * Supplies a sticky-header list. Each row is a PlanDiscoveryView card bound to one
 * DiscoveryItemVO, and each header shows the header text of the item at that position. The list
 * draws one header per run of adjacent positions sharing the same getHeaderId, so items of one
 * group must sit next to each other.
 */
package com.jalrarex.brinenex.moudles.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.plan.view.PlanDiscoveryView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 用途：PlanRecommendActivity 推荐列表，按目的地分组（每组先路线后主题），每行一张发现卡片
 */
public class PlanDetailRecommendAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context mContext;
    /**
     * The caller's list itself is kept, so changes to it show after notifyDataSetChanged.
     */
    private List<DiscoveryItemVO> mItems;

    public PlanDetailRecommendAdapter(Context context, List<DiscoveryItemVO> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position or a missing list gives null instead of throwing.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanDiscoveryView cardView;
        // Only a recycled PlanDiscoveryView is reused. Any other view is replaced with a new
        // full-width card.
        if (convertView instanceof PlanDiscoveryView) {
            cardView = (PlanDiscoveryView) convertView;
        } else {
            cardView = new PlanDiscoveryView(mContext);
            cardView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        DiscoveryItemVO item = mItems.get(position);
        if (item != null) {
            cardView.setData(item);
        }
        return cardView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root layout params in the header layout are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_recommend_routes_item_header, null);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.location_recommend_route_header_name);
        DiscoveryItemVO item = mItems.get(position);
        // A null item or null header text shows an empty name.
        nameView.setText(item != null && item.getHeaderText() != null ? item.getHeaderText() : "");
        return convertView;
    }

    /**
     * Items of one destination share the header id the request gave them, so they sit under one
     * header. Missing items give -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (mItems == null || position < 0 || position >= mItems.size() || mItems.get(position) == null) {
            return -1;
        }
        // Example: items with header ids 5, 5 and 7 give two headers, one over the first two rows
        // and one over the third.
        return mItems.get(position).getHeaderId();
    }
}
