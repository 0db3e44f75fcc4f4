/*
 * Shows up to eight image URLs as square tiles of one fixed size in a FlowLayout, optionally
 * followed by an add button. init builds the add button once and adds it as the first child.
 * showImages then removes the button, reuses or creates image tiles in child order, trims any
 * extras and appends the button again at the end. Each tile carries its index and its URL as tags,
 * which the click listener and the reload check read. Clicks on tiles and on the button both go to
 * the single ImageClickCallback set through setImageClickCallback.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * 以流式布局显示一组图片，可选附带添加按钮
 */
public class ImageGroupView extends FlowLayout {
    /**
     * Side length of each square tile in pixels: the screen width less ViewUtils.getPixels(60),
     * divided by four. If the width were 1080 and getPixels(60) returned 180, a tile would be 225.
     */
    private int mImageSize;
    /** 单个item之间的空隙，设置为每个item的右边距和下边距 */
    private int mImageSpacing;
    private ImageClickCallback mImageClickCallback;
    private View mAddImageView;

    public ImageGroupView(Context context) {
        super(context);
        init();
    }

    public ImageGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor nothing is set up, so mImageSize stays 0 and mAddImageView stays
        // null.
        if (isInEditMode()) {
            return;
        }
        this.setPadding(ViewUtils.getPixels(16), 0, 0, 0);
        mImageSize = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(60)) / 4;
        mImageSpacing = ViewUtils.getPixels(4);
        mAddImageView = new View(getContext());
        mAddImageView.setBackgroundResource(R.drawable.image_group_add_btn_bg);
        mAddImageView.setOnClickListener(mAddClickedListener);
        mAddImageView.setLayoutParams(generateItemViewLayoutParams());
        addView(mAddImageView);
    }

    /**
     * 显示新的图片组
     *
     * @param imageList
     */
    public void showImages(List<String> imageList) {
        showImages(imageList, false);
    }

    /**
     * 显示新的图片组
     *
     * @param imageList
     */
    public void showImages(List<String> imageList, boolean allowAdd) {
        // With an empty or null list, all children are removed from the front. With allowAdd the
        // add button is then added back as the only child.
        if (Utils.emptyCollection(imageList)) {
            int viewCount = 0;
            if (allowAdd) {
                viewCount = 1;
            }
            while (getChildCount() > 0) {
                removeViewAt(0);
            }
            if (viewCount > 0) {
                addView(mAddImageView);
            }
            return;
        }

        //首先删除这个添加按钮
        removeView(mAddImageView);

        // Once the add button is gone, the remaining children are the image tiles from an earlier
        // call, so they are cast and reused in order.
        if (getChildCount() > 0) {
            BaseSimpleDraweeView itemView;
            int index = 0;
            // Caps the group at eight tiles. With 3 existing tiles and 5 URLs, tiles 0 to 2 are
            // reused and two are created. With 5 tiles and 2 URLs, the loop ends at index 2 and
            // the while below removes the child at index 2 until two remain.
            for (index = 0; index < imageList.size() && index < 8; index++) {
                if (index < getChildCount()) {
                    itemView = (BaseSimpleDraweeView) getChildAt(index);
                } else {
                    itemView = addNewImageView();
                }

                // The plain tag holds the position that mImageClickListener reports.
                itemView.setTag(index);

                // The URL tag lets a tile whose URL is unchanged skip displayImage, so reused
                // tiles do not reload.
                Object tag = itemView.getTag(R.id.pc_comment_activity_image_url);
                if (tag == null || !tag.equals(imageList.get(index))) {
                    itemView.setTag(R.id.pc_comment_activity_image_url, imageList.get(index));
                    ImageUtil.displayImage(imageList.get(index), itemView);
                }
            }

            while (index < getChildCount()) {
                removeViewAt(index);
            }
        } else {
            //直接将数据填入
            BaseSimpleDraweeView itemView;
            for (int index = 0; index < imageList.size() && index < 8; index++) {
                itemView = addNewImageView();
                itemView.setTag(index);
                itemView.setTag(R.id.pc_comment_activity_image_url, imageList.get(index));
                ImageUtil.displayImage(imageList.get(index), itemView);
            }
        }

        if (allowAdd) {
            // With eight images the group is full and the add button is left out.
            if (getChildCount() < 8) {
                addView(mAddImageView);
            }
        }
    }

    private BaseSimpleDraweeView addNewImageView() {
        BaseSimpleDraweeView itemView = new BaseSimpleDraweeView(getContext());
        itemView.setHierarchy(ImageUtil.createDraweeHierarchyOfCommonProperties(getResources(),
                false, false));
        itemView.setOnClickListener(mImageClickListener);
        addView(itemView, generateItemViewLayoutParams());
        return itemView;
    }

    private LayoutParams generateItemViewLayoutParams() {
        LayoutParams params = new LayoutParams(mImageSize, mImageSize);
        // Spacing goes only on the right and bottom, so the first tile sits against the left
        // padding.
        params.rightMargin = params.bottomMargin = mImageSpacing;
        return params;
    }

    private OnClickListener mImageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mImageClickCallback != null) {
                // Reports the whole group view, not the tile, plus the index stored as the tile's
                // plain tag.
                mImageClickCallback.onImageClicked(ImageGroupView.this, (Integer) v.getTag());
            }
        }
    };

    private OnClickListener mAddClickedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mImageClickCallback != null) {
                mImageClickCallback.onAddImageClicked();
            }
        }
    };

    /**
     * 设置点击图片的事件执行函数
     *
     * @param imageClickCallback
     */
    public void setImageClickCallback(ImageClickCallback imageClickCallback) {
        this.mImageClickCallback = imageClickCallback;
    }

    /**
     * Returns null when there are no children, when child 0 is not an ImageView (such as the plain
     * add button when no images are shown), or when its drawable is not a BitmapDrawable.
     */
    public Bitmap getFirstImageBitmap() {
        if (getChildCount() < 1) {
            return null;
        }

        View view = getChildAt(0);
        if (view == null || !(view instanceof ImageView)) {
            return null;
        }

        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return null;
        }

        return ((BitmapDrawable) drawable).getBitmap();
    }

    public interface ImageClickCallback {
        public void onImageClicked(View view, int imageIndex);

        public void onAddImageClicked();
    }
}
