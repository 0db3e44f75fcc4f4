package com.squareup.timessquare;

import java.util.Date;

/** One day cell of a {@link MonthView}. */
public class MonthCellDescriptor {

	/** Where the day stands in a selected range. */
	public enum RangeState {
		NONE, FIRST, MIDDLE, LAST
	}

	private final Date date;
	private final int value;
	private final boolean isCurrentMonth;
	private boolean isSelected;
	private final boolean isToday;
	private final boolean isSelectable;
	private boolean isHighlighted;
	private boolean isFree;
	private RangeState rangeState;

	MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected, boolean today,
			boolean highlighted, int value, RangeState rangeState) {
		this.date = date;
		this.isCurrentMonth = currentMonth;
		this.isSelectable = selectable;
		this.isHighlighted = highlighted;
		this.isSelected = selected;
		this.isToday = today;
		this.value = value;
		this.rangeState = rangeState;
	}

	public Date getDate() {
		return date;
	}

	/** The day of the month. */
	public int getValue() {
		return value;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isSelected() {
		return isSelected;
	}

	void setSelected(boolean selected) {
		isSelected = selected;
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}

	public boolean isToday() {
		return isToday;
	}

	/** A selected day among the first free days of the chosen range. */
	public boolean isFree() {
		return isFree;
	}

	void setFree(boolean free) {
		isFree = free;
	}

	public RangeState getRangeState() {
		return rangeState;
	}

	void setRangeState(RangeState rangeState) {
		this.rangeState = rangeState;
	}
}
