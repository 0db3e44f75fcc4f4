/*
 * A vertical, horizontally centered item that inflates a layout holding a day name and a location,
 * fills them through setItem, and switches both texts between a green and a dark gray color with
 * highLightItem and darkLightItem.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

public class DayPickerItemView extends LinearLayout {

	private Context mContext;

	private View mView;
	private TextView mDayNameView;
	private TextView mLocationView;

	public DayPickerItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public DayPickerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Inflating with a non-null root attaches the layout to this view and returns this view,
		// so mView is the item itself.
		mView = LayoutInflater.from(mContext).inflate(R.layout.map_day_picker_item, this);

		mDayNameView = (TextView) mView.findViewById(R.id.day_picker_item_name);
		mLocationView = (TextView) mView.findViewById(R.id.day_picker_item_location);
	}

	/**
	 * 设置DayPickerItem中的内容
	 *
	 * @param dayName 显示的Day(1天,2天等等)
	 * @param location 对应的地点(天安门,鸟巢)
	 */
	public void setItem(String dayName, String location) {
		mDayNameView.setText(dayName);
		mLocationView.setText(location);
	}

	/**
	 * Both texts always change together, and these methods only set colors, so either can be
	 * called repeatedly.
	 */
	public void highLightItem() {
		mDayNameView.setTextColor(mContext.getResources().getColor(R.color.common_green));
		mLocationView.setTextColor(mContext.getResources().getColor(R.color.common_green));
	}

	public void darkLightItem() {
		mDayNameView.setTextColor(mContext.getResources().getColor(R.color.common_dark_gray));
		mLocationView.setTextColor(mContext.getResources().getColor(R.color.common_dark_gray));
	}
}
