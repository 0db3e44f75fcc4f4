/*
 * Adapts a list to a RecyclerView with a single row layout, handing each row and its item to the
 * subclass's convert. RecyclerView's three-argument bind is routed through here. Without payloads
 * it does a full bind; with payloads it calls convertPayloads, which also does a full bind unless
 * a subclass overrides it for partial updates.
 */
package com.jalrarex.brinenex.moudles.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView 的通用适配器: 每行用同一布局, 子类在 convert 里绑定数据.
 * 带 payload 的局部刷新交给 convertPayloads.
 */
public abstract class RecyclerCommonAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public RecyclerCommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        // Stored as given, even null; getItemCount then reports 0, so no bind reads it.
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutId);
    }

    public RecyclerViewHolder createBaseViewHolder(ViewGroup parent, int layoutId) {
        // Inflates against the parent without attaching, leaving RecyclerView to add the row.
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position, List<Object> payloads) {
        // A null or empty payload list means a full rebind was requested.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            convertPayloads(holder, mDatas.get(position), position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(RecyclerViewHolder holder, T item, int position);

    public void convertPayloads(RecyclerViewHolder holder, T item, int position, List<Object> payloads) {
        convert(holder, item, position);
    }
}
