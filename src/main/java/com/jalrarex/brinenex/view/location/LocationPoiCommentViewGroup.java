/*
 * Shows up to three point-of-interest comments for a location as item views in an inflated layout,
 * with a "more" row visible only when there are more than three. setData stores the location and
 * rebuilds the list. One MoreClickListener and one CommentClickListener, each built with this
 * view, are attached to the more row and to every item.
 */
package com.jalrarex.brinenex.view.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;

import java.util.List;

public class LocationPoiCommentViewGroup extends LinearLayout {

    private LinearLayout commentLayout;
    private RelativeLayout moreLayout;
    Location location;

    private View.OnClickListener moreClickListener = new MoreClickListener(this);

    private View.OnClickListener commentClickListener = new CommentClickListener(this);

    Context context;

    public LocationPoiCommentViewGroup(Context context) {
        this(context, null);
    }

    public LocationPoiCommentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.location_poicomment_view_group, this, true);
        commentLayout = (LinearLayout) findViewById(R.id.location_detail_poi_comment_layout);
        moreLayout = (RelativeLayout) findViewById(R.id.location_detail_poi_comments_more);
        moreLayout.setOnClickListener(moreClickListener);
    }

    public void setData(Location location, List<PoiCommentVO> poiCommentVOs) {
        this.location = location;
        // A null or empty list changes nothing, so the items and more row shown before stay as
        // they were.
        if (poiCommentVOs != null && poiCommentVOs.size() > 0) {
            commentLayout.removeAllViews();
            // Four comments give three items and a visible more row; exactly three give three
            // items and hide it.
            for (int i = 0; i < poiCommentVOs.size() && i < 3; ++i) {
                LocationPoiCommentItemView view = new LocationPoiCommentItemView(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setData(poiCommentVOs.get(i));
                // Each item carries its comment as its tag, so the single shared listener can tell
                // items apart.
                view.setTag(poiCommentVOs.get(i));
                view.setOnClickListener(commentClickListener);
                commentLayout.addView(view);
            }
            if (poiCommentVOs.size() > 3) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        }
    }

}
