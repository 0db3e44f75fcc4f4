/*
 * Inflates the feed_pc_item layout into this RelativeLayout when it is constructed; it binds no
 * data and sets no listeners of its own.
 */
package com.jalrarex.brinenex.common.view.poicomment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jalrarex.brinenex.R;

/**
 * @描述：<h3>POI点评铭信片View</h3>
 */
public class PoiCommentCardView extends RelativeLayout {

    private Context mContext;

    public PoiCommentCardView(Context context) {
        this(context, null);
    }

    public PoiCommentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.feed_pc_item, this, true);
    }

}
