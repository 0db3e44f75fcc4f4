/*
 * Binds a list of IUser entries into FriendItemView rows for a RecyclerView and reports row taps
 * by position. Each holder records the position it was last bound to, and its click handler
 * forwards that number to the listener set through setOnRecyclerViewListener. The list reference
 * is held as passed, so later changes to it need a notify call to reach the view.
 */
package com.jalrarex.brinenex.moudles.user.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.common.listener.OnRecyclerViewListener;
import com.jalrarex.brinenex.model.service.IUser;
import com.jalrarex.brinenex.moudles.user.view.FriendItemView;

import java.util.List;

public class UserFriendListAdapter extends RecyclerView.Adapter {

	private List<IUser> mUserList = null;
	private OnRecyclerViewListener mOnRecyclerViewListener;
	
	public UserFriendListAdapter(List<IUser> userList) {
		mUserList = userList;
	}


	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		FriendItemView view = new FriendItemView(parent.getContext());
        return new UserFriendListViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holderRaw, int position) {
		// Positions outside the list and null entries are skipped, so that row keeps whatever it
		// showed before.
		if (position >= 0 && position < mUserList.size()) {
			IUser user = mUserList.get(position);
			if (user != null) {
				UserFriendListViewHolder holder = (UserFriendListViewHolder)holderRaw;
				// Stored so onClick can report the row without asking the RecyclerView for it; it
				// is only updated when a row is rebound.
				holder.position = position;
				// A single user shows one avatar, while a group shows a list of avatars.
				if (user.isGroup() == false) {
					holder.mFriendItemView.setAvatar(user.getAvatar());
				} else {
					holder.mFriendItemView.setAvatarList(user.getAvatarList());
				}
				holder.mFriendItemView.setName(user.getName());
			}
		}
	}

	@Override
	public int getItemCount() {
		if (mUserList != null) {
			return mUserList.size();
		} else {
			return 0;
		}
	}

	public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
		mOnRecyclerViewListener = onRecyclerViewListener;
	}
	
	class UserFriendListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public FriendItemView mFriendItemView = null;
		public int position;
		public UserFriendListViewHolder(FriendItemView v) {
			super(v);
			v.setOnClickListener(this);
			mFriendItemView = v;
		}
		
		@Override
		public void onClick(View view) {
			// Taps before a listener is set are ignored.
			if (mOnRecyclerViewListener != null) {
				mOnRecyclerViewListener.onItemClick(position);
			}
		}
	}
	
	
}
