/*
 * Friend list row with a chat avatar and a name, inflated into this RelativeLayout and given full
 * width and a 56dp height. The avatar takes either one URL or a list of URLs, passed straight to
 * ChatAvatarView. setName shows an empty text for empty names.
 */
package com.jalrarex.brinenex.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.chat.view.ChatAvatarView;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.StringUtils;

import java.util.List;

public class FriendItemView extends RelativeLayout {

	private ChatAvatarView avatarView;
	private TextView nameView;

	public FriendItemView(Context context) {
		this(context, null);
	}

	public FriendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.user_friend_item_layout, this, true);
		// A parent that adds this row without params of its own keeps these, so the row stays 56dp
		// tall.
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56)));
		initViews();
	}

	private void initViews() {
		avatarView = (ChatAvatarView) findViewById(R.id.friend_item_image_view);
		nameView = (TextView) findViewById(R.id.friend_item_name_view);
	}

	public void setAvatar(String url) {
		// An empty URL is ignored, so the avatar shown before stays; this differs from setName,
		// which clears.
		if (avatarView != null && !StringUtils.isEmpty(url)) {
			avatarView.setAvatar(url);
		}
	}

	public void setAvatarList(List<String> urls) {
		if (avatarView != null) {
			avatarView.setAvatarList(urls);
		}
	}

	public void setName(String name) {
		if (!StringUtils.isEmpty(name)) {
			nameView.setText(name);
		} else {
			nameView.setText("");
		}
	}
}
