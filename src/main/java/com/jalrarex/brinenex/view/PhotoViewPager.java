/*
 * A full-screen photo viewer: a black frame holding a zoomable pager of images from a URL list,
 * with an "n/total" label near the bottom. setPhotos stores the list and calls setData, which
 * recomputes photoCount, refreshes the adapter and jumps to the requested page. The adapter reads
 * photoCount and photoUrls directly, so those two fields must change together. A single tap on any
 * photo is passed to the OnSingleTapListener, and clear empties the list and leaves the pager with
 * no pages.
 */
package com.jalrarex.brinenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.DisplayUtil;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewPager extends FrameLayout {
    private Context context;
    /**
     * A raw list; each element is cast to String when its page is created.
     */
    private List photoUrls;
    /**
     * The cached size of photoUrls that the adapter reports as its page count; it changes only in
     * setData.
     */
    int photoCount;
    SafeViewPager viewPager;
    TextView pageIndicator;

    private PagerAdapter adapter;
    OnSingleTapListener tapListener;

    private c_2 displayOptions = new c_2.a()
            .b(true)
            .a(true)
            .a(com.d.a.b.a.d.IN_SAMPLE_INT)
            .a(Bitmap.Config.RGB_565)
            .a(R.drawable.image_default)
            .b(R.drawable.image_default)
            .a();

    public PhotoViewPager(Context context) {
        super(context);
        init(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setBackgroundColor(Color.BLACK);

        // image container
        this.viewPager = new SafeViewPager(this.context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(this.viewPager, layoutParams);

        // photo index
        this.pageIndicator = new TextView(this.context);
        // A plain number passed to setTextSize is read as scaled pixels (sp).
        this.pageIndicator.setTextSize(8);
        this.pageIndicator.setTextColor(this.context.getResources()
                .getColor(R.color.common_white));
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indexParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        indexParams.bottomMargin = DisplayUtil.toPx(16.0F);
        addView(this.pageIndicator, indexParams);

        this.adapter = new PhotoPagerAdapter();
        this.viewPager.setAdapter(this.adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby photos need not
        // be recreated when swiping back and forth.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.tapListener = listener;
    }

    /**
     * The list is stored by reference, and clear later empties it, so a caller holding the same
     * list sees it emptied.
     */
    public void setPhotos(List photoUrls, int position) {
        this.photoUrls = photoUrls;
        this.setData(position);
    }

    public void clear() {
        if (this.photoUrls != null) {
            this.photoUrls.clear();
            this.photoUrls = null;
        }
        // -1 fails the position check in setData, so the pager is emptied without selecting a page
        // or changing the label.
        this.setData(-1);
    }

    private void setData(int position) {

        // photoCount is updated before the notify, so getCount already returns the new size when
        // the pager asks the adapter again.
        this.photoCount = 0;
        if (this.photoUrls != null)
            this.photoCount = this.photoUrls.size();
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();

        // An out-of-range position leaves the page and the label as they were. With 5 photos and
        // position 2 the label reads "3/5"; with one photo it is blank.
        if (position >= 0 && position < this.photoCount) {
            this.viewPager.setCurrentItem(position, false);
            if (this.photoCount > 1)
                this.pageIndicator.setText(new StringBuilder()
                        .append(position + 1).append("/")
                        .append(this.photoCount).toString());
            else
                this.pageIndicator.setText("");
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The position is zero-based, so the first page shows "1/total". This path does not
            // check photoCount > 1.
            pageIndicator.setText(new StringBuilder()
                    .append(position + 1).append("/")
                    .append(photoCount).toString());
        }
    };

    private uk.co.senab.photoview.b.e photoTapListener = new uk.co.senab.photoview.b.e() {
        @Override
        public void onViewTap(View view, float x, float y) {
            // Taps on every page reach this one listener, so the listener receives no page
            // position.
            if (tapListener != null)
                tapListener.onSingleTap();
        }
    };

    // ////////////////////////////////////////iner
    // class//////////////////////////////////////////////////////

    class SafeViewPager extends ViewPager {
        public SafeViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Returning false after the exception leaves the event to the page under the finger.
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // ignore errors thrown by ViewPager's touch handling
                return false;
            }
        }
    }

    // //////////////////////////////////////PAGE
    // ADAPTER//////////////////////////////////////////////////
    private class PhotoPagerAdapter extends PagerAdapter {
        /**
         * How many getItemPosition calls still answer POSITION_NONE after the last
         * notifyDataSetChanged.
         */
        private int pendingRefreshCount;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return photoCount;
        }

        public View createPage(ViewGroup container, int position) {
            // Every call builds a new PhotoView; pages are never reused, and destroyItem removes
            // them from the container.
            PhotoView view = new PhotoView(container.getContext());
            view.setZoomable(true);
            view.setOnViewTapListener(photoTapListener);

            // Only positions inside the current list read photoUrls; any other position shows
            // image_default.
            if (position >= 0 && position < photoCount)
                d_2.a().a((String) photoUrls.get(position), view, displayOptions);
            else
                view.setImageResource(R.drawable.image_default);
            container.addView(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            int ret;
            // POSITION_NONE makes the pager destroy and recreate a held page, so pages already
            // built load from the new list. With three held pages, the first three calls after a
            // notify return POSITION_NONE and any later call gets the base answer.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                ret = POSITION_NONE;
            } else {
                ret = super.getItemPosition(object);
            }
            return ret;
        }

        @Override
        public void notifyDataSetChanged() {
            // One POSITION_NONE for each page the pager currently holds as a child view.
            this.pendingRefreshCount = viewPager.getChildCount();
            // The counter is set before the base call because that call is what makes the pager
            // query getItemPosition for each held page.
            super.notifyDataSetChanged();
        }

    }

    // /////////////////////////////////////////交互事件
    // 接口//////////////////////////////////////////////////////
    public interface OnSingleTapListener {
        void onSingleTap();
    }
}
