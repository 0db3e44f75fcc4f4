/*
 * Displays one saved Location as a swipeable row, with its name, a category icon, and navigation
 * and delete areas beside the main content. init inflates the layout and fixes the content width.
 * setData fills in the name and icon and turns swiping off for read-only locations. Each of the
 * three listener setters stores a caller-chosen object as the target view's tag, so one shared
 * listener can find out which location was tapped.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.SwipeScrollView;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;

public class LocationView extends LinearLayout {

    LinearLayout mItemContentLayout;

    SwipeScrollView mItemScrollLayout;

    LinearLayout mItemOffsetLayout;

    RelativeLayout mItemNameLayout;

    View mItemDetailTipView;

    TextView mNameView;

    ImageView mCategoryView;

    LinearLayout mItemDeleteLayout;

    LinearLayout mItemNavigateLayout;

    private Context mContext;

    public LocationView(Context context) {
        this(context, null);
    }

    public LocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.location_list_item, this, true);
        mNameView = (TextView) this.findViewById(R.id.location_list_item_name);
        mCategoryView = (ImageView) this.findViewById(R.id.location_list_item_category);
        mItemScrollLayout = (SwipeScrollView) this.findViewById(R.id.scroll_layout);
        mItemOffsetLayout = (LinearLayout) this.findViewById(R.id.plan_detail_item_offset_layout);
        mItemNameLayout = (RelativeLayout) this.findViewById(R.id.plan_detail_item_name_layout);
        mItemDetailTipView = this.findViewById(R.id.plan_detail_item_memo_show_tip);
        mItemNavigateLayout = (LinearLayout) this.findViewById(R.id.plan_detail_item_navigate);
        mItemDeleteLayout = (LinearLayout) this.findViewById(R.id.plan_detail_item_delete);

        mItemContentLayout = (LinearLayout) this.findViewById(cn.wildfirechat.push.R.id.content_layout);
        ViewGroup.LayoutParams layoutParams = mItemContentLayout.getLayoutParams();
        // The content width is the screen width minus getPixels(80), a wider margin than the 32
        // used by the transport row.
        layoutParams.width = ViewUtils.getScreenWidth() - ViewUtils.getPixels(80);
        mItemContentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Null data leaves the row as it was; click handling is set separately through the setters
     * below.
     */
    public void setData(Location data) {
        if (data != null) {
            mNameView.setText(data.getName());
            Utils.showLocationGreenCategory(data.category, mCategoryView);
            mItemScrollLayout.disableScroll(data.isReadOnly());
        }
    }

    public void setOnDelClickListener(Object clickData, OnClickListener onClickListener) {
        mItemDeleteLayout.setTag(clickData);
        mItemDeleteLayout.setOnClickListener(onClickListener);
    }

    public void setClickListener(Object clickData, OnClickListener onClickListener) {
        mItemContentLayout.setTag(clickData);
        mItemContentLayout.setOnClickListener(onClickListener);
    }

    /**
     * The navigate area keeps its own tag, so it may carry a different object from the content and
     * delete areas.
     */
    public void setOnLocationNavigateClickListener(Object object,OnClickListener onClickListener) {
        mItemNavigateLayout.setTag(object);
        mItemNavigateLayout.setOnClickListener(onClickListener);
    }

}
