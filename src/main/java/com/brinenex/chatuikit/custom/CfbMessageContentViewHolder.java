/*
 * Draws a CfbMessageContent as a card-style bubble in a conversation. Its annotations tie it to
 * that content class, to the CFB_MESSAGE layout and to the context menu. onBind sizes the bubble
 * from the screen width and picks its gravity and background by message direction. It then loads
 * the icon with Glide and shows the type label and divider only when the type has a label. A tap
 * on the bubble opens the content's URL in WfcWebViewActivity.
 */
package com.brinenex.chatuikit.custom;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.wildfirechat.message.core.MessageDirection;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brinenex.chatuikit.GlideApp;
import com.brinenex.chatuikit.R;
import com.brinenex.chatuikit.WfcWebViewActivity;
import com.brinenex.chatuikit.annotation.EnableContextMenu;
import com.brinenex.chatuikit.annotation.LayoutRes;
import com.brinenex.chatuikit.annotation.MessageContentType;
import com.brinenex.chatuikit.conversation.LayoutResId;
import com.brinenex.chatuikit.conversation.message.model.UiMessage;
import com.brinenex.chatuikit.conversation.message.viewholder.NormalMessageContentViewHolder;

@EnableContextMenu
@MessageContentType({CfbMessageContent.class})
@LayoutRes(resId = LayoutResId.CFB_MESSAGE)
public class CfbMessageContentViewHolder extends NormalMessageContentViewHolder {
    @BindView(R.id.msg_icon)
    ImageView msgIcon;
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.desc_text)
    TextView descText;
    @BindView(R.id.type_text)
    TextView typeText;
    @BindView(R.id.divider_line)
    View lineView;
    @BindView(R.id.container_layout)
    RelativeLayout containerLayout;

    // The annotated view fields are filled by CfbMessageContentViewHolder_ViewBinding.
    public CfbMessageContentViewHolder(FragmentActivity activity, RecyclerView.Adapter adapter, View itemView) {
        super(activity, adapter, itemView);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onBind(UiMessage message) {
        CfbMessageContent messageContent = (CfbMessageContent) message.message.content;
        // Without content nothing is updated, so the views keep whatever they already show.
        if (messageContent == null) {
            return;
        }

        // The width is the shorter screen side minus 128dp; for example, 1080px at density 3 gives
        // 1080 − 384 = 696px.
        int bubbleWidth = getScreenWidth() - dpToPx(128);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
        // When the view has no params yet, new ones use the computed width and wrap the height.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(bubbleWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = bubbleWidth;
        }
        containerLayout.setLayoutParams(layoutParams);

        // Sent messages sit on the right with the green bubble; every other direction goes left
        // with the white bubble.
        if (message.message.direction == MessageDirection.Send) {
            containerLayout.setGravity(Gravity.RIGHT);
            containerLayout.setBackgroundResource(R.mipmap.green_bubble_bg);
        } else {
            containerLayout.setGravity(Gravity.LEFT);
            containerLayout.setBackgroundResource(R.mipmap.white_bubble_bg);
        }

        // With a null or empty icon URL the icon is set to GONE, so it takes no space.
        if (!TextUtils.isEmpty(messageContent.getIconUrl())) {
            msgIcon.setVisibility(View.VISIBLE);
            GlideApp.with(context)
                    .load(messageContent.getIconUrl())
                    .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(10)))
                    .into(msgIcon);
        } else {
            msgIcon.setVisibility(View.GONE);
        }

        String typeDesc = CfbMessageContent.getTypeDesc(messageContent.getMsgType());
        // The divider and type label are shown or hidden together, depending on whether the code
        // has a label.
        if (!TextUtils.isEmpty(typeDesc)) {
            lineView.setVisibility(View.VISIBLE);
            typeText.setVisibility(View.VISIBLE);
            typeText.setText(typeDesc);
        } else {
            lineView.setVisibility(View.GONE);
            typeText.setVisibility(View.GONE);
        }

        titleText.setText(messageContent.getTitle());
        descText.setText(messageContent.getDesc());

        // The listener is set again on every bind so it captures this message's content; the title
        // is also passed as the page title.
        containerLayout.setOnClickListener((v) -> {
            WfcWebViewActivity.loadUrl(v.getContext(), messageContent.getTitle(), messageContent.getUrl());
        });
    }

    public int getScreenWidth() {
        // Uses the system display metrics, not the activity's resources.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int screenWidth = dm.widthPixels, screenHeight = dm.heightPixels;

        // Returns the smaller dimension, so the bubble width stays the same in portrait and
        // landscape.
        return screenWidth <= screenHeight ? screenWidth : screenHeight;
    }

    public int dpToPx(int dp) {
        float pxRatio = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, density 1.5 ×
        // 3dp = 4.5 becomes 5.
        return (int) ((pxRatio * dp) + 0.5D);
    }
}
