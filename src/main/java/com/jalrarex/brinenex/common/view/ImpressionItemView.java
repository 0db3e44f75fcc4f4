/*
 * Card that binds one PoiCommentVO. The avatar URL goes through ImageUtil.filterUrl into the
 * avatar drawee, and the POI name goes into a text view. One chosen image goes into the main
 * drawee, or a category image when the comment has none. The view registers itself as its own
 * click listener in setData, so a click opens ImpressionDetailActivity with the bound comment only
 * after data has been set.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class ImpressionItemView extends LinearLayout implements View.OnClickListener {

    private SimpleDraweeView draweeAvatar;
    private BaseSimpleDraweeView draweeView;
    private TextView txtLocationName;
    private RelativeLayout relaGroup;
    private PoiCommentVO mPoiComment;

    public ImpressionItemView(Context context) {
        super(context);
        initView(context);
    }

    public ImpressionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImpressionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.view_impression_item, this, true);

        draweeView = (BaseSimpleDraweeView) this.findViewById(R.id.view_impression_drawee);
        draweeAvatar = (SimpleDraweeView) this.findViewById(R.id.view_impression_drawee_avatar);
        txtLocationName = (TextView) this.findViewById(R.id.view_impression_txt_name);

        relaGroup = (RelativeLayout) this.findViewById(R.id.impress_group);
    }

    public void setData(PoiCommentVO poiComment) {
        mPoiComment = poiComment;
        draweeAvatar.setImageURI(Uri.parse(ImageUtil.filterUrl(poiComment.avatar, true)));
        txtLocationName.setText(poiComment.poi_name);

        List<String> images = poiComment.getImages();
        if (Utils.emptyCollection(images)) {
            Utils.showBigCategoryImage(draweeView, poiComment.poi_category);
        } else {
            // image_index picks which of the comment's images is shown on the card.
            ImageUtil.displayImage(images.get(poiComment.image_index), draweeView);
        }
        this.setOnClickListener(this);
    }

    public void setImageUri(String uri) {
        draweeView.setImageURI(Uri.parse(uri));
    }

    /**
     * This overloads View.setLayoutParams rather than overriding it. A call whose argument is
     * typed FrameLayout.LayoutParams sizes the inner impress_group layout, while any other params
     * type still applies to this view itself.
     */
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        relaGroup.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), ImpressionDetailActivity.class);
        // Stores true under the INTENT_ACTION_PC_LIKE_CHANGED key and passes the bound comment
        // under PcCommentActivity's extra key.
        intent.putExtra(Contants.INTENT_ACTION_PC_LIKE_CHANGED, true);
        intent.putExtra(PcCommentActivity.EXTRA_COMMENT_VO, mPoiComment);
        getContext().startActivity(intent);
    }

}
