/*
 * Fills a month grid from rows of MonthCellDescriptor: init reads preference flags and sets the
 * title, then SetEachRow writes text, colours, backgrounds and state into each day cell. Week rows
 * sit at the even child indexes 0 to 10 of the grid, so week n goes to child 2n, and the sixth
 * week row is shown only when the month has six weeks. Taps on a day cell go to the Listener
 * stored by create. onFinishInflate must have found the title and grid views before init runs.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.utils.DateTimeUtils;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.UserManager;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class MonthView extends LinearLayout {

	/**
	 * Start of the selected range; when init gets null, the first selected cell met while filling
	 * rows takes its place.
	 */
	private MonthCellDescriptor firstDay;		// the first select day

	private CalendarGridView calendar_grid_view;
	private TextView calendar_year_title;
	private Listener listener;
	private int numRows = 0;
	private int freeDayCount = 3; // 可以免费的天数
	/**
	 * Decides whether getDayPrefix returns null or a prefix string for free cells.
	 */
	private boolean isTargetUser = false;
	private Context mContext;

	/**
	 * Inflates the month layout without attaching it to parent, and stores the listener that
	 * receives day taps.
	 */
	public static MonthView create(ViewGroup parent, LayoutInflater inflater, DateFormat weekdayFormatter,
			Listener listener, Calendar today) {
		final MonthView view = (MonthView) inflater.inflate(R.layout.month, parent, false);
		view.listener = listener;
		return view;
	}

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		calendar_year_title = findViewById(butterknife.R.id.title);
		calendar_grid_view = findViewById(R.id.calendar_grid);
	}

	/**
	 * Passing null as firstDay lets SetEachRow take the first selected cell as the range start.
	 */
	public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells, boolean displayOnly) {
		init(month, cells, null, displayOnly);
	}

	public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells, MonthCellDescriptor firstDay,
			boolean displayOnly) {
		this.firstDay = firstDay;

		// The free-day count is 4 when the received-card flag is set and 3 otherwise; the new-user
		// flag defaults to true when no user is logged in.
		boolean hasCard = PreferencesUtils.getBoolean("key_received_card");
		freeDayCount = hasCard ? 4 : 3;
		isTargetUser = PreferencesUtils.getBoolean("key_is_new_user", !UserManager.getInstance(getContext()).isLogin());
		// One is added to getMonth, so a value of 0 displays as 1月.
		calendar_year_title.setText(month.getYear() + "年" + (month.getMonth() + 1) + "月");

		// With no weeks nothing is filled, and the grid keeps whatever it showed before.
		if (!ListUtils.isEmpty(cells)) {
			numRows = cells.size();
			calendar_grid_view.setNumRows(numRows);

			// Week n is written to grid child 2n and odd children are never touched; cells needs
			// at least five weeks, or cells.get throws IndexOutOfBoundsException.
			SetEachRow(cells, displayOnly, 0, 0);
			SetEachRow(cells, displayOnly, 2, 1);
			SetEachRow(cells, displayOnly, 4, 2);
			SetEachRow(cells, displayOnly, 6, 3);
			SetEachRow(cells, displayOnly, 8, 4);
			// Child 10 holds the sixth week, hidden for five-week months and shown again when a
			// later init needs it.
			if (cells.size() >= 6) {
				SetEachRow(cells, displayOnly, 10, 5);
				calendar_grid_view.getChildAt(10).setVisibility(View.VISIBLE);
			} else {
				calendar_grid_view.getChildAt(10).setVisibility(View.GONE);
			}
		}

	}

	private void SetEachRow(List<List<MonthCellDescriptor>> cells, boolean displayOnly, int rowNumber, int cellNumber) {

		// Cell views are taken from the row by position and cast to CalendarCellView, so the row
		// needs at least as many children as the week has cells.
		LinearLayout row = (LinearLayout) calendar_grid_view.getChildAt(rowNumber);
		List<MonthCellDescriptor> weekCells = cells.get(cellNumber);
		for (int c = 0; c < weekCells.size(); c++) {
			MonthCellDescriptor cell = weekCells.get(c);
			CalendarCellView cellView = (CalendarCellView) row.getChildAt(c);
			if (cell.isToday()) {
				cellView.setText("今天");
			} else {
				cellView.setText(Integer.toString(cell.getValue()));
			}
			// Days outside the current month that cannot be selected are blanked, which overrides
			// the text set just above, 今天 included.
			if (!cell.isCurrentMonth() && !cell.isSelectable()) {
				cellView.setText("");
			}
			if (cell.isSelected()) {
				// Without a given start, the first selected cell found in row order becomes
				// firstDay and stays for the rest of this fill.
				if (firstDay == null) {
					firstDay = cell;
				}
				DateTimeUtils.getDayCount(firstDay.getDate(), cell.getDate());
				String dayPrefix = null;
				// dayPrefix stays null unless the cell is free, and TextUtils.isEmpty below treats
				// an empty prefix the same as null.
				if (cell.isFree()) {
					dayPrefix = getDayPrefix();
				}
				// RangeState picks the background: drawables for the first and last days, a flat
				// colour for days between, and another drawable for any other state.
				if (cell.getRangeState() == MonthCellDescriptor.RangeState.FIRST) {
					cellView.setBackgroundResource(R.drawable.first_select_bg);
				} else if (cell.getRangeState() == MonthCellDescriptor.RangeState.MIDDLE) {
					cellView.setBackgroundResource(R.color.z1);
				} else if (cell.getRangeState() == MonthCellDescriptor.RangeState.LAST) {
					cellView.setBackgroundResource(R.drawable.last_select_bg);
				} else {
					cellView.setBackgroundResource(R.drawable.testselect_bg);
				}

				if (!TextUtils.isEmpty(dayPrefix)) {
					// Only characters 0 to the prefix length get white colour and an 11sp size
					// converted to pixels; the day text after them keeps the cell's own styling.
					SpannableString spannableString = new SpannableString(dayPrefix + cellView.getText().toString());
					spannableString = SpannableStringUtils.getColorSpannable(spannableString,
							getResources().getColor(R.color.white), 0, dayPrefix.length());
					spannableString = SpannableStringUtils.getTextSizeSpannable(spannableString,
							AndroidPlatformUtil.spToPx(11, mContext), 0, dayPrefix.length());
					cellView.setText(spannableString);
				}
				cellView.setTextColor(getResources().getColor(R.color.white));
			} else {
				// Unselected cells clear any background left from an earlier fill, since the same
				// views are reused on each init; text is dark when selectable and grey otherwise.
				cellView.setBackgroundColor(0);
				if (cell.isSelectable()) {
					cellView.setTextColor(getResources().getColor(R.color.b1));
				} else {
					cellView.setTextColor(getResources().getColor(R.color.gray_cc));
				}

			}
			// State flags go onto the view after text and colours, and the tag keeps the
			// descriptor for code that reads it from the view.
			cellView.setEnabled(cell.isCurrentMonth());
			cellView.setClickable(!displayOnly);
			cellView.setSelectable(cell.isSelectable());
			cellView.setSelected(cell.isSelected());
			cellView.setCurrentMonth(cell.isCurrentMonth());
			cellView.setToday(cell.isToday());
			cellView.setRangeState(cell.getRangeState());
			cellView.setHighlighted(cell.isHighlighted());
			cellView.setTag(cell);
			// A new listener is set on every fill; it captures this cell and reads the listener
			// field when the tap happens.
			cellView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.handleClick(cell);
					}
				}
			});

		}
	}

	private String getDayPrefix() {
		if (!isTargetUser) {
			return null;
		}
		return "";
	}

	/**
	 * Receives the descriptor of the tapped day cell.
	 */
	public interface Listener {
		void handleClick(MonthCellDescriptor cell);
	}
}
