/*
 * Card view for a place comment that inflates the feed comment layout into itself; it has only the
 * (Context, AttributeSet) constructor, the one used when inflating from XML.
 */
package com.jalrarex.brinenex.view.poicomment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jalrarex.brinenex.R;

/**
 * 游记=点评-卡片-easy view
 */
public class PoiCommentCardView extends RelativeLayout {
    private Context context;

    public PoiCommentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.feed_pc_item, this, true);
    }
}
