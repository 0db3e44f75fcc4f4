/*
 * Shows one featured place comment as a card: author avatar and verified badge, first photo with a
 * photo count, star rating with a level label, text, and like and comment counts. The constructor
 * inflates the layout, looks up the child views once and attaches the four click listeners;
 * setData then fills those views from a PoiCommentVO. setData also stores the VO as a tag on the
 * card, the like area and the comment text, and stores the user id on the avatar. The listeners,
 * which are built with this card, can then reach the clicked item's data.
 */
package com.jalrarex.brinenex.view.poicomment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

import java.util.List;

/**
 * 游记-点评-上部view
 */
public class PoiCommentHotCardView extends RelativeLayout {

    Context context;

    private BaseSimpleDraweeView avatarView;
    private ImageView avatarTagView;

    private TextView userNameText;

    private RatingBar ratingBar;
    private TextView ratingLevelText;

    private TextView descText;

    private BaseSimpleDraweeView pictureView;
    private TextView pictureCountText;

    private LinearLayout likeLayout;
    private ImageView likeImage;
    private TextView likeText;
    private TextView commentText;

    public PoiCommentHotCardView(Context context) {
        this(context, null);
    }

    public PoiCommentHotCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Full width, with the height taken from the content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.poi_comment_hot_card_view, this, true);
        findViews();
        initViewListener();
    }

    private void findViews() {
        userNameText = (TextView) findViewById(R.id.user_name_text);

        avatarView = (BaseSimpleDraweeView) findViewById(R.id.post_user_avatar);
        avatarTagView = (ImageView) findViewById(R.id.post_user_avatar_tag);
        // avatarClickListener is already set at this point, because field initializers run before
        // the constructor body even though the field is declared further down.
        avatarView.setOnClickListener(avatarClickListener);

        pictureView = (BaseSimpleDraweeView) findViewById(R.id.picture_show);
        pictureCountText = (TextView) findViewById(R.id.picture_count);
        // set image height
        ViewGroup.LayoutParams params = pictureView.getLayoutParams();
        // The photo height is four fifths of the card width. For example, a 1080 px screen at 3x
        // density gives (1080 - 96) * 4 / 5 = 787 px, with the integer division done last.
        params.height = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(32)) * 4 / 5;
        pictureView.setLayoutParams(params);

        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        ratingLevelText = (TextView) findViewById(R.id.rating_level_text);

        descText = (TextView) findViewById(R.id.desc);

        likeLayout = (LinearLayout) findViewById(R.id.like_layout);
        likeLayout.setOnClickListener(likeClickListener);

        likeImage = (ImageView) findViewById(R.id.like_image);
        likeText = (TextView) findViewById(R.id.like_text);
        commentText = (TextView) findViewById(R.id.comment_text);
        commentText.setOnClickListener(commentClickListener);
    }

    private void initViewListener() {
        setOnClickListener(cardClickListener);
    }

    private View.OnClickListener cardClickListener = new CardClickListener(this);
    private View.OnClickListener likeClickListener = new LikeClickListener(this);
    private View.OnClickListener commentClickListener = new CommentClickListener(this);
    private View.OnClickListener avatarClickListener = new AvatarClickListener(this);

    public void setData(PoiCommentVO vo) {
        // A null VO leaves the card showing whatever it had before.
        if (vo == null) {
            return;
        }
        setTag(vo);
        userNameText.setText(vo.getUserName());

        avatarView.setTag(vo.userId);
        ImageHelper.ImageLoader.loadAvatar(vo.userAvatar, avatarView);
        if (vo.userVerified) {
            avatarTagView.setVisibility(VISIBLE);
        } else {
            avatarTagView.setVisibility(GONE);
        }

        List<String> images = vo.getImages();
        // With no photos, a placeholder chosen by category is shown and the count label is hidden.
        if (ListUtils.isEmpty(images)) {
            ListUtils.bindEmptyImage(pictureView, vo.category);
            pictureCountText.setVisibility(GONE);
        } else {
            // Visibility is set here, while the empty branch leaves it to
            // ListUtils.bindEmptyImage.
            pictureView.setVisibility(VISIBLE);
            ImageHelper.ImageLoader.loadImage(images.get(0), pictureView);
            pictureCountText.setVisibility(VISIBLE);
            // The count label reads, for example, 3P for three photos.
            pictureCountText.setText(images.size() + "P");
        }

        ratingBar.setRating(vo.rating);
        // A rating of zero or below shows the not-yet-rated label instead of a level text.
        if (vo.rating > 0) {
            ratingLevelText.setText("觉得" + ListUtils.getRatingText(vo.rating));
        } else {
            ratingLevelText.setText("暂未评星");
        }

        // Empty text is set explicitly so a card that is bound again does not keep the previous
        // comment's text.
        if (StringUtils.isEmpty(vo.desc)) {
            descText.setText("");
        } else {
            descText.setText(vo.desc);
        }

        likeLayout.setTag(vo);
        if (vo.liked) {
            likeImage.setImageResource(R.drawable.impression_usefull_checked);
        } else {
            likeImage.setImageResource(R.drawable.pc_card_unlike);
        }
        // Counts over 99 show 99+ (150 becomes 99+, 42 stays 42), and zero shows nothing.
        if (vo.likeCount > 0) {
            String like = vo.likeCount + "";
            if (vo.likeCount > 99) {
                like = "99+";
            }
            likeText.setText(like);
        } else {
            likeText.setText("");
        }

        commentText.setTag(vo);
        // Comment counts use the same 99+ capping as likes.
        if (vo.commentCount > 0) {
            String count = vo.commentCount + "";
            if (vo.commentCount > 99) {
                count = "99+";
            }
            commentText.setText(count);
        } else {
            commentText.setText("");
        }
    }
}
