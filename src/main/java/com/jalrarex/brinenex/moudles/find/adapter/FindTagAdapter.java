/*
 * Adapter for a grid of tag names that wraps each name in a view with a uniform margin computed
 * once from the screen width. Names longer than three characters are split onto two lines after
 * the second character.
 */
package com.jalrarex.brinenex.moudles.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.RatioBasedTextView;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class FindTagAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Kept by reference rather than copied; when the list is null, getCount returns zero and
	 * getItem returns null.
	 */
	private List<String> mTagList = null;
	private int mItemMargin;
	
	public FindTagAdapter(Context context, List<String> tagList) {
		if(tagList != null) {
			mTagList = tagList;
		}
		this.mContext = context;
		// Integer math throughout; with a 1080 width: 1079 * 3 / 4 = 809, 809 / 23 = 35, 35 / 2 =
		// 17 pixels on every side.
		mItemMargin = ((ViewUtils.getScreenWidth() - 1) * 3 / 4) / 23 / 2;
	}

	@Override
	public int getCount() {
		if(mTagList != null) {
			return mTagList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(mTagList != null) {
			return mTagList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.find_tags_item, null);
			holder = new ViewHolder();
			holder.mTagName = (RatioBasedTextView) convertView.findViewById(R.id.find_tag_item_name);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.mTagName.getLayoutParams();
			params.setMargins(mItemMargin, mItemMargin, mItemMargin, mItemMargin);
			holder.mTagName.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mTagList != null) {
			String tagName = mTagList.get(position);
			// A null or empty tag clears the text.
			if(!StrUtils.isEmpty(tagName)) {
				int len = tagName.length();
				// "ABCD" becomes "AB\nCD"; a name of exactly three characters stays on one line.
				if(len > 3) {
					tagName = tagName.substring(0, 2) + "\n" + tagName.substring(2, len);
				} 
				holder.mTagName.setText(tagName);
			} else {
				holder.mTagName.setText("");
			}
		}
		return convertView;
	}
	
    private class ViewHolder {
    	RatioBasedTextView mTagName;
    }

}
