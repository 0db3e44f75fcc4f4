/*
 * Row view for a location that shows its name and category icon inside a swipeable layout, with
 * navigate and delete actions. initViews inflates the layout and sets the content width to the
 * screen width minus 80 dp. setData binds a location, and the listener setters put a caller object
 * on each action view's tag so one listener can serve every row.
 */
package com.jalrarex.brinenex.view.location;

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
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.view.SwipeScrollView;

/**
 * 地点信息，包括名称和类型显示
 */
public class LocationView extends LinearLayout {

    TextView nameView;
    ImageView categoryView;
    RelativeLayout nameLayout;
    View memoTipView;
    SwipeScrollView scrollLayout;
    LinearLayout contentLayout;
    LinearLayout navigateLayout;
    LinearLayout deleteLayout;
    private Context context;
    LinearLayout offsetLayout;

    public LocationView(Context context) {
        this(context, null);
    }

    public LocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.location_list_item, this, true);
        nameView = (TextView) findViewById(R.id.location_list_item_name);
        categoryView = (ImageView) findViewById(R.id.location_list_item_category);
        scrollLayout = (SwipeScrollView) findViewById(R.id.scroll_layout);
        offsetLayout = (LinearLayout) findViewById(R.id.plan_detail_item_offset_layout);
        nameLayout = (RelativeLayout) findViewById(R.id.plan_detail_item_name_layout);
        memoTipView = findViewById(R.id.plan_detail_item_memo_show_tip);
        navigateLayout = (LinearLayout) findViewById(R.id.plan_detail_item_navigate);
        deleteLayout = (LinearLayout) findViewById(R.id.plan_detail_item_delete);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // The width comes from the screen, not the parent: with a 1080-pixel screen and a
        // dip2px(80) of 240 it is 840.
        params.width = DensityUtil.getScreenWidth() - DensityUtil.dip2px(80.0F);
        contentLayout.setLayoutParams(params);
    }

    public void setData(Location location) {
        // A null location keeps the previous binding.
        if (location != null) {
            nameView.setText(location.getName());
            // ListUtils picks the icon from the location's category field.
            ListUtils.setCategoryImage(location.category, categoryView);
            // Read-only locations disable swiping. Editable locations turn it back on, so a
            // recycled view follows the location it is bound to.
            if (location.isReadOnly()) {
                scrollLayout.setTouchDisabled(true);
            } else {
                scrollLayout.setTouchDisabled(false);
            }
        }
    }

    public void setDeleteListener(Object obj, View.OnClickListener listener) {
        // The caller's object is stored as the tag, so the click handler can read it back with
        // getTag on the clicked view.
        deleteLayout.setTag(obj);
        deleteLayout.setOnClickListener(listener);
    }

    public void setContentListener(Object obj, View.OnClickListener listener) {
        contentLayout.setTag(obj);
        contentLayout.setOnClickListener(listener);
    }

    public void setNavigateListener(Object obj, View.OnClickListener listener) {
        // The navigate action uses the same tagging pattern.
        navigateLayout.setTag(obj);
        navigateLayout.setOnClickListener(listener);
    }

}
