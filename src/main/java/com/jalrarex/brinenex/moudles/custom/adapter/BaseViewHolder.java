/*
 * Holds one ListView row, caches the child views found in it, and offers chainable setters for
 * text, visibility, images, colors and clicks. get either reuses the holder stored as the row's
 * tag or inflates a new row and tags it, so each row view owns one holder. getView looks each id
 * up once and serves it from the cache after that.
 */
package com.jalrarex.brinenex.moudles.custom.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * ListView 的行: 缓存行内查找过的控件, 并提供常用的设置方法.
 */
public class BaseViewHolder {

    /**
     * Child views by id, filled lazily by getView for the life of the row.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final Context context;
    /**
     * Updated on every reuse, so it names the item the row currently shows.
     */
    private int position;

    private BaseViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the ListView passes the row back as
        // convertView.
        convertView.setTag(this);
    }

    /**
     * 复用 convertView 上的 holder, 没有则新建一行.
     */
    public static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A row whose tag is missing or of another type is not reused; a new row is inflated
        // instead. The layout id is not compared, so reuse assumes one layout per adapter.
        if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
            return new BaseViewHolder(context, parent, layoutId, position);
        }
        BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // SparseArray cannot tell a stored null from a missing key, so an id not found in the row
        // is searched for again on each call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The unchecked cast means a wrong target type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置文字, 并按 visible 显示或隐藏 (GONE).
     */
    public BaseViewHolder setText(int viewId, CharSequence text, boolean visible) {
        TextView view = getView(viewId);
        view.setText(text);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseViewHolder setTextColorRes(int viewId, int colorRes) {
        // Resolves the color resource with the holder's context and delegates to setTextColor.
        return setTextColor(viewId, ContextCompat.getColor(context, colorRes));
    }

    public BaseViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setLayoutParams(int viewId, ViewGroup.LayoutParams params) {
        getView(viewId).setLayoutParams(params);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
