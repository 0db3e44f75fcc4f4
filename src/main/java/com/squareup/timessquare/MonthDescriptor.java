package com.squareup.timessquare;

import java.util.Date;

/** One month shown by {@link CalendarPickerView}; month is zero-based like {@link java.util.Calendar#MONTH}. */
public class MonthDescriptor {
	private final int month;
	private final int year;
	private final Date date;

	public MonthDescriptor(int month, int year, Date date) {
		this.month = month;
		this.year = year;
		this.date = date;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
}
