/*
 * Holds one BaseQuickAdapter row and caches its child views by id, offering chainable setters for
 * text, font, visibility, background, clicks and network images. getView looks each id up once in
 * itemView and reuses the result while the holder lives.
 */
package com.jalrarex.brinenex.moudles.custom.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;

/**
 * BaseQuickAdapter 的行.
 */
public class RecyclerBaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerBaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A null result is stored too, but SparseArray returns null for it just as for a missing
        // key, so absent ids are searched for again each time.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public RecyclerBaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置文字并使用应用的数字字体.
     */
    public RecyclerBaseViewHolder setTextFonsApe(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        BrinenexApplication.setFontApe(view);
        return this;
    }

    public RecyclerBaseViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RecyclerBaseViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public RecyclerBaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * 按给定尺寸加载网络图片 (控件须为 NetworkImageView).
     */
    public RecyclerBaseViewHolder displayImage(int viewId, String url, int width, int height) {
        NetworkImageView view = getView(viewId);
        // The caller's width and height go straight to NetworkImageView, with the same fixed true
        // flag the designer list passes.
        view.displayImage(url, width, height, true);
        return this;
    }
}
