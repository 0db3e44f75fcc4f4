/*
 * Shows a user's avatar image with an optional VIP badge, and opens the profile screen for that
 * user when tapped. setUser stores the uid as the view's tag and attaches a shared click listener,
 * which reads the tag back to build the profile intent, so the tag is the only link between the
 * two. Each three-argument setUser call also reapplies the badge drawable from the stored scale
 * type, so a type chosen earlier survives later user changes.
 */
package com.jalrarex.brinenex.moudles.user.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class UserAvatarView extends RelativeLayout {

    /**
     * Badge sizes are single bits, but they are compared by equality, so a combined value such as
     * BIG|MIDDLE (3) takes the small badge branch.
     */
    public static int USER_AVATAR_VIP_BIG = 1 << 0;
    public static int USER_AVATAR_VIP_MIDDLE = 1 << 1;
    public static int USER_AVATAR_VIP_SMALL = 1 << 2;

    private BaseSimpleDraweeView mAvatarView;
    private ImageView mVipImageView;
    private int mVipScaleType = USER_AVATAR_VIP_SMALL;

    public UserAvatarView(Context context) {
        this(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.user_avatar_view_layout, this, true);
        mAvatarView = (BaseSimpleDraweeView) findViewById(R.id.user_avatar_img);
        mVipImageView = (ImageView) findViewById(R.id.user_avatar_tag_img);
    }

    public void setUser(int uid, String avatarUrl) {
        setUser(uid, avatarUrl, false);
    }

    public void setUserVipScaleType() {
        mVipScaleType = USER_AVATAR_VIP_SMALL;
        mVipImageView.setImageResource(R.drawable.user_vip_tag_small);
    }

    public void setUserVipScaleType(int scaleType) {
        mVipScaleType = scaleType;
        if (scaleType == USER_AVATAR_VIP_BIG) {
            mVipImageView.setImageResource(R.drawable.user_vip_tag_big);
        } else if (scaleType == USER_AVATAR_VIP_MIDDLE) {
            mVipImageView.setImageResource(R.drawable.user_vip_tag_middle);
        } else {
            mVipImageView.setImageResource(R.drawable.user_vip_tag_small);
        }
    }

    public void setUser(int uid, String avatarUrl, boolean vip) {
        // Both a positive uid and a non-empty URL are required; otherwise the image is cleared and
        // the click listener removed, so an unknown user, e.g. uid 0, cannot open a profile.
        if (uid > 0 && !StrUtils.isEmpty(avatarUrl)) {
            setTag(uid);
            ImageUtil.displayImage(avatarUrl, mAvatarView);
            setOnClickListener(mUserAvatarClickListener);
        } else {
            // The cast to Uri makes the Uri overload of setImageURI the one chosen for a null
            // argument.
            mAvatarView.setImageURI((android.net.Uri) null);
            setOnClickListener(null);
        }

        if (vip) {
            mVipImageView.setVisibility(VISIBLE);
        } else {
            mVipImageView.setVisibility(GONE);
        }
        setUserVipScaleType(mVipScaleType);

    }

    /**
     * A null user leaves the view unchanged rather than clearing it; main_account is the value
     * used as the uid.
     */
    public void setUser(User user) {
        if (user != null) {
            setUser(user.main_account, user.avatar, user.vip);
        }
    }

    private OnClickListener mUserAvatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // the uid is stored as the view's tag in setUser
            Object tag = v.getTag();
            // A missing or non-Integer tag becomes 0 and is rejected by the check below.
            int uid = tag instanceof Integer ? (Integer) tag : 0;
            if (uid <= 0 || getContext() == null) {
                return;
            }

            Intent intent = new Intent(getContext(), ProfileActivity.class);
            intent.putExtra(ProfileActivity.EXTRA_UID, uid);
            getContext().startActivity(intent);
        }
    };
}
