/*
 * Binds one user row of a RecyclerView list: avatar, VIP tag, name, highlight text, gender icon
 * and an action button whose look depends on a mode fixed when the holder is created. A friend
 * list shows a follow or followed button; an invitation list shows invite, pending or
 * travelling-together states. Taps are passed to a Callback with the position saved by the last
 * binData call: the action button calls doUserAction, anywhere else on the row calls
 * checkUserProfile. Holders are reused as rows scroll, so each branch of binData sets the same
 * properties and nothing from the previous user remains.
 */
package com.jalrarex.brinenex.common.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class UserListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Mode values passed to createInstance. In binData any value other than MODE_FRIEND gets the
     * invitation look, while in the constructor only MODE_INVITATION swaps the action icon.
     */
    public static final int MODE_FRIEND = 1;
    public static final int MODE_INVITATION = 2;

    public interface Callback {
        void doUserAction(int position);

        void checkUserProfile(int position);
    }

    private BaseSimpleDraweeView mAvatar;
    private ImageView mVipUserTag;
    private TextView mUserName;
    private TextView mUserIntro;
    private ImageView mGenderImage;
    private View mActionLayout;
    private ImageView mActionIcon;
    private TextView mActionText;
    /**
     * Position from the last binData call, reported to the callback on tap; it is only updated by
     * a rebind.
     */
    private int mPos;
    private final Callback mCallback;
    private final int mMode;

    public static UserListItemViewHolder createInstance(Context context, ViewGroup parent, Callback callback, int mode) {
        // Inflates against parent for its layout params but without attaching, since RecyclerView
        // adds the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.user_list_item_layout, parent, false);
        return new UserListItemViewHolder(view, callback, mode);
    }

    private UserListItemViewHolder(View itemView, Callback callback, int mode) {
        super(itemView);
        mCallback = callback;
        mMode = mode;
        // The whole row and the action layout share this listener; onClick tells them apart by id.
        itemView.setOnClickListener(this);
        mAvatar = (BaseSimpleDraweeView) itemView.findViewById(R.id.following_item_avatar);
        mVipUserTag = (ImageView) itemView.findViewById(R.id.user_list_item_vip_tag);
        mUserName = (TextView) itemView.findViewById(R.id.following_item_name);
        mUserIntro = (TextView) itemView.findViewById(R.id.following_item_user_desc);
        mGenderImage = (ImageView) itemView.findViewById(R.id.following_item_gender);
        mActionLayout = itemView.findViewById(R.id.following_item_follow_layout);
        mActionLayout.setOnClickListener(this);
        mActionIcon = (ImageView) itemView.findViewById(R.id.following_item_follow_image);
        mActionText = (TextView) itemView.findViewById(R.id.following_item_follow_text);
        // The invitation icon is set once here because the mode never changes; binData only shows
        // or hides it.
        if (mMode == MODE_INVITATION) {
            mActionIcon.setImageResource(R.drawable.profile_chat);
        }
    }

    public void binData(UserVO userVO, int position) {
        // A null user returns before anything is set, so the row keeps the previous user's views
        // and mPos.
        if (userVO == null) {
            return;
        }
        mPos = position;

        ImageUtil.displayAvatar(userVO.avatar, mAvatar);
        mVipUserTag.setVisibility(userVO.vip ? View.VISIBLE : View.GONE);

        mUserName.setText(userVO.name);

        if (StrUtils.isEmpty(userVO.getHighlights())) {
            mUserIntro.setVisibility(View.GONE);
        } else {
            mUserIntro.setVisibility(View.VISIBLE);
            mUserIntro.setText(userVO.getHighlights());
        }
        // Gender 2 shows the female icon and 1 the male icon; any other value hides the icon.
        if (userVO.gender == 2) {
            mGenderImage.setVisibility(View.VISIBLE);
            mGenderImage.setImageResource(R.drawable.female);
        } else if (userVO.gender == 1) {
            mGenderImage.setVisibility(View.VISIBLE);
            mGenderImage.setImageResource(R.drawable.male);
        } else {
            mGenderImage.setVisibility(View.GONE);
        }
        // Friend mode: a followed user gets a solid green button with white text, otherwise a
        // green border with green text, and the icon is swapped as well.
        if (mMode == MODE_FRIEND) {
            if (userVO.followed) {
                mActionLayout.setBackgroundResource(R.drawable.shape_green_solid);
                mActionText.setTextColor(mActionText.getContext().getResources().getColor(R.color.common_white));
                mActionText.setText("已关注");
                mActionIcon.setImageResource(R.drawable.followed);
            } else {
                mActionLayout.setBackgroundResource(R.drawable.shape_green_border_white_solid);
                mActionText.setTextColor(mActionText.getContext().getResources().getColor(R.color.common_green));
                mActionText.setText("关注");
                mActionIcon.setImageResource(R.drawable.follow);
            }
        } else {
            // Invitation mode: 1 = invitation pending, 2 = already travelling together
            if (userVO.subscribed == 1) {
                mActionText.setText("等待接受…");
                mActionText.setTextColor(ViewUtils.getColor(mActionText.getContext().getResources(),R.color.common_green));
                // Icon visibility is set in every invitation branch, since a recycled holder may
                // have hidden it for an earlier user.
                mActionIcon.setVisibility(View.GONE);
                mActionLayout.setBackgroundResource(R.drawable.route_detail_activity_header_add_route_btn_bg);
            } else if (userVO.subscribed == 2) {
                mActionText.setText("同行中");
                mActionText.setTextColor(ViewUtils.getColor(mActionText.getContext().getResources(), R.color.color_999999));
                mActionIcon.setVisibility(View.GONE);
                mActionLayout.setBackgroundResource(R.drawable.invite_partner_joined_bg);
            } else {
                mActionText.setText("邀请");
                mActionText.setTextColor(ViewUtils.getColor(mActionText.getContext().getResources(),R.color.common_green));
                mActionIcon.setVisibility(View.VISIBLE);
                mActionLayout.setBackgroundResource(R.drawable.route_detail_activity_header_add_route_btn_bg);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the action layout comes from the row itself and opens the
        // profile; with a null callback, taps are ignored.
        if (v.getId() == R.id.following_item_follow_layout) {
            if (mCallback != null) {
                mCallback.doUserAction(mPos);
            }
        } else {
            if (mCallback != null) {
                mCallback.checkUserProfile(mPos);
            }
        }
    }
}
