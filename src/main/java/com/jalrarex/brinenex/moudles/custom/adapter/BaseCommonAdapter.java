/*
 * Adapts a list to a ListView or GridView using one row layout. Rows are recycled through
 * BaseViewHolder, and each row is handed with its item to the subclass's convert. The list
 * reference is held as given, and a null list becomes an empty one so getCount never sees null.
 */
package com.jalrarex.brinenex.moudles.custom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView 的通用适配器: 每行用同一布局, 子类在 convert 里绑定数据.
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public BaseCommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas != null ? datas : new ArrayList<T>();
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = BaseViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(BaseViewHolder holder, T item);

    /**
     * 换成新的数据并刷新.
     */
    public void updateItems(List<T> items) {
        // Swaps in the caller's list itself, not a copy, and refreshes; later changes to that list
        // appear on the next refresh.
        this.mDatas = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }
}
