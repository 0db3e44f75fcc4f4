/*
 * Supplies a ViewPager with one center-cropped ImageView page per URL, or a single placeholder
 * page before any URL list is set. Each page's view is also its key object, every data change
 * rebuilds all pages, and every page gets the click listener passed to the constructor.
 */
package com.jalrarex.brinenex.adapter.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.d.a.b.d_2;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Null until setImageUrls runs; when pages are built, elements are cast to String.
     */
    private List imageUrls = null;
    private Integer placeholderResId;

    public ViewPagerAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setImageUrls(List urls) {
        imageUrls = urls;
        // Together with POSITION_NONE in getItemPosition, this makes the pager drop and rebuild
        // every page, so a placeholder page gets replaced.
        notifyDataSetChanged();
    }

    /**
     * Does not notify the pager, so a page already built keeps its look; set this before pages
     * exist.
     */
    public void setPlaceholderResId(int id) {
        placeholderResId = id;
    }

    @Override
    public int getCount() {
        // An empty list gives zero pages, not the placeholder page.
        return imageUrls == null ? 1 : imageUrls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewPager) container).addView(iv);
        if (imageUrls == null) {
            if (placeholderResId != null) {
                iv.setImageResource(placeholderResId);
            }
        } else {
            d_2.a().a((String) imageUrls.get(position), iv);
        }
        iv.setOnClickListener(clickListener);
        return iv;
    }
}
