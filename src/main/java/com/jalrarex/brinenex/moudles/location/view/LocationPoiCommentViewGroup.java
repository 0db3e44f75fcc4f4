/*
 * Shows a short list of point-of-interest comments for one Location. setData builds at most three
 * LocationPoiCommentItemView rows and reveals a "more" row when further comments exist. Each row
 * carries its PoiCommentVO as its tag, so one shared listener can open the detail screen for
 * whichever row was tapped. The "more" row opens the list of all impressions for the stored
 * Location.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.impression.ImpressionAllActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;

import java.util.List;

/**
 * Description: POI评论列表
 */
public class LocationPoiCommentViewGroup extends LinearLayout {

    private LinearLayout mContentLayout;

    private Context mContext;

    private RelativeLayout mMoreLayout;

    private Location mLocation;

    /**
     * Handles the "more" row; without a Location from setData the tap does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.location_detail_poi_comments_more) {
                if (mLocation != null) {
                    Intent intent = new Intent(mContext, ImpressionAllActivity.class);
                    intent.putExtra(ImpressionAllActivity.LOCATION_ENTITY, mLocation);
                    mContext.startActivity(intent);
                }
            }
        }
    };

    /**
     * Reads the comment from the tapped row's tag, which setData sets, and opens the detail screen
     * with it under PcCommentActivity's comment extra key.
     */
    private View.OnClickListener mPoiCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            if (v.getTag() instanceof PoiCommentVO) {
                PoiCommentVO vo = (PoiCommentVO) v.getTag();
                if (vo != null) {
                    Intent intent = new Intent(mContext, ImpressionDetailActivity.class)
                            .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, vo);
                    mContext.startActivity(intent);
                }
            }
        }
    };

    public LocationPoiCommentViewGroup(Context context) {
        this(context, null);
    }

    public LocationPoiCommentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);

        LayoutInflater.from(mContext).inflate(R.layout.location_poicomment_view_group, this, true);
        mContentLayout = (LinearLayout) this.findViewById(R.id.location_detail_poi_comment_layout);
        mMoreLayout = (RelativeLayout) this.findViewById(R.id.location_detail_poi_comments_more);

        mMoreLayout.setOnClickListener(mOnClickListener);
    }

    /**
     * The location is stored even when the list is null or empty. In that case the existing rows
     * and the visibility of the "more" row are left unchanged.
     */
    public void setData(Location location, List<PoiCommentVO> commentVOs) {
        mLocation = location;
        if (commentVOs != null && commentVOs.size() > 0) {
            // Clearing first keeps repeated calls from stacking up rows.
            mContentLayout.removeAllViews();
            // Only the first three comments get rows. For example, five comments give three rows
            // plus a visible "more" row.
            for (int i=0; i<commentVOs.size() && i < 3; i++) {
                LocationPoiCommentItemView commentItemView = new LocationPoiCommentItemView(mContext);
                commentItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                commentItemView.setData(commentVOs.get(i));
                commentItemView.setTag(commentVOs.get(i));
                commentItemView.setOnClickListener(mPoiCommentClickListener);
                mContentLayout.addView(commentItemView);
            }

            if (commentVOs.size() > 3) {
                mMoreLayout.setVisibility(VISIBLE);
            } else {
                mMoreLayout.setVisibility(GONE);
            }
        }
    }

}
