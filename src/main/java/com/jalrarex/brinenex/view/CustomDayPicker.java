/*
 * Horizontally scrolling day selector that shows three cells per screen width and keeps the chosen
 * cell in the middle slot. setDays fills the layout's container with a blank leading cell, an
 * "all" cell, one cell per day and a blank trailing cell, and keeps items in the same order as the
 * container's children. Taps go through the click listener objects, drags end in
 * scrollToNearestItem on touch-up, and flings end there once onScrollChanged sees the scroll
 * settle. Every path ends in selectIndex, which recolours the cells and reports the change.
 */
package com.jalrarex.brinenex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.day.DayInfo;
import com.jalrarex.brinenex.util.DisplayUtil;
import com.jalrarex.brinenex.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomDayPicker extends HorizontalScrollView {
	
	private LinearLayout container;
	/**
	 * Index into items of the current choice; 1 is the "all" cell.
	 */
	int selectedIndex = 1;
	int itemWidth = 0;
	List items = new ArrayList();
	private boolean flinging;
	private OnDayChangedListener dayChangedListener;
	private Context context;

	public CustomDayPicker(Context context) {
		super(context);
		this.context = context;
	}
	
	public CustomDayPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Number of cells: the days plus the "all" cell and the two blank ends.
	 */
	int itemCount = 0;
	
	public void setDays(Context context, List days){
		this.context = context;
		itemCount = days.size()+3;
		findContainer();
		// Each cell takes a third of the screen, so the cell just right of the left edge sits in
		// the centre.
		itemWidth = DisplayUtil.getScreenWidth()/3;
		
		addItems(days, itemWidth);
		getViewTreeObserver().addOnGlobalLayoutListener(new DayPickerLayoutListener(this));
	}
	
	private void findContainer() {
		container = (LinearLayout) findViewById(R.id.day_picker_container);
	}
	
	private void addItems(List<DayInfo> days, int itemWidth){
		items.clear();
		TextView emptyTextView = new TextView(context);
		emptyTextView.setWidth(itemWidth);
		emptyTextView.setLayoutParams(new LayoutParams(itemWidth,LayoutParams.MATCH_PARENT));
		emptyTextView.setGravity(Gravity.CENTER);
		emptyTextView.setOnClickListener(new PrevDayClickListener(this));
		items.add(emptyTextView);
		container.addView(emptyTextView);
		
		TextView allTextView = new TextView(context);
		allTextView.setWidth(itemWidth);
		allTextView.setLayoutParams(new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
		allTextView.setText("全部");
		allTextView.setTextSize(18);
		allTextView.setGravity(Gravity.CENTER);
		allTextView.setTextColor(context.getResources().getColor(R.color.common_gray));
		allTextView.setOnClickListener(new AllDayClickListener(this));
		items.add(allTextView);
		container.addView(allTextView);
		
		for (int i = 0; i < days.size(); i++) {
			DayPickerItemView dayPickerItem = new DayPickerItemView(context);
			dayPickerItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			dayPickerItem.setDay(days.get(i).dayName, days.get(i).dayDate);
			dayPickerItem.setTag(i+2);
			dayPickerItem.setOnClickListener(new DayItemClickListener(this));
			items.add(dayPickerItem);
			container.addView(dayPickerItem);
		}
		
		TextView emptyTextView2 = new TextView(context);
		emptyTextView2.setWidth(itemWidth);
		emptyTextView2.setLayoutParams(new LayoutParams(itemWidth,LayoutParams.MATCH_PARENT));
		emptyTextView2.setGravity(Gravity.CENTER);
		emptyTextView2.setOnClickListener(new NextDayClickListener(this));
		items.add(emptyTextView2);
		container.addView(emptyTextView2);
	}
	
	
	final void selectIndex(int to) {
		//超出范围不做处理
		if(to <= 0 || to >= itemCount-1){
			return;
		}
		// Scrolling to (to-1)*itemWidth puts cell to in the middle third; for example, to=3 with
		// 360-px cells scrolls to 720.
		smoothScrollTo((to -1) * itemWidth, 0);
		if (dayChangedListener != null) {
			if (to != selectedIndex) {
				if(items.get(to) instanceof TextView){
					((TextView)items.get(to)).setTextColor(context.getResources().getColor(R.color.common_green));
				}
				if(items.get(to) instanceof DayPickerItemView) {
					((DayPickerItemView)items.get(to)).select();
				}
				if(items.get(selectedIndex) instanceof TextView){
					((TextView)items.get(selectedIndex)).setTextColor(context.getResources().getColor(R.color.common_gray));
				}
				if(items.get(selectedIndex) instanceof DayPickerItemView) {
					((DayPickerItemView)items.get(selectedIndex)).deselect();
				}
				// Both indexes are shifted down by one, so the listener sees "all" as 0 and the
				// first day as 1.
				dayChangedListener.onDayChanged(to-1,selectedIndex-1);
			}
		}
		// Updated even when no listener is set, in which case no cell is recoloured.
		selectedIndex = to;
	}
	
	@Override
	public void fling(int velocityX) {
		super.fling(velocityX);
		if(Math.abs(velocityX) > 300) {
			flinging = true;
		}
		LogUtil.log("fling", "fling:"+ flinging);
	}
	
	@Override
	protected void onScrollChanged(final int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// A fling counts as settled when a scroll step is under 2 px or the view reaches either
		// end; the right end is itemCount*itemWidth minus the visible width.
		if(flinging && (Math.abs(x - oldx) < 2 || x >= itemCount * itemWidth - getWidth() || x == 0)) {
			//停稳了
			scrollToNearestItem();
			flinging = false;
		}
	}

	private void scrollToNearestItem() {
		int scrollX = getScrollX();
		// index is the cell at the left edge, so index+1 is the middle one, and past half a cell
		// the next one wins. With 360-px cells, scrollX 700 gives index 1 with remainder 340 >
		// 180, so cell 3; scrollX 400 gives cell 2.
		int index = scrollX/itemWidth;
		LogUtil.log("moveItem", "index:" + index + "offset:" + scrollX);
		if (scrollX%itemWidth > itemWidth/2) {
			selectIndex(index+2);
		} else {
			selectIndex(index+1);
		}
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				LogUtil.log("action_up", "fling:" + flinging);
				// A fling snaps later from onScrollChanged, so snapping here as well would fight
				// it.
				if(!flinging) {
					scrollToNearestItem();
				}
				break;
			default:
				break;
		}
		return false;
	}
	
	public void setOnDayChangedListener(OnDayChangedListener dayChangedListener) {
		this.dayChangedListener = dayChangedListener;
	}

	public interface OnDayChangedListener {
		public void onDayChanged(int nowSelected, int lastSelected);
	}
}
