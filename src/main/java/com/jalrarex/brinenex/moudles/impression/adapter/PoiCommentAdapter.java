/*
 * Fills an image grid from a list of strings. Every entry but the last is a local file path shown
 * as a square thumbnail. The last entry renders as an add-image button that reports taps to an
 * ImageGroupView.ImageClickCallback. The thumbnail size is computed once from the screen width.
 */
package com.jalrarex.brinenex.moudles.impression.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.ImageGroupView;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class PoiCommentAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private List<String> mData;
    private ImageGroupView.ImageClickCallback mImageClickCallback;
    private int mImageSize;

    public PoiCommentAdapter(Context context, int textViewResourceId, List<String> data) {
        super(context, textViewResourceId, data);
        this.mContext = context;
        this.mData = data;
        // Four square cells share the screen width minus ViewUtils.getPixels(32.0F); a 1080 px
        // screen and a 96 px result give (1080 - 96) / 4 = 246 px per side.
        mImageSize = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(32.0F)) / 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView, so size, image and listener
        // are set from scratch on every row.
        ItemViewHolder itemViewHolder = new ItemViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_poi_comment, null);
        itemViewHolder.draweeView = (SimpleDraweeView) view.findViewById(R.id.adapter_drawee_poi_comment);
        view.setTag(itemViewHolder);
        itemViewHolder.draweeView.setLayoutParams(generateItemViewLayoutParams());

        // The last entry is the "add image" button
        if (mData.size() - 1 == position) {
            itemViewHolder.draweeView.setBackgroundResource(R.drawable.image_group_add_btn_bg);
            itemViewHolder.draweeView.setOnClickListener(mAddClickedListener);
        } else {
            itemViewHolder.draweeView.setImageURI(Uri.parse("file://" + mData.get(position)));
        }
        return view;
    }

    public void setImageClickCallback(ImageGroupView.ImageClickCallback imageClickCallback) {
        this.mImageClickCallback = imageClickCallback;
    }

    /**
     * Attached only to the add button; image cells get no click listener here.
     */
    private View.OnClickListener mAddClickedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mImageClickCallback != null) {
                mImageClickCallback.onAddImageClicked();
            }
        }
    };

    private LinearLayout.LayoutParams generateItemViewLayoutParams() {
        return new LinearLayout.LayoutParams(mImageSize, mImageSize);
    }

    class ItemViewHolder {
        private SimpleDraweeView draweeView;
    }
}
