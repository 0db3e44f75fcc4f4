/*
 * User avatar image with a VIP badge whose artwork comes in three sizes. bindAvatar loads the
 * image, makes the whole view clickable through AvatarClickListener, and shows or hides the badge.
 * It then reapplies the remembered badge size. setUser feeds bindAvatar from a User.
 */
package com.jalrarex.brinenex.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

public class UserAvatarView extends RelativeLayout {

	/**
	 * setUserVipScaleType compares against these values; any value other than SCALE_BIG or
	 * SCALE_MIDDLE shows the small badge.
	 */
	public static int SCALE_BIG = 1;
	public static int SCALE_MIDDLE = 2;
	public static int SCALE_SMALL = 4;

	private BaseSimpleDraweeView avatarImage;
	private ImageView vipTagView;
	/**
	 * Remembered so that bindAvatar can set the badge art again after every bind; small by
	 * default.
	 */
	private int vipScaleType = SCALE_SMALL;

	/**
	 * Only this AttributeSet constructor exists, so code that creates the view directly must pass
	 * both arguments.
	 */
	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Field initializers run after super() and before the constructor body, so this listener
	 * already exists when bindAvatar can first be called.
	 */
	private OnClickListener clickListener = new AvatarClickListener(this);

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.user_avatar_view_layout, this, true);
		avatarImage = (BaseSimpleDraweeView) findViewById(R.id.user_avatar_img);
		vipTagView = (ImageView) findViewById(R.id.user_avatar_tag_img);
	}

	public void showSmallVipTag() {
		vipScaleType = SCALE_SMALL;
		vipTagView.setImageResource(R.drawable.user_vip_tag_small);
	}

	public void setUserVipScaleType(int type) {
		vipScaleType = type;
		if (type == SCALE_BIG) {
			vipTagView.setImageResource(R.drawable.user_vip_tag_big);
		} else if (type == SCALE_MIDDLE) {
			vipTagView.setImageResource(R.drawable.user_vip_tag_middle);
		} else {
			vipTagView.setImageResource(R.drawable.user_vip_tag_small);
		}
	}

	/**
	 * The user id goes into the view tag, and the click listener is attached only for a positive
	 * id with a non-empty URL. Otherwise the click and the old image are removed; the old tag stays.
	 */
	public void bindAvatar(int userId, String avatarUrl, boolean isVip) {
		if (userId > 0 && !StringUtils.isEmpty(avatarUrl)) {
			setTag(userId);
			ImageLoader.displayUrl(avatarUrl, avatarImage);
			setOnClickListener(clickListener);
		} else {
			// The cast selects the Uri overload of setImageURI.
			avatarImage.setImageURI((android.net.Uri) null);
			setOnClickListener(null);
		}
		if (isVip) {
			vipTagView.setVisibility(VISIBLE);
		} else {
			vipTagView.setVisibility(GONE);
		}
		// Reapplying the stored size keeps the badge art matching earlier setUserVipScaleType or
		// showSmallVipTag calls.
		setUserVipScaleType(vipScaleType);
	}

	public void setUser(User user) {
		if (user != null) {
			// main_account is passed as the user id; a null user changes nothing.
			bindAvatar(user.main_account, user.avatar, user.vip);
		}
	}
}
