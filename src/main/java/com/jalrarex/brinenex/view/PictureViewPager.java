package com.jalrarex.brinenex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.common.ViewPagerAdapter;
import com.jalrarex.brinenex.util.DisplayUtil;

import java.util.List;

/**
 * Image pager with a row of dots pinned to the bottom. Tapping a page reports the current
 * position.
 */
public class PictureViewPager extends RelativeLayout {
    OnItemClickListener itemClickListener;
    int currentPosition = 0;
    private Context context;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private LinearLayout dotContainer;
    private int bottomPadding;
    private int selectedDotRes;
    private int unselectedDotRes;
    private ImageView[] dots;
    private OnClickListener pageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(currentPosition);
            }
        }
    };

    /**
     * This constructor creates neither the pager nor the dots, so setData, setDefault and the page
     * callbacks need the two-argument one.
     */
    public PictureViewPager(Context context) {
        super(context);
    }

    public PictureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PictureViewPager);
        // Attributes are read by index: 2 is the bottom padding, passed through DisplayUtil.toPx
        // (default 20), 4 is the selected dot and 3 the unselected dot (0 when unset). These
        // indices must match the styleable's attribute order.
        this.bottomPadding = typedArray.getInteger(2, 20);
        this.selectedDotRes = typedArray.getResourceId(4, 0);
        this.unselectedDotRes = typedArray.getResourceId(3, 0);

        viewPager = new ViewPager(context);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        adapter = new ViewPagerAdapter(context, pageClickListener);
        viewPager.setAdapter(adapter);
        this.addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams dcParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dcParam.addRule(ALIGN_PARENT_BOTTOM);
        dotContainer = new LinearLayout(context);
        dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        dotContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        dotContainer.setPadding(0, 0, 0, DisplayUtil.toPx((float) this.bottomPadding));
        // The dots are built only after dotContainer exists, from the adapter's current count.
        this.refreshDots();
        this.addView(dotContainer, dcParam);


        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    public void setData(List images) {
        // A null or empty list is ignored, so the previous images and dots stay.
        if (images == null || images.size() <= 0)
            return;
        adapter.setImageUrls(images);
        this.refreshDots();
        // INVISIBLE keeps the row's space. Nothing here shows the row again when a later list has
        // several images.
        if (images.size() <= 1)
            dotContainer.setVisibility(INVISIBLE);
    }

    public void setDefault(String type) {
        // Any other type, null included, gets the generic placeholder.
        if (("景点").equals(type)) {
            adapter.setPlaceholderResId(R.drawable.location_default_sight);
        } else if (("住宿").equals(type)) {
            adapter.setPlaceholderResId(R.drawable.location_default_hotel);
        } else if (("美食").equals(type)) {
            adapter.setPlaceholderResId(R.drawable.location_default_food);
        } else {
            adapter.setPlaceholderResId(R.drawable.location_default_more);
        }
        // GONE hides the dot row and removes its space.
        dotContainer.setVisibility(GONE);
    }

    private void refreshDots() {
        int count = adapter.getCount();
        dots = new ImageView[count];
        dotContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setPadding(4, 0, 4, 0);
            // currentPosition is not reset, so after new data the dot at the old index is drawn as
            // selected.
            if (currentPosition == i) {
                imageView.setImageResource(this.selectedDotRes);
            } else {
                imageView.setImageResource(this.unselectedDotRes);
            }
            dots[i] = imageView;
            dotContainer.addView(imageView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            if (dotContainer != null) {
                // Marks the new dot, then clears the old one. dots must have an entry for every
                // page, so refreshDots must have run after the last adapter change.
                dots[i].setImageResource(selectedDotRes);
                dots[currentPosition].setImageResource(unselectedDotRes);
                currentPosition = i;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
