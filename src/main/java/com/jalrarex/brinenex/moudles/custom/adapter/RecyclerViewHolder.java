/*
 * Holds one RecyclerCommonAdapter row, caching child views by id and offering chainable setters
 * for text, drawables, network images and clicks. getConvertView returns itemView under the same
 * name BaseViewHolder uses, so row-binding code reads alike for both adapter kinds.
 */
package com.jalrarex.brinenex.moudles.custom.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;

/**
 * RecyclerCommonAdapter 的行.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type throws ClassCastException at the caller's
        // assignment.
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * 网络图片: suffix 为服务器缩略图尺寸, 如 "216x216", 以 "!" 接在地址后; 控件须为 NetworkImageView.
     */
    public RecyclerViewHolder setImageResource(int viewId, String url, String suffix) {
        NetworkImageView view = getView(viewId);
        // With url "a.jpg" and suffix "216x216", the image requested is "a.jpg!216x216". An empty
        // url or suffix sends the url unchanged, so a null url still reaches displayImage.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(suffix)) {
            view.displayImage(url);
        } else {
            view.displayImage(url + "!" + suffix);
        }
        return this;
    }

    public RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
