/*
 * Shows months as ListView rows through an inner adapter. init fills the month list and day
 * bounds; its FluentInitializer then sets mode and selection. The selection is a list of midnight
 * Calendars, and after each change rebuildCells recomputes every month's grid of day descriptors
 * and notifies the adapter, which binds each recycled MonthView to its month and grid. Taps come
 * back from MonthView through the adapter to handleClick, which updates the selection by mode and
 * tells the listener.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A scrolling list of months from which days are picked: one day, several days, or a range whose
 * first and last day are tapped in turn.
 */
public class CalendarPickerView extends ListView {

	public enum SelectionMode {
		/** one day at a time */
		SINGLE,
		/** any number of days, each tap toggles one */
		MULTIPLE,
		/** a first and a last day; the days between are part of the selection */
		RANGE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	/** Selected days at the start of a range that are marked free. */
	private static final int FREE_DAY_COUNT = 3;

	private final MonthAdapter adapter = new MonthAdapter();
	private final List<MonthDescriptor> months = new ArrayList<>();
	/**
	 * Per month, per week, the seven day cells; index i matches months.get(i).
	 */
	private final List<List<List<MonthCellDescriptor>>> cells = new ArrayList<>();
	/**
	 * Each entry is at midnight. In range mode it holds the start, then the end once a second day
	 * is tapped.
	 */
	private final List<Calendar> selectedCals = new ArrayList<>();
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private Calendar minCal;
	private Calendar maxCal;
	private Calendar today;
	private View headerView;
	private OnDateSelectedListener dateListener;
	/**
	 * Weekday names formatted for the Chinese locale, handed to every MonthView.
	 */
	private final DateFormat weekdayFormatter = new SimpleDateFormat("E", Locale.CHINA);

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
		setDividerHeight(0);
	}

	/**
	 * Shows the months from minDate's to maxDate's; days from minDate up to (not including) maxDate
	 * can be picked. With withHeader, header is shown above the first month.
	 */
	public FluentInitializer init(Date minDate, Date maxDate, boolean withHeader, View header) {
		if (minDate == null || maxDate == null) {
			throw new IllegalArgumentException("minDate and maxDate must be non-null.");
		}
		if (minDate.after(maxDate)) {
			throw new IllegalArgumentException("minDate must be before maxDate.");
		}
		// Each init resets the mode to single and clears the selection, so the fluent calls must
		// be made again.
		selectionMode = SelectionMode.SINGLE;
		selectedCals.clear();
		today = Calendar.getInstance();
		minCal = Calendar.getInstance();
		minCal.setTime(minDate);
		// Bounds at midnight let the checks compare whole days.
		setMidnight(minCal);
		maxCal = Calendar.getInstance();
		maxCal.setTime(maxDate);
		setMidnight(maxCal);

		if (headerView != null) {
			removeHeaderView(headerView);
			headerView = null;
		}
		if (withHeader && header != null) {
			headerView = header;
			addHeaderView(header, null, false);
		}

		months.clear();
		Calendar month = Calendar.getInstance();
		month.setTime(minCal.getTime());
		month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar last = Calendar.getInstance();
		last.setTime(maxCal.getTime());
		// maxDate itself can't be picked: a maxDate on the 1st does not add its month
		last.add(Calendar.DAY_OF_MONTH, -1);
		// Steps one month at a time up to the month of the day before maxDate: min 15 Jan and max
		// 1 Mar give Jan and Feb.
		while (month.get(Calendar.YEAR) < last.get(Calendar.YEAR)
				|| (month.get(Calendar.YEAR) == last.get(Calendar.YEAR) && month.get(Calendar.MONTH) <= last.get(Calendar.MONTH))) {
			months.add(new MonthDescriptor(month.get(Calendar.MONTH), month.get(Calendar.YEAR), month.getTime()));
			month.add(Calendar.MONTH, 1);
		}
		rebuildCells();
		setAdapter(adapter);
		return new FluentInitializer();
	}

	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			// Rebuilt so the existing selection is drawn for the new mode.
			rebuildCells();
			return this;
		}

		/** Selects the given days; in range mode the earliest and latest become the range's ends. */
		public FluentInitializer withSelectedDates(Collection<Date> selectedDates) {
			selectedCals.clear();
			if (selectedDates != null) {
				List<Date> sorted = new ArrayList<>(selectedDates);
				// Sorting makes the range ends and the single pick the earliest and latest days;
				// days outside the bounds are then dropped.
				java.util.Collections.sort(sorted);
				if (selectionMode == SelectionMode.RANGE && sorted.size() > 1) {
					sorted = java.util.Arrays.asList(sorted.get(0), sorted.get(sorted.size() - 1));
				} else if (selectionMode == SelectionMode.SINGLE && sorted.size() > 1) {
					sorted = sorted.subList(0, 1);
				}
				for (Date date : sorted) {
					if (isSelectable(date)) {
						selectedCals.add(toCalendar(date));
					}
				}
			}
			rebuildCells();
			if (!selectedCals.isEmpty()) {
				// Jumps the list to the month of the earliest selected day.
				scrollToMonth(selectedCals.get(0));
			}
			return this;
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	/** The picked days in order; in range mode every day from the first to the last end. */
	public List<Date> getSelectedDates() {
		List<Date> dates = new ArrayList<>();
		// A range yields every day from start to end: 30 Jan to 2 Feb gives four dates.
		if (selectionMode == SelectionMode.RANGE && selectedCals.size() == 2) {
			// Cloned so stepping the day does not move the stored start.
			Calendar day = (Calendar) selectedCals.get(0).clone();
			while (!day.after(selectedCals.get(1))) {
				dates.add(day.getTime());
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			return dates;
		}
		for (Calendar cal : selectedCals) {
			dates.add(cal.getTime());
		}
		java.util.Collections.sort(dates);
		return dates;
	}

	public void clearSelectedDate() {
		selectedCals.clear();
		rebuildCells();
	}

	private void handleClick(MonthCellDescriptor cell) {
		// Days of neighbouring months shown in a week row, and days out of bounds, ignore taps.
		if (cell == null || !cell.isSelectable() || !cell.isCurrentMonth()) {
			return;
		}
		Calendar clicked = toCalendar(cell.getDate());
		boolean selected = true;
		switch (selectionMode) {
			case RANGE:
				// A tap on or after the lone start completes the range; an earlier day, or any tap
				// once both ends are set, starts a new range.
				if (selectedCals.size() == 1 && !clicked.before(selectedCals.get(0))) {
					selectedCals.add(clicked);
				} else {
					selectedCals.clear();
					selectedCals.add(clicked);
				}
				break;
			case MULTIPLE:
				int index = indexOf(clicked);
				if (index >= 0) {
					selectedCals.remove(index);
					// A second tap on a picked day removes it and is reported as unselected.
					selected = false;
				} else {
					selectedCals.add(clicked);
				}
				break;
			default:
				selectedCals.clear();
				selectedCals.add(clicked);
				break;
		}
		// Cells are rebuilt before the listener runs, so a listener reading getSelectedDates sees
		// the new selection.
		rebuildCells();
		if (dateListener != null) {
			if (selected) {
				dateListener.onDateSelected(clicked.getTime());
			} else {
				dateListener.onDateUnselected(clicked.getTime());
			}
		}
	}

	private int indexOf(Calendar cal) {
		for (int i = 0; i < selectedCals.size(); i++) {
			if (sameDay(selectedCals.get(i), cal)) {
				return i;
			}
		}
		return -1;
	}

	private void scrollToMonth(Calendar cal) {
		for (int i = 0; i < months.size(); i++) {
			MonthDescriptor month = months.get(i);
			if (month.getYear() == cal.get(Calendar.YEAR) && month.getMonth() == cal.get(Calendar.MONTH)) {
				// Header views come before the months in the list, so their count offsets the row.
				setSelection(i + getHeaderViewsCount());
				return;
			}
		}
	}

	private boolean isSelectable(Date date) {
		Calendar cal = toCalendar(date);
		return !cal.before(minCal) && cal.before(maxCal);
	}

	/** Rebuilds every month's weeks from the current selection and redraws them. */
	private void rebuildCells() {
		cells.clear();
		for (MonthDescriptor month : months) {
			cells.add(getMonthCells(month));
		}
		adapter.notifyDataSetChanged();
	}

	private List<List<MonthCellDescriptor>> getMonthCells(MonthDescriptor month) {
		Calendar cal = Calendar.getInstance();
		cal.set(month.getYear(), month.getMonth(), 1);
		setMidnight(cal);
		// weeks start on Sunday
		cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
		// The first entry serves as range start; a second only counts as the end in range mode.
		Calendar rangeStart = selectedCals.isEmpty() ? null : selectedCals.get(0);
		Calendar rangeEnd = selectionMode == SelectionMode.RANGE && selectedCals.size() == 2 ? selectedCals.get(1) : null;
		List<List<MonthCellDescriptor>> weeks = new ArrayList<>();
		// a month view always shows at least five weeks, six when the month needs them
		while (weeks.size() < 5 || (weeks.size() < 6 && cal.get(Calendar.MONTH) == month.getMonth())) {
			List<MonthCellDescriptor> week = new ArrayList<>();
			for (int c = 0; c < 7; c++) {
				Date date = cal.getTime();
				boolean currentMonth = cal.get(Calendar.MONTH) == month.getMonth();
				boolean selectable = currentMonth && isSelectable(date);
				boolean selected = false;
				boolean free = false;
				MonthCellDescriptor.RangeState state = MonthCellDescriptor.RangeState.NONE;
				if (currentMonth) {
					if (rangeEnd != null) {
						if (!cal.before(rangeStart) && !cal.after(rangeEnd)) {
							selected = true;
							// Days 0, 1 and 2 of the range, counted from its start, are marked
							// free.
							free = daysBetween(rangeStart, cal) < FREE_DAY_COUNT;
							// A range whose ends are the same day keeps RangeState.NONE.
							if (sameDay(rangeStart, rangeEnd)) {
								state = MonthCellDescriptor.RangeState.NONE;
							} else if (sameDay(cal, rangeStart)) {
								state = MonthCellDescriptor.RangeState.FIRST;
							} else if (sameDay(cal, rangeEnd)) {
								state = MonthCellDescriptor.RangeState.LAST;
							} else {
								state = MonthCellDescriptor.RangeState.MIDDLE;
							}
						}
					} else if (indexOf(cal) >= 0) {
						selected = true;
						// A lone range start is drawn as the range's first day and counts as free.
						free = selectionMode == SelectionMode.RANGE;
						if (selectionMode == SelectionMode.RANGE) {
							state = MonthCellDescriptor.RangeState.FIRST;
						}
					}
				}
				MonthCellDescriptor cell = new MonthCellDescriptor(date, currentMonth, selectable, selected,
						sameDay(cal, today), false, cal.get(Calendar.DAY_OF_MONTH), state);
				cell.setFree(free);
				week.add(cell);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			weeks.add(week);
		}
		return weeks;
	}

	/** The first selected cell shown, handed to each month so that all count days from it. */
	private MonthCellDescriptor firstSelectedCell() {
		for (List<List<MonthCellDescriptor>> month : cells) {
			for (List<MonthCellDescriptor> week : month) {
				for (MonthCellDescriptor cell : week) {
					if (cell.isSelected()) {
						return cell;
					}
				}
			}
		}
		return null;
	}

	private class MonthAdapter extends BaseAdapter implements MonthView.Listener {

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, and each is initialised again with its own
			// month and cells.
			MonthView monthView = (MonthView) convertView;
			if (monthView == null) {
				monthView = MonthView.create(parent, LayoutInflater.from(getContext()), weekdayFormatter, this, today);
			}
			monthView.init(months.get(position), cells.get(position), firstSelectedCell(), false);
			return monthView;
		}

		@Override
		public void handleClick(MonthCellDescriptor cell) {
			CalendarPickerView.this.handleClick(cell);
		}
	}

	private static Calendar toCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		setMidnight(cal);
		return cal;
	}

	private static void setMidnight(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Compares year and day of year, so the time of day is ignored.
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static int daysBetween(Calendar from, Calendar to) {
		// Rounding absorbs a 23- or 25-hour day at a daylight-saving change: midnight to midnight
		// across it still counts as one day.
		return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24d * 60 * 60 * 1000));
	}
}
