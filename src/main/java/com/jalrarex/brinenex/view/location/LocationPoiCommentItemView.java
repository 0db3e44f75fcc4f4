/*
 * Renders one place comment: an avatar with an optional VIP badge, a name, a star rating with a
 * rating phrase, optional text, and a row of up to five image thumbnails. The constructors run
 * initViews, which fixes the thumbnail size from the screen width, inflates the layout and caches
 * its children. setData then fills those children from a PoiCommentVO and rebuilds the thumbnails
 * on each call. When there are more than five images, the fifth thumbnail carries a dark layer
 * with the total count, so the row never grows past five.
 */
package com.jalrarex.brinenex.view.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class LocationPoiCommentItemView extends LinearLayout {

    Context context;
    BaseSimpleDraweeView avatar;
    TextView nameText;
    TextView descText;
    TextView ratingText;
    RatingBar ratingBar;
    FlowLayout imageList;

    /**
     * The edge length of one thumbnail: screen width minus 48dp, divided by five with integer
     * division. If dip2px(48) gives 144 on a 1080 px screen, each thumbnail is 187 px.
     */
    private int imageSize;
    /**
     * The right margin after each thumbnail, 4dp in pixels.
     */
    private int imageMargin;
    private ImageView vipTag;

    /**
     * Prepended to the rating phrase only for ratings above zero.
     */
    private static String ratingPrefix = "觉得";

    public LocationPoiCommentItemView(Context context) {
        this(context, null);
    }

    public LocationPoiCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Match-parent width and wrap-content height are set before inflating, so the vertical
        // layout has its params from the start.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(VERTICAL);
        imageSize = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(48.0F)) / 5;
        imageMargin = DensityUtil.dip2px(4.0F);

        LayoutInflater.from(context).inflate(R.layout.location_poi_comment_item_view_layout, this, true);
        avatar = (BaseSimpleDraweeView) findViewById(R.id.location_detail_poi_comment_avatar);
        avatar.setOnClickListener(avatarClickListener);
        vipTag = (ImageView) findViewById(R.id.location_detail_poi_comment_avatar_vip_tag);
        ratingBar = (RatingBar) findViewById(R.id.location_detail_poi_comment_rating);
        nameText = (TextView) findViewById(R.id.location_detail_poi_comment_name);
        ratingText = (TextView) findViewById(R.id.location_detail_poi_comment_rating_text);
        descText = (TextView) findViewById(R.id.location_detail_poi_comment_desc);
        imageList = (FlowLayout) findViewById(R.id.impression_my_image_list_group);
    }

    /**
     * Assigned before the constructor body calls initViews, so it is non-null when registered on
     * the avatar.
     */
    private View.OnClickListener avatarClickListener = new PoiCommentAvatarClickListener(this);

    public void setData(PoiCommentVO comment) {
        // A null comment leaves every view as it was.
        if (comment != null) {
            ImageHelper.ImageLoader.displayAvatar(comment.avatar, avatar);
            // The user id stays on the avatar as its tag for avatarClickListener.
            avatar.setTag(comment.userId);
            ratingBar.setRating(comment.rating);
            nameText.setText(comment.userName);
            vipTag.setVisibility(comment.vip ? VISIBLE : GONE);

            // 设置评价text
            setRatingText(ratingText, comment.rating);

            // 设置评价描述
            if (!StringUtils.isEmpty(comment.desc)) {
                descText.setText(comment.desc);
                descText.setVisibility(VISIBLE);
            } else {
                descText.setVisibility(GONE);
            }
            //图片
            if (comment.getImages() != null && comment.getImages().size() > 0) {
                imageList.setVisibility(VISIBLE);
                addImages(comment.getImages());
            } else  {
                imageList.setVisibility(GONE);
            }

        }
    }

    private void setRatingText (TextView ratingText, int ratingInt) {
        // Zero or negative ratings get the phrase alone; a rating of 4 gives the prefix followed
        // by ListUtils.getRatingText(4).
        if (ratingInt <= 0) {
            ratingText.setText(ListUtils.getRatingText(ratingInt));
        } else {
            ratingText.setText(ratingPrefix + ListUtils.getRatingText(ratingInt));
        }

    }

    private void addImages(List<String> images) {
        // Cleared first so a reused view does not add thumbnails on top of the previous comment's.
        imageList.removeAllViews();
        int i = 0;
        // Adds at most the first four images, and i keeps its end value. With 3 images i ends at 3
        // and neither branch below runs; with 5 or more it ends at 4.
        for (i = 0; i < images.size() && i < 4; i++) {
            BaseSimpleDraweeView imageView = createImageView();
            imageView.setTag(i);
            // The plain tag holds the image's position, and the keyed tag holds its URL.
            imageView.setTag(R.id.pc_comment_activity_image_url, images.get(i));
            ImageHelper.ImageLoader.displayImage(images.get(i), imageView);
            this.imageList.addView(imageView, createImageParams());
        }
        // More than five images: the fifth becomes a framed thumbnail with a dark layer and the
        // total count over it, so 8 images show "8P".
        if (i == 4 && images.size() > 5) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            BaseSimpleDraweeView imageView = createImageView();
            imageView.setTag(i);
            imageView.setTag(R.id.pc_comment_activity_image_url, images.get(i));
            ImageHelper.ImageLoader.displayImage(images.get(i), imageView);
            frameLayout.addView(imageView);

            // set text over image
            ImageView textBg = new ImageView(context);
            FlowLayout.LayoutParams textBgParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textBg.setBackgroundColor(getResources().getColor(R.color.black_60));
            textBgParams.b = Gravity.CENTER;
            // Added without params, so FrameLayout's default params make the dark layer fill the
            // frame over the image.
            frameLayout.addView(textBg);

            //设置文字颜色
            TextView textView = new TextView(context);
            textView.setTextColor(getResources().getColor(R.color.common_white));
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setGravity(Gravity.CENTER);
            textView.setText(images.size() + "P");
            textView.setLayoutParams(frameParams);
            frameParams.gravity = Gravity.CENTER;
            frameLayout.addView(textView);
            // The frame gets the same square params as a plain thumbnail, so the row keeps even
            // spacing.
            this.imageList.addView(frameLayout, createImageParams());
        } else if (i == 4 && images.size() == 5) {
            BaseSimpleDraweeView imageView = createImageView();
            imageView.setTag(i);
            imageView.setTag(R.id.pc_comment_activity_image_url, images.get(i));
            ImageHelper.ImageLoader.displayImage(images.get(i), imageView);
            this.imageList.addView(imageView, createImageParams());
        }
    }

    private BaseSimpleDraweeView createImageView() {
        BaseSimpleDraweeView imageView = new BaseSimpleDraweeView(getContext());
        imageView.setHierarchy(ImageHelper.ImageLoader.createHierarchy(getResources(), false, false));
        return imageView;
    }

    private FlowLayout.LayoutParams createImageParams() {
        // A square box of imageSize on each side, with imageMargin on the right.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(imageSize, imageSize);
        params.rightMargin = imageMargin;
        return params;
    }
}
