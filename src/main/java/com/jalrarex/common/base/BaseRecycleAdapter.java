/*
 * Base for RecyclerView adapters that keep a context and a list of items. Subclasses supply the
 * holders and the binding, while the item count comes from the list.
 */
package com.jalrarex.common.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list that may be null (counted as empty).
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<T> list;

    public BaseRecycleAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the view shows nothing.
        return list != null ? list.size() : 0;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * The cast is unchecked, so a wrong V fails with ClassCastException at the caller's
     * assignment.
     */
    public static <V extends View> V getViewById(int id, View base) {
        return (V) base.findViewById(id);
    }
}
