/*
 * Renders one point-of-interest review as a vertical card with an avatar and optional VIP badge, a
 * name, a star rating with a level caption, optional text and up to five thumbnail slots. The
 * constructor inflates the layout and caches the child views once. setData then fills them from a
 * PoiCommentVO and keeps that object, so the thumbnail click handlers read the current image list
 * when tapped. Tapping the avatar opens the user's profile. Tapping a thumbnail opens a photo
 * viewer over the whole image list, starting at that thumbnail's index.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.content.Context;
import android.content.Intent;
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
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.common.PhotoViewActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Description: POI点评
 */
public class LocationPoiCommentItemView extends LinearLayout {

    /**
     * Prefix placed before the level text, but only for positive ratings; see showRatingText.
     */
    private static String RATING_FEEL = "觉得";

    /**
     * Last comment bound by setData; the thumbnail listeners read it at click time, so they always
     * use the images of the latest call.
     */
    private PoiCommentVO mPoiCommentVO;

    /**
     * Side length of each square thumbnail slot, computed once in initView.
     */
    private int mImageSize;

    private int mImageSpacing;

    /**
     * Every thumbnail created by the last addImages call, in display order; a thumbnail's index in
     * this list is the start position passed to the photo viewer.
     */
    private List<BaseSimpleDraweeView> mImageViews = new ArrayList<BaseSimpleDraweeView>();

    private Context mContext;

    BaseSimpleDraweeView avatarImage;

    TextView nameText;

    RatingBar ratingBar;

    TextView ratingText;

    TextView descText;

    FlowLayout mImageLayout;

    private ImageView userVipTag;

    /**
     * Does nothing for taps before setData runs, because the avatar has no tag yet.
     */
    private View.OnClickListener mAvatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof Integer) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_UID, ((Integer) obj).intValue());
                mContext.startActivity(intent);
            }
        }
    };

    public LocationPoiCommentItemView(Context context) {
        this(context, null);
    }

    public LocationPoiCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        // Splits the screen width, less getPixels(48), into five equal slots. For example, a 1080
        // px width with getPixels(48) = 144 gives (1080 - 144) / 5 = 187 px per thumbnail.
        mImageSize = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(48))/ 5;
        mImageSpacing = ViewUtils.getPixels(4);

        LayoutInflater.from(mContext).inflate(R.layout.location_poi_comment_item_view_layout, this, true);
        avatarImage = (BaseSimpleDraweeView) this.findViewById(R.id.location_detail_poi_comment_avatar);
        avatarImage.setOnClickListener(mAvatarClickListener);
        userVipTag = (ImageView) this.findViewById(R.id.location_detail_poi_comment_avatar_vip_tag);
        ratingBar = (RatingBar) this.findViewById(R.id.location_detail_poi_comment_rating);
        nameText = (TextView) this.findViewById(R.id.location_detail_poi_comment_name);
        ratingText = (TextView) this.findViewById(R.id.location_detail_poi_comment_rating_text);
        descText = (TextView) this.findViewById(R.id.location_detail_poi_comment_desc);
        mImageLayout = (FlowLayout) findViewById(R.id.impression_my_image_list_group);

    }

    /**
     * Null data is ignored, so the previous content stays on screen.
     */
    public void setData(PoiCommentVO data) {
        if (data != null) {
            mPoiCommentVO = data;
            ImageUtil.displayAvatar(data.avatar, avatarImage);
            // The user id is kept as the avatar's tag for mAvatarClickListener, which opens the
            // profile only when that tag is an Integer.
            avatarImage.setTag(data.user_id);
            ratingBar.setRating(data.rating);
            nameText.setText(data.username);
            userVipTag.setVisibility(data.vipUser ? VISIBLE : GONE);
            showRatingText(ratingText, data.rating);
            if (!StrUtils.isEmpty(data.desc)) {
                descText.setText(data.desc);
                descText.setVisibility(VISIBLE);
            } else {
                descText.setVisibility(GONE);
            }
            // With no images the grid is hidden but not emptied; old thumbnails are removed only
            // when addImages runs.
            if (data.getImages() == null || data.getImages().size() <= 0) {
                mImageLayout.setVisibility(GONE);
            } else {
                mImageLayout.setVisibility(VISIBLE);
                addImages(data.getImages());
            }
        }
    }

    /**
     * A zero or negative rating shows the level text on its own; a positive rating gets the
     * RATING_FEEL prefix before it.
     */
    private void showRatingText(TextView textView, int rating) {
        if (rating <= 0) {
            textView.setText(Utils.getRatingLevelText(rating));
        } else {
            textView.setText(RATING_FEEL + Utils.getRatingLevelText(rating));
        }
    }

    /**
     * Rebuilds the thumbnail grid from scratch. The first four images get plain slots, and a fifth
     * slot is added only when there are five or more images.
     */
    private void addImages(List<String> imageUrls) {
        mImageLayout.removeAllViews();
        mImageViews.clear();
        int i;
        // The loop stops at four, and i keeps the number of slots filled, so i equals 4 only when
        // at least four images exist.
        for (i = 0; i < imageUrls.size() && i < 4; i++) {
            BaseSimpleDraweeView view = addNewImageView();
            view.setTag(i);
            view.setTag(R.id.pc_comment_activity_image_url, imageUrls.get(i));
            ImageUtil.displayImage(imageUrls.get(i), view, ViewUtils.getPixels(50), ViewUtils.getPixels(50), null, null);
            mImageLayout.addView(view, generateItemViewLayoutParams());
        }
        // For more than five images, the fifth slot shows image index 4 under a dimmed layer
        // labelled with the total count. For example, 7 URLs give slots 0-3 plus image 4 labelled
        // "7P".
        if (i == 4 && imageUrls.size() > 5) {
            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // This view is still recorded in mImageViews, so the covered slot opens the viewer at
            // index 4 like any other thumbnail.
            BaseSimpleDraweeView view = addNewImageView();
            view.setTag(i);
            view.setTag(R.id.pc_comment_activity_image_url, imageUrls.get(i));
            ImageUtil.displayImage(imageUrls.get(i), view, ViewUtils.getPixels(50), ViewUtils.getPixels(50), null, null);
            frameLayout.addView(view);

            ImageView blackBack = new ImageView(mContext);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            blackBack.setBackgroundColor(getResources().getColor(R.color.black_60));
            layoutParams.setGravity(Gravity.CENTER);
            frameLayout.addView(blackBack);

            TextView textView =  new TextView(mContext);
            textView.setTextColor(getResources().getColor(R.color.common_white));
            FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setGravity(Gravity.CENTER);
            textView.setText(imageUrls.size() + "P");
            textView.setLayoutParams(textLayoutParams);
            textLayoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(textView);

            mImageLayout.addView(frameLayout, generateItemViewLayoutParams());

        } else if (i == 4 && imageUrls.size() == 5) {
            // With exactly five images, the fifth is shown plainly because nothing is hidden and
            // no count is needed.
            BaseSimpleDraweeView view = addNewImageView();
            view.setTag(i);
            view.setTag(R.id.pc_comment_activity_image_url, imageUrls.get(i));
            ImageUtil.displayImage(imageUrls.get(i), view, ViewUtils.getPixels(50), ViewUtils.getPixels(50), null, null);
            mImageLayout.addView(view, generateItemViewLayoutParams());
        }

        // Listeners are attached only after all slots exist. The index is copied into a final
        // local so each anonymous listener keeps its own position.
        for (int j=0; j<mImageViews.size(); j++) {
            final int position = j;
            mImageViews.get(j).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PoiCommentVO commentVO = mPoiCommentVO;
                    if (commentVO != null && commentVO.getImages() != null && commentVO.getImages().size() > 0) {
                        List<String> images = commentVO.getImages();
                        int current = position;
                        // Falls back to the first image if the list has shrunk since the grid was
                        // built and the index no longer fits.
                        if (current < 0 || current >= images.size()) {
                            current = 0;
                        }
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putExtra(PhotoViewActivity.EXTRA_CURRENT_INDEX, current);
                        // A new ArrayList is built so the extra is an ArrayList whatever list type
                        // getImages returns.
                        intent.putExtra(PhotoViewActivity.EXTRA_PHOTOS_ARRAY_LIST, new ArrayList<String>(commentVO.getImages()));
                        mContext.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Creates a thumbnail view and records it in mImageViews. The caller adds it to a parent.
     */
    private BaseSimpleDraweeView addNewImageView() {
        BaseSimpleDraweeView newImageView = new BaseSimpleDraweeView(getContext());
        newImageView.setHierarchy(ImageUtil.createDraweeHierarchyOfCommonProperties(getResources(), false, false));
        mImageViews.add(newImageView);
        return newImageView;
    }

    private FlowLayout.LayoutParams generateItemViewLayoutParams() {
        // Square slot of mImageSize with mImageSpacing as a gap on its right.
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(mImageSize, mImageSize);
        layoutParams.rightMargin = mImageSpacing;
        return layoutParams;
    }

}
