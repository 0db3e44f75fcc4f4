/*
 * Holds the states a month view gives one day: whether it can be picked, belongs to the shown
 * month, is today, is highlighted and where it sits in a selected range. Each setter only stores
 * its value.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of one day; {@link MonthView} sets its look from these states. */
public class CalendarCellView extends TextView {
	private boolean isSelectable;
	private boolean isCurrentMonth;
	private boolean isToday;
	private boolean isHighlighted;
	/**
	 * A cell lies outside any range until setRangeState is called.
	 */
	private MonthCellDescriptor.RangeState rangeState = MonthCellDescriptor.RangeState.NONE;

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectable(boolean isSelectable) {
		this.isSelectable = isSelectable;
	}

	public void setCurrentMonth(boolean isCurrentMonth) {
		this.isCurrentMonth = isCurrentMonth;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	public void setRangeState(MonthCellDescriptor.RangeState rangeState) {
		this.rangeState = rangeState;
	}

	public void setHighlighted(boolean highlighted) {
		this.isHighlighted = highlighted;
	}
}
