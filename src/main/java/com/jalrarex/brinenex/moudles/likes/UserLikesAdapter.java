/*
 * Supplies ListView rows for liked-by users, reading directly from the list passed to its
 * constructor. Changes to that list show after notifyDataSetChanged. Each row is inflated once and
 * then reused, with its child views cached in a ViewHolder stored as the row's tag. A bound row
 * shows the name, a journal and comment count line, the avatar, the like time and a gender icon.
 */
package com.jalrarex.brinenex.moudles.likes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class UserLikesAdapter extends BaseAdapter {

	private Context mContext;

	private List<SimpleAvatarVO> mUserList;

	public UserLikesAdapter(Context context, List<SimpleAvatarVO> userList) {
		this.mContext = context;
		this.mUserList = userList;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView asks for no rows.
		return mUserList != null ? mUserList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mUserList != null ? mUserList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, since the items carry no id this adapter uses.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when there is no recycled view to reuse; recycled rows get
		// their cached holder back from the tag.
		if (convertview == null) {
			convertview = LayoutInflater.from(mContext).inflate(R.layout.likes_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.avatarView = (BaseSimpleDraweeView) convertview.findViewById(R.id.likes_user_avatar);
			viewHolder.nameView = (TextView) convertview.findViewById(R.id.likes_user_name);
			viewHolder.subTitleView = (TextView) convertview.findViewById(R.id.likes_user_desc);
			viewHolder.timeView = (TextView) convertview.findViewById(R.id.likes_date);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}

		// Set value.
		SimpleAvatarVO user = mUserList.get(position);
		// Every field is written on each bind, including blank time and no gender icon, so a
		// recycled row keeps nothing from its last user; genders other than 1 and 2 get no icon.
		if (user != null) {
			viewHolder.nameView.setText(user.name);
			// For 3 journals and 5 comments the subtitle reads "3篇行程，5个印象".
			viewHolder.subTitleView.setText(String.format("%s篇行程，%s个印象", user.journals, user.poi_comments));
			ImageUtil.displayImage(user.avatar, viewHolder.avatarView);
			if (!StrUtils.isEmpty(user.liked_time)) {
				viewHolder.timeView.setText(StrUtils.getFormatDate(user.liked_time));
			} else {
				viewHolder.timeView.setText("");
			}
			// gender: 1 male, 2 female
			if (user.gender == 1)
				Utils.setRighttDrawable(mContext, viewHolder.nameView, R.drawable.male_small);
			else if (user.gender == 2)
				Utils.setRighttDrawable(mContext, viewHolder.nameView, R.drawable.female_small);
			else
				Utils.setDrawableNull(mContext, viewHolder.nameView);
		}

		return convertview;
	}

	/**
	 * Caches the row's four child views so that binding a row needs no findViewById lookups.
	 */
	class ViewHolder {
		BaseSimpleDraweeView avatarView;
		TextView nameView;
		TextView subTitleView;
		TextView timeView;
	}

}
