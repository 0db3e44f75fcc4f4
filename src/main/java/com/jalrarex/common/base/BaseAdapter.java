/*
 * List adapter that holds a list, a context and an optional layout id. getView only inflates the
 * layout and tags the new view with a Hoder wrapping a view cache, so subclasses bind data after
 * calling super. Both constructors call the init hook last.
 */
package com.jalrarex.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected List<T> list;
    protected Context mCtx;
    protected int mLayoutId;

    public BaseAdapter(List<T> list, Context c) {
        this.list = list;
        mCtx = c;
        // init runs inside the constructor, before any subclass field initializers have run.
        init();
    }

    public BaseAdapter(List<T> list, Context c, int layoutId) {
        this.list = list;
        mCtx = c;
        mLayoutId = layoutId;
        init();
    }


    protected void init() {
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With layout id 0 nothing is inflated and convertView comes back as passed, possibly
        // null. A recycled view is returned unchanged, with the Hoder it already carries.
        if (convertView == null && mLayoutId != 0) {
            convertView = View.inflate(mCtx, mLayoutId, null);
            convertView.setTag(new Hoder(convertView));
        }
        return convertView;
    }

    public void setList(List<T> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public List<T> getList() {
        return list;
    }

    public void removeItem(int position) {
        // The position must be within 0 to getCount() minus 1.
        list.remove(position);
        this.notifyDataSetChanged();
    }

    protected static class Hoder {
        public BaseViewCache viewCache;

        public Hoder(View v) {
            viewCache = new BaseViewCache(v);
        }
    }

    public static <T> T getViewById(int id, View base) {
        return (T) base.findViewById(id);
    }

}
