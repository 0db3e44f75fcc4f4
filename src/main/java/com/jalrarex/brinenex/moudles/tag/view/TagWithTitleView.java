/*
 * Displays one tag as an inflated layout holding a title text and an image view, and passes taps
 * on the image to a caller-supplied callback along with the current title. Each public setter
 * stores the title and image source in fields, then the private setData applies them. A non-empty
 * image URL takes precedence over a positive drawable resource id, and the tap listener is
 * attached only when one of them is present. The callback field is read at tap time, so it can be
 * set before or after the data.
 */
package com.jalrarex.brinenex.moudles.tag.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.callback.TagClickCallback;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.TagVO;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class TagWithTitleView extends RelativeLayout {

    private Context mContext;

    private TextView mTagTitleView;

    private BaseSimpleDraweeView mBaseSimpleDraweeView;

    private String mTitle;
    private String mImage;
    /**
     * Drawable resource id used only when mImage is empty; 0 or below means no resource image.
     * Only the resource-id setter assigns it.
     */
    private int mImageId;

    private TagClickCallback mTagClickCallback;

    public TagWithTitleView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TagWithTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // The third argument attaches the inflated layout to this view, which lets the two
        // findViewById calls below find its children.
        LayoutInflater.from(mContext).inflate(R.layout.tag_with_title_view_layout, this, true);
        mTagTitleView = (TextView) findViewById(R.id.tag_title);
        mBaseSimpleDraweeView = (BaseSimpleDraweeView) findViewById(R.id.tag_simple_drawee_view);

    }

    public void setData(String title, String image) {
        mTitle = title;
        mImage = image;
        setData();
    }

    public void setData(String title, String image, TagClickCallback tagClickCallback) {
        mTitle = title;
        mImage = image;
        setTagClickCallback(tagClickCallback);
        setData();
    }

    public void setData(String title, int imageId, TagClickCallback tagClickCallback) {
        mTitle = title;
        mImageId = imageId;
        setTagClickCallback(tagClickCallback);
        setData();
    }

    /**
     * A null tag leaves the view unchanged. Otherwise name and image go through the two-argument
     * setData.
     */
    public void setTagVO(TagVO tagVO) {
        if (tagVO != null) {
            setData(tagVO.name, tagVO.image);
        }
    }

    public void setTagVO(TagVO tagVO, TagClickCallback tagClickCallback) {
        setTagVO(tagVO);
        setTagClickCallback(tagClickCallback);
    }

    private void setData() {
        // An empty title leaves whatever text the view already shows.
        if (!StrUtils.isEmpty(mTitle)) {
            mTagTitleView.setText(mTitle);
        }
        // Example: with image "" and mImageId 5, the resource branch runs and a listener is set.
        // With neither, any earlier listener is removed, so a tag without an image cannot be
        // tapped.
        if (!StrUtils.isEmpty(mImage)) {
            ImageUtil.doDisplay(Uri.parse(mImage), mBaseSimpleDraweeView, null, null);
            initListener();
        } else if (mImageId > 0) {
            ImageUtil.displayImage(mImageId, mBaseSimpleDraweeView);
            initListener();
        } else {
            clearListener();
        }
    }

    private void initListener() {
        mBaseSimpleDraweeView.setOnClickListener(mOnClickListener);
    }

    private void clearListener() {
        mBaseSimpleDraweeView.setOnClickListener(null);
    }

    public void setTagClickCallback(TagClickCallback tagClickCallback) {
        mTagClickCallback = tagClickCallback;
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is only set on the image view, so this check passes for its taps. The
            // title sent is the one current at tap time, not at setup.
            if (v.getId() == R.id.tag_simple_drawee_view) {
                if (mTagClickCallback != null) {
                    mTagClickCallback.clickTag(mTitle);
                }
            }
        }
    };
}
