/*
 * Shows POI comment cards as swipeable pages, one PoiCommentHotCardView per PoiCommentVO. setData
 * copies the list into mPoiCommentVOs and installs an adapter that reads that list on every call.
 * onMeasure sizes the pager's height from its first child, so the pager can wrap its content
 * instead of needing a fixed height.
 */
package com.jalrarex.brinenex.common.view.poicomment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：<h3>POI评语ViewPager</h3>
 */
public class PoiCommenViewPager extends ViewPager {

    /**
     * Owned by this view and filled only through setData; the adapter reads it directly, so its
     * size is the page count.
     */
    private final List<PoiCommentVO> mPoiCommentVOs = new ArrayList<>();
    private Context mContext;

    public PoiCommenViewPager(Context context) {
        this(context, null);
    }

    public PoiCommenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Gap between neighbouring pages, in pixels from ViewUtils.getPixels(8).
        setPageMargin(ViewUtils.getPixels(8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass sets the measured width, which is kept at the end; the steps below
        // only replace the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        // Only the first child drives the height; the other pages are not consulted.
        View child = getChildAt(0);
        if (child != null) {
            int item_width = ViewUtils.getPixels(32);// 两边各16的空间
            width = (width - item_width);

            child.measure(width, height);
        }

        // With no child the result is 0 unless the height spec is EXACTLY.
        height = measureHeight(height, child);

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * Chooses the height from the spec and the child's measured height: EXACTLY uses the spec
     * size, AT_MOST the smaller of the two (spec 500, child 320 gives 320), and UNSPECIFIED the
     * child height alone.
     */
    private int measureHeight(int heightMeasureSpec, View child) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int height = 0;
            if (child != null)
                height = child.getMeasuredHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(height, specSize);
            } else {
                result = height;
            }
        }
        return result;
    }

    public void setData(List<PoiCommentVO> poiCommentVOs) {
        // A null or empty list is ignored, and the previous pages and adapter stay in place.
        if (poiCommentVOs != null && poiCommentVOs.size() > 0) {
            mPoiCommentVOs.clear();
            mPoiCommentVOs.addAll(poiCommentVOs);

            // Keeps up to two pages on each side of the current one alive, so nearby cards are not
            // rebuilt while swiping.
            setOffscreenPageLimit(2);
            PagerAdapter adapter = new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page object is the card view itself, as returned by instantiateItem.
                    return view == object;
                }

                @Override
                public int getCount() {
                    return mPoiCommentVOs.size();
                }


                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // A new card is built for every instantiation and bound to the comment at the
                    // same position.
                    PoiCommentHotCardView poiCommentCardView = new PoiCommentHotCardView(mContext);
                    poiCommentCardView.setData(mPoiCommentVOs.get(position));
                    container.addView(poiCommentCardView);
                    return poiCommentCardView;
                }
            };
            setAdapter(adapter);
        }
    }
}
