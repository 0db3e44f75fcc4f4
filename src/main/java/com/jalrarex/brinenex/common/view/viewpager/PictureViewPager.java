package com.jalrarex.brinenex.common.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.common.adapter.common.ViewPagerAdapter;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

/**
 * Image pager with a row of dots pinned to the bottom. Tapping a page reports this view and the
 * current position.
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
                itemClickListener.onItemClicked(PictureViewPager.this, currentPosition);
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
        // The bottom padding is in dp.
        this.bottomPadding = 20;
        this.selectedDotRes = R.drawable.picture_view_pager_dot_selected;
        this.unselectedDotRes = R.drawable.picture_view_pager_dot_unselected;

        viewPager = new ViewPager(context);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        adapter = new ViewPagerAdapter(context, pageClickListener, false);
        viewPager.setAdapter(adapter);
        this.addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams dcParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dcParam.addRule(ALIGN_PARENT_BOTTOM);
        dotContainer = new LinearLayout(context);
        dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        dotContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        dotContainer.setPadding(0, 0, 0, ViewUtils.getPixels(this.bottomPadding));
        // The dots are built only after dotContainer exists, from the adapter's current count.
        this.refreshDots();
        this.addView(dotContainer, dcParam);
    }

    public void setData(List<String> images) {
        setData(images, 0, false, false);
    }

    public void setData(List<String> images, boolean showTopRoundCorner) {
        setData(images, 0, showTopRoundCorner, false);
    }

    public void setData(List<String> images, int index, boolean showTopRoundCorner) {
        setData(images, index, showTopRoundCorner, false);
    }

    /**
     * Shows the images from page index; null or empty shows the one default page. The flags round
     * the top and bottom corners of the images.
     */
    public void setData(List<String> images, int index, boolean showTopRoundCorner, boolean showBottomRoundCorner) {
        adapter.setData(images, showTopRoundCorner, showBottomRoundCorner);
        // Setting the adapter again rebuilds the pages of a reused view.
        viewPager.setAdapter(adapter);
        currentPosition = Math.max(0, Math.min(index, adapter.getCount() - 1));
        this.refreshDots();
        viewPager.setCurrentItem(currentPosition, false);
        // INVISIBLE keeps the row's space; the row shows again for a later list with several images.
        dotContainer.setVisibility(images == null || images.size() <= 1 ? INVISIBLE : VISIBLE);
    }

    public void setImageIndex(int index) {
        if (index >= 0 && index < adapter.getCount()) {
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Which horizontal drags the pager takes itself: 2 none (one page), 1 only rightward (on the
     * last page), 0 both.
     */
    public int supportedScrollDirection() {
        if (adapter.getCount() <= 1) {
            return 2;
        }
        return currentPosition == adapter.getCount() - 1 ? 1 : 0;
    }

    public void setDefault(String type) {
        // Any other type, null included, gets the generic placeholder.
        if (("景点").equals(type)) {
            adapter.setDefault(R.drawable.location_default_sight);
        } else if (("住宿").equals(type)) {
            adapter.setDefault(R.drawable.location_default_hotel);
        } else if (("美食").equals(type)) {
            adapter.setDefault(R.drawable.location_default_food);
        } else {
            adapter.setDefault(R.drawable.location_default_more);
        }
        adapter.setData(null, false, false);
        viewPager.setAdapter(adapter);
        currentPosition = 0;
        this.refreshDots();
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
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (dotContainer != null && position < dots.length) {
                // Clears the old dot, then marks the new one. dots must have an entry for every
                // page, so refreshDots must have run after the last adapter change.
                if (currentPosition < dots.length) {
                    dots[currentPosition].setImageResource(unselectedDotRes);
                }
                dots[position].setImageResource(selectedDotRes);
                currentPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }
}
