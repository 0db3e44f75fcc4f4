/*
 * Lays out its children as equal-width cells across one row, each one seventh of the measured
 * width, and forwards each child's clicks to a MonthView.Listener. onMeasure stores the cell size
 * that onLayout then uses to place the children side by side, so layout depends on a measure pass
 * having run first.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Renders a single week. */
public class CalendarRowView extends ViewGroup implements View.OnClickListener {

	private boolean isHeaderRow;
	private MonthView.Listener listener;
	private int cellSize;

	public CalendarRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Registering here makes this row the click handler of each child added through this
		// overload, so those taps reach onClick below.
		child.setOnClickListener(this);
		super.addView(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division drops the remainder, so a width of 1000 gives cells of 142 and leaves 6
		// pixels unused at the right.
		cellSize = width / 7;

		// every child is measured with the raw height spec 180; the header spec is built but not used
		int cellHeightSpec = 180;
		int cellWidthSpec =
			MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
		if (isHeaderRow) {
			MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.AT_MOST);
		}

		int count = getChildCount();
		int maxHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(cellWidthSpec, cellHeightSpec);
			if (child.getMeasuredHeight() > maxHeight) {
				maxHeight = child.getMeasuredHeight();
			}
		}
		width += getPaddingLeft() + getPaddingRight();
		// The row is as tall as its tallest child plus vertical padding, and the width adds
		// horizontal padding to the spec size.
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = b - t;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Children are placed left to right at multiples of cellSize from x=0, without
			// padding, so with cellSize 142 child 3 spans 426 to 568; a child past the seventh
			// falls outside the row width.
			child.layout(i * cellSize, //
					0, //
					(i + 1) * cellSize, //
					h);
		}
	}

	public void setIsHeaderRow(boolean isHeaderRow) {
		this.isHeaderRow = isHeaderRow;
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			// The tag must be a MonthCellDescriptor or null, since any other type throws
			// ClassCastException here.
			MonthCellDescriptor mcd = (MonthCellDescriptor) view.getTag();
			listener.handleClick(mcd);
		}
	}

	public void setListener(MonthView.Listener listener) {
		this.listener = listener;
	}
}
