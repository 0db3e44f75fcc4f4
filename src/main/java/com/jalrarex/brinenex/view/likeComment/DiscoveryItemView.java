/*
 * Shows one related result as a full-width vertical row. Each constructor inflates the
 * search-result journal item layout and looks up an image and two text views. setData then loads
 * the image, fills the texts and makes the whole row clickable through an ItemClickListener that
 * holds this view. The public item field keeps the last bound value object for outside readers.
 */
package com.jalrarex.brinenex.view.likeComment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

public class DiscoveryItemView extends LinearLayout {
    public DiscoveryItemVO item;
    Context context;
    private BaseSimpleDraweeView imageView;
    private TextView titleView, subtitleView;

    public DiscoveryItemView(Context context) {
        // The one-argument constructor does not chain to the two-argument one. Both inflate and
        // bind the same way, so any change must be made in each.
        super(context, null);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_search_result_journal_item, this, true);
        bindViews();
    }

    public DiscoveryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_search_result_journal_item, this, true);
        bindViews();
    }

    private void bindViews() {
        imageView = (BaseSimpleDraweeView) findViewById(R.id.favourite_list_item_category_image);
        titleView = (TextView) findViewById(R.id.favourite_list_item_title);
        subtitleView = (TextView) findViewById(R.id.favourite_list_item_subtitle);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans its parent's width and
        // wraps its height.
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(VERTICAL);
    }

    /**
     * Field initialisers run after super() but before the constructor body, so this listener
     * already exists when setData runs.
     */
    private View.OnClickListener clickListener = new ItemClickListener(this);

    public void setData(DiscoveryItemVO data) {
        // A null argument leaves the previous image, texts and item in place. If c or d is a null
        // reference, String.valueOf shows the literal text null.
        if (data != null) {
            item = data;
            ImageLoader.loadImage(data.e, imageView);
            titleView.setText(String.valueOf(data.c));
            subtitleView.setText(String.valueOf(data.d));
            setOnClickListener(clickListener);
        }
    }
}
