/*
 * Supplies a horizontal strip of RecommendPc thumbnails, each cell showing the first image plus
 * like and comment counts. getView inflates a cell only when no recycled view is offered. It
 * caches the cell's three child views in a Hoder stored as the view's tag, then rebinds every
 * field from the item at that position, so a recycled cell never keeps another item's values.
 */
package com.jalrarex.brinenex.moudles.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.model.recommendFollow.RecommendPc;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class HorizontalAdapter extends BaseAdapter {
    private Context ctx;
    private List<RecommendPc> list;

    public HorizontalAdapter(Context ctx, List<RecommendPc> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter can be built before its data exists.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hoder hoder = null;
        RecommendPc pc = list.get(position);
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.recmmend_follow_item_img_item,
                    null);
            hoder = new Hoder();
            hoder.img = getViewById(convertView, R.id.img);
            hoder.comment_num = getViewById(convertView, R.id.comment_num);
            hoder.liked_num = getViewById(convertView, R.id.liked_num);
            convertView.setTag(hoder);
        } else {
            hoder = (Hoder) convertView.getTag();
        }

        // With no images the URL collapses to the bare image host; every thumbnail is requested at
        // 84 dp on each side.
        ImageUtil.displayImage(HttpClient.HOST_IMG_URL + ((pc.getImages() == null || pc.getImages().size() <= 0) ? "" : pc.getImages().get(0)), hoder.img, ViewUtils.getPixels(84.0F), ViewUtils.getPixels(84.0F), null, null);
        hoder.liked_num.setText("" + pc.getLikes());
        hoder.comment_num.setText("" + pc.getComments());
        return convertView;
    }

    /**
     * Unchecked cast to whatever view type the caller's variable expects; a wrong type surfaces as
     * a ClassCastException at that assignment.
     */
    public static <T extends View> T getViewById(View v, int id) {
        return (T) v.findViewById(id);
    }

    static class Hoder {
        BaseSimpleDraweeView img;
        TextView liked_num;
        TextView comment_num;
    }
}
