/*
 * Full-screen photo browser: a black FrameLayout that holds an inner ViewPager of zoomable photo
 * views built from image URLs, plus an "n/total" indicator and, in edit mode, a delete button.
 * showPhotos copies the URLs into mImgUrls, and the adapter reads that list for its page count and
 * for each page's image. Confirming a delete removes the current URL, records its position in
 * indexs and rebuilds the pages. The inner pager's page listener keeps the indicator current,
 * passes page changes out, and calls update(false) on the page that was left once scrolling
 * settles.
 */
package com.jalrarex.brinenex.common.view.viewpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.photoview.DraweePhotoView;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewPager extends FrameLayout {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface PageChangeListener {
        void onPageChange(int position);
    }

    private CustomViewPager mCustomViewPager;
    private PagerAdapter mAdapter;
    private final List<String> mImgUrls = new ArrayList<String>();
    private TextView mIndicator;
    private OnSingleTapListener mSingleTapListener;
    private PageChangeListener mOuterPageChangeListener;

    private View mDeleteView;
    private CommonDialog mDeletePlanDialog;
    private boolean isEdit = false;
    /**
     * Removed positions in deletion order, each counted in the list as it was at that moment;
     * deleting page 0 twice from [a, b, c] leaves [0, 0].
     */
    public List<Integer> indexs = new ArrayList<Integer>();


    private CommonDialog.OnClickListener listener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object object) {
            // Removes only when the current item is still inside the list.
            if(mImgUrls.size()>mCustomViewPager.getCurrentItem()){
                indexs.add(mCustomViewPager.getCurrentItem());
                // getCurrentItem returns an int, so this uses the by-position remove and not the
                // remove-by-object overload.
                mImgUrls.remove(mCustomViewPager.getCurrentItem());
                // Makes the adapter answer POSITION_NONE for the pages it holds, so they are
                // rebuilt from the shortened list.
                mAdapter.notifyDataSetChanged();
                if(mImgUrls.size()>0){
                    mIndicator.setText((mCustomViewPager.getCurrentItem()+1) + "/" + mImgUrls.size());
                }
            }
            // An empty list finishes the host, which requires the view's context to be an
            // Activity.
            if (mImgUrls.size() <= 0) {
                ((Activity) getContext()).finish();
            }

        }
    };

    public PhotoViewPager(Context context) {
        super(context);
        init();
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout preview nothing is built, so the pager, indicator and adapter stay null
        // there.
        if (isInEditMode()) {
            return;
        }

        setBackgroundColor(Color.BLACK);

        mCustomViewPager = new CustomViewPager(getContext());
        // The pager wraps its height and is centred in the frame.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(mCustomViewPager, lp);

        mIndicator = new TextView(getContext());
        mIndicator.setTextSize(8);
        mIndicator.setTextColor(getContext().getResources().getColor(R.color.common_white));
        LayoutParams indicatorLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLp.bottomMargin = ViewUtils.getPixels(16);
        addView(mIndicator, indicatorLp);

        mAdapter = new CustomPagerAdapter();
        mCustomViewPager.setAdapter(mAdapter);
        // The inner pager is a plain ViewPager, so this registers the listener directly.
        mCustomViewPager.setOnPageChangeListener(mOnPageChangeListener);

    }

    /**
     * Each call with true adds another delete button, so edit mode should be turned on only once.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        if (isEdit) {
            LinearLayout deleteLayout = new LinearLayout(getContext());
            LayoutParams lp = new LayoutParams(ViewUtils.getPixels(50), ViewUtils.getPixels(50));
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;

            mDeleteView = new View(getContext());
            mDeleteView.setBackgroundResource(R.drawable.location_list_item_delete);
            LinearLayout.LayoutParams lpDelete = new LinearLayout.LayoutParams(ViewUtils.getPixels(15), ViewUtils.getPixels(20));
            lpDelete.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lpDelete.bottomMargin = ViewUtils.getPixels(18);
            lpDelete.rightMargin = ViewUtils.getPixels(16);
            deleteLayout.addView(mDeleteView, lpDelete);

            addView(deleteLayout, lp);

            deleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on first use and reused; its confirm button runs the
                    // listener that removes the current photo.
                    if (mDeletePlanDialog == null) {
                        mDeletePlanDialog = new CommonDialog(getContext());
                        mDeletePlanDialog.setHasTitleBar(false);
                        mDeletePlanDialog.setTip("确定删除此图片？");
                        mDeletePlanDialog.setConfirmButtonText(getResources().getString(R.string.common_delete));
                        mDeletePlanDialog.setConfirmButtonClickListener(listener);
                    }
                    // Prevents a second show while the dialog is already open.
                    if (!mDeletePlanDialog.isShowing()) {
                        mDeletePlanDialog.show();
                    }
                }
            });
        }
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        mSingleTapListener = listener;
    }

    public void setPageChangeListener(PageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    public void hasIndicator(boolean has) {
        if (has) {
            mIndicator.setVisibility(VISIBLE);
        } else {
            mIndicator.setVisibility(GONE);
        }
    }

    /**
     * Replaces the whole list, and null clears it. The position and indicator change only for a
     * valid index, and a single photo gets an empty indicator.
     */
    public void showPhotos(List<String> imgUrls, int indexToShow) {
        mImgUrls.clear();

        if (imgUrls != null) {
            mImgUrls.addAll(imgUrls);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (indexToShow >= 0 && indexToShow < mImgUrls.size()) {
            mCustomViewPager.setCurrentItem(indexToShow, false);
            if (mImgUrls.size() > 1) {
                mIndicator.setText((indexToShow + 1) + "/" + mImgUrls.size());
            } else {
                mIndicator.setText("");
            }
        }
    }

    public void clear() {
        // Index -1 skips the position and indicator update, so the indicator keeps its old text.
        showPhotos(null, -1);
    }

    private DraweePhotoView.SingleClickListener mSingleClickListener = new DraweePhotoView.SingleClickListener() {
        @Override
        public void onClicked(DraweePhotoView photoView) {
            if (mSingleTapListener != null) {
                mSingleTapListener.onSingleTap();
            }
        }
    };

    private class CustomPagerAdapter extends PagerAdapter {
        /**
         * Number of POSITION_NONE answers still due since the last notifyDataSetChanged.
         */
        private int mChildCount;
        private final SparseArray<View> mViews = new SparseArray<View>();

        @Override
        public int getCount() {
            return mImgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets a new photo view wired to the shared single-tap listener.
            DraweePhotoView photoView = new DraweePhotoView(container.getContext());

            photoView.setSingleClickListener(mSingleClickListener);

            if (position >= 0 && position < mImgUrls.size()) {
                ImageUtil.displayPhotoView(mImgUrls.get(position), photoView);
            } else {
                ImageUtil.displayPhotoView(R.drawable.image_default, photoView);
            }

            container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Stores the view by page number so the page listener can find the page that was left.
            mViews.put(position, photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removes the entry only if it still maps to this view, so a different view stored for
            // the same position is kept.
            if (mViews.get(position) == object) {
                mViews.remove(position);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Answers POSITION_NONE for the first mChildCount calls after a notify; with 3 child
            // pages, the first 3 calls force a rebuild and later calls fall back to the default.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            // One POSITION_NONE for each page the pager currently holds as a child view.
            mChildCount = mCustomViewPager.getChildCount();
            super.notifyDataSetChanged();
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Page most recently selected.
        private int mCurrentPage = 0;
        // Page the pager rested on the last time scrolling went idle.
        private int mOriginPage = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
            // With one photo or none, the indicator text is left as it is.
            if (mImgUrls.size() > 1) {
                mIndicator.setText((position + 1) + "/" + mImgUrls.size());
            }

            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageChange(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the pager rests on a different page, the view of page mOriginPage gets
                // update(false). The view is looked up by page number in the adapter.
                if (mOriginPage != mCurrentPage) {
                    View view = ((CustomPagerAdapter) mAdapter).mViews.get(mOriginPage);
                    if (view != null && view instanceof DraweePhotoView) {
                        DraweePhotoView photoView = (DraweePhotoView) view;
                        photoView.update(false);
                    }
                }

                // Resets the baseline at every idle, even when the page did not change.
                mOriginPage = mCurrentPage;
            }
        }
    };

    /**
     * 忽略ViewPager拦截触摸事件时抛出的IllegalArgumentException
     */
    private class CustomViewPager extends ViewPager {
        public CustomViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                // Answering false when super throws leaves the touch event to the child photo
                // view.
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }
    }
}
