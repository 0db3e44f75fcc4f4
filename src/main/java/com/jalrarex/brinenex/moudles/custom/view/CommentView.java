/*
 * Builds one review card entirely in code as a vertical rounded card. Its rows are, in order: a
 * header with avatar, name and star rating; the review text; up to three images; an optional route
 * line; and an optional reply line. Whether the text is expanded is kept in the bean's
 * commentIsOpened field rather than in the view, so a card rebuilt from the same bean shows the
 * same state. The method is static and keeps no reference to the card it returns.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;

/**
 * 一条用户评价的卡片: 头像、昵称、评分, 评价内容 (点击展开/收起), 最多三张图, 所评行程.
 */
public class CommentView {

    /**
     * Number of text lines shown while collapsed; anything longer ends with an ellipsis.
     */
    private static final int COLLAPSED_LINES = 4;
    /**
     * Caps how many images are shown and is also the divisor for each image's side length.
     */
    private static final int MAX_IMAGES = 3;

    public static View createCommentView(Context context, final HomeDataBean.RecommendedAppraisesBean comment) {
        int padding = AndroidPlatformUtil.dpToPx(16);
        int gap = AndroidPlatformUtil.dpToPx(8);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding);
        ViewBgUtils.setShapeBg(card, 0, ContextCompat.getColor(context, R.color.b8), AndroidPlatformUtil.dpToPx(16));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int avatarSize = AndroidPlatformUtil.dpToPx(36);
        NetworkImageView avatar = new NetworkImageView(context);
        avatar.setShape(NetworkImageView.SHAPE_CIRCLE);
        // resize is true, so the avatar is decoded at its 36dp display size rather than at full
        // size.
        avatar.displayImage(comment.u_head_pic, avatarSize, avatarSize, true);
        header.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        TextView nameText = new TextView(context);
        nameText.setText(comment.uname);
        nameText.setTextSize(14);
        nameText.setTextColor(ContextCompat.getColor(context, R.color.b1));
        nameText.setPadding(gap, 0, gap, 0);
        // Width 0 with weight 1 gives the name all leftover width, which pushes the rating bar to
        // the right edge.
        header.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        StarRatingBar ratingBar = new StarRatingBar(context);
        ratingBar.setRating(ConvertUtils.stringToFloat(comment.star_num));
        header.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.addView(header);

        final TextView contentText = new TextView(context);
        contentText.setText(comment.content);
        contentText.setTextSize(14);
        contentText.setTextColor(ContextCompat.getColor(context, R.color.b1));
        contentText.setLineSpacing(0, 1.2f);
        contentText.setPadding(0, gap, 0, gap);
        // The initial state comes from the bean, so a card rebuilt from an already expanded
        // comment opens expanded.
        contentText.setMaxLines(comment.commentIsOpened ? Integer.MAX_VALUE : COLLAPSED_LINES);
        contentText.setEllipsize(comment.commentIsOpened ? null : TextUtils.TruncateAt.END);
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the bean so the state outlives this view. Max lines and
                // ellipsize must change together, or the expanded text would still be cut with an
                // ellipsis.
                comment.commentIsOpened = !comment.commentIsOpened;
                contentText.setMaxLines(comment.commentIsOpened ? Integer.MAX_VALUE : COLLAPSED_LINES);
                contentText.setEllipsize(comment.commentIsOpened ? null : TextUtils.TruncateAt.END);
            }
        });
        card.addView(contentText);

        if (!ListUtils.isEmpty(comment.images)) {
            LinearLayout imageLayout = new LinearLayout(context);
            imageLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Screen width minus 108dp, split three ways. For example, on a 1080px-wide screen
            // where 108dp is 324px, each image is (1080 - 324) / 3 = 252px square. The size is the
            // same whether one or three images are shown.
            int size = (AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(108)) / MAX_IMAGES;
            // Stops at the smaller of the list size and MAX_IMAGES; any images past the third are
            // ignored.
            for (int i = 0; i < comment.images.size() && i < MAX_IMAGES; i++) {
                NetworkImageView image = new NetworkImageView(context);
                image.setShape(NetworkImageView.SHAPE_ROUND);
                image.setRadius(AndroidPlatformUtil.dpToPx(6));
                image.displayImage(comment.images.get(i), size, size, true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // Every image gets the right margin, including the last one.
                params.rightMargin = gap;
                imageLayout.addView(image, params);
            }
            card.addView(imageLayout);
        }

        // The route line is added only for a non-empty route name and is cut to one line with an
        // ellipsis.
        if (!TextUtils.isEmpty(comment.route_name)) {
            TextView routeText = new TextView(context);
            routeText.setText("行程：" + comment.route_name);
            routeText.setTextSize(12);
            routeText.setTextColor(ContextCompat.getColor(context, R.color.b2));
            routeText.setSingleLine(true);
            routeText.setEllipsize(TextUtils.TruncateAt.END);
            routeText.setPadding(0, gap, 0, 0);
            card.addView(routeText);
        }
        // The reply line is added only when reply text exists; unlike the route line, it may wrap.
        if (!TextUtils.isEmpty(comment.re_content)) {
            TextView replyText = new TextView(context);
            replyText.setText("回复：" + comment.re_content);
            replyText.setTextSize(12);
            replyText.setTextColor(Color.GRAY);
            replyText.setPadding(0, gap, 0, 0);
            card.addView(replyText);
        }
        return card;
    }
}
