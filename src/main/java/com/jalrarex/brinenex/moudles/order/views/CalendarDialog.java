/*
 * Shows a month-by-month calendar grid in a dialog and lets the user pick a day that lies inside
 * one of the date ranges of a CalendarInfo. setCalendarInfo opens on the month of the first
 * range's start and counts how many months reach the last range's end. The last/next buttons move
 * currentCalendar within that window, tracked by index, min and months, and hand the same Calendar
 * object to the adapter. The adapter fills whole weeks with leading filler days, the month's days
 * and trailing filler days, and only days covered by a Datum get a price and a click handler. A
 * click records the day, reports a PriceDate to the listener and dismisses the dialog.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.calendarInfo.CalendarInfo;
import com.jalrarex.brinenex.model.calendarInfo.Datum;
import com.jalrarex.brinenex.model.calendarInfo.Specification;
import com.jalrarex.brinenex.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CalendarDialog extends Dialog implements View.OnClickListener {

    /**
     * Inflated once in the constructor and installed as the content in onCreate, so all view
     * lookups can happen before the dialog is shown.
     */
    private View layout;
    /**
     * The grid cell currently styled as selected; only changeSelectView replaces it.
     */
    private View select;
    private GridView gridView;
    private TextView yearAndMonth;
    private MyBaseAdapter adapter;
    private Calendar currentCalendar;
    private CalendarInfo calendarInfo;
    private ImageButton last;
    private ImageButton next;
    /**
     * Number of months the arrows can reach; index is the 1-based position of the shown month in
     * that window and min is its lower bound.
     */
    private int months = 1;
    private int index = 1;
    /**
     * Parses the yyyy-MM-dd start and end strings of the first and last Datum.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    int min = 1;
    /**
     * The last picked day, compared in getView so a recycled grid re-highlights it; all three
     * start at 0, which matches no real year, so nothing is highlighted before the first pick.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;

    public CalendarDialog(Context context) {
        super(context, R.style.CommonDialog);
        layout = View.inflate(getContext(), R.layout.order_item_calendar, null);
        yearAndMonth = layout.findViewById(R.id.year_and_month);
        gridView = layout.findViewById(R.id.gridview);
        // A null Calendar keeps initDate from running here, which matters because initDate touches
        // last, assigned only below; getCount stays 0 and the grid is empty until setCalendarInfo
        // supplies a month.
        adapter = new MyBaseAdapter(null);
        gridView.setAdapter(adapter);
        layout.findViewById(R.id.last).setOnClickListener(this);
        layout.findViewById(R.id.next).setOnClickListener(this);
        last = layout.findViewById(R.id.last);
        next = layout.findViewById(R.id.next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
    }

    public interface OnChooseDayChangeListener {
        void onChooseDayChange(PriceDate price);
    }

    /**
     * Value handed to OnChooseDayChangeListener; year, month and day are plain decimal strings
     * without zero padding, and specification is the picked range's list.
     */
    public static class PriceDate {
        public String day = "";
        public String price = "";
        public String year = "";
        public String month = "";

        public static PriceDate getInstance() {
            return new PriceDate();
        }

        public List<Specification> specification;
    }

    /**
     * Lays out one month as rows of seven Sunday-first cells, reading year, month and the column
     * offset computed in initDate.
     */
    class MyBaseAdapter extends BaseAdapter {
        int year, month;
        int days_of_month = 0;
        private Calendar calendar;
        int day_of_week;
        int count = 0;
        int nextDays;

        public MyBaseAdapter(Calendar calendar) {
            this.calendar = calendar;
            if (calendar != null) {
                initDate();
            }
        }

        @Override
        public void notifyDataSetChanged() {
            changeSelectView(null);
            super.notifyDataSetChanged();
        }

        /**
         * Pins the shared Calendar to day 1 of its month and derives the grid shape. Example: a
         * 30-day month whose first day is a Wednesday gives day_of_week 3, nextDays (7 - 33 % 7) %
         * 7 = 2 and count 35, so five rows. A 28-day month starting on Sunday gives nextDays 0,
         * because the outer % 7 turns 7 into 0.
         */
        void initDate() {
            // Resets the back arrow to its first-month image; onClick overwrites it right after
            // when the shown month is not the first.
            last.setImageResource(R.drawable.calendar_left1);
            calendar.set(Calendar.DATE, 1);
            days_of_month = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (day_of_week < 0)
                day_of_week = 0;
            nextDays = (7 - (days_of_month + day_of_week) % 7) % 7;
            count = days_of_month + day_of_week + nextDays;

            Logger.w("date:", "count:" + count + " days_of_month:" + days_of_month + " day_of_week:" + day_of_week + " a:" + nextDays);

            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so month holds 1 to 12 for display and for building the
            // yyyyMMdd key.
            month = calendar.get(Calendar.MONTH) + 1;
        }

        public void setCalendar(Calendar calendar) {
            this.calendar = calendar;
            initDate();
        }

        public Calendar getCalendar() {
            return calendar;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null)
                v = View.inflate(getContext(), R.layout.calendar_cube, null);

            // convertView may come from a clickable day, so its old listener is cleared before the
            // cell is restyled.
            v.setOnClickListener(null);

            TextView price = v.findViewById(R.id.price);

            // Leading cells show the previous month's last days. Example: day_of_week 3 after a
            // 31-day month gives 29, 30 and 31 for positions 0, 1 and 2.
            if (position < day_of_week) {//前补
                // Calendar is the same object as currentCalendar, so it is moved back a month only
                // to read its length and moved forward again; since initDate pinned it to day 1,
                // the round trip returns exactly the same date.
                calendar.add(Calendar.MONTH, -1);
                int previousMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int num = previousMonthDays - (day_of_week - position) + 1;
                calendar.add(Calendar.MONTH, 1);
                changeToNone(v, num + "");
            } else if (position >= day_of_week && position < days_of_month + day_of_week) {//day of month
                final int day = position - day_of_week + 1;//获取该日是这个月的几号

                String y = year + "";
                String m = (month >= 10 ? month + "" : "0" + month);
                String d = (day >= 10 ? day + "" : "0" + day);
                String dateStr = y + m + d;
                // Builds a yyyyMMdd integer so it compares numerically with the dash-stripped
                // range bounds in getSpecification; for month 3 and day 7 the string ends in 0307.
                int date = Integer.parseInt(dateStr);

                // A null result means no range covers this day, so the cell is greyed and gets no
                // click handler.
                Datum datum = getSpecification(date);
                if (datum != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The highlight always changes, but the pick is stored, reported and
                            // the dialog dismissed only when a listener is set.
                            changeSelectView(v);
                            if (mOnChooseDayChangeListener != null) {
                                CalendarDialog.this.selectYear = year;
                                CalendarDialog.this.selectMonth = month;
                                CalendarDialog.this.selectDay = day;

                                PriceDate data = new PriceDate();
                                data.day = day + "";
                                data.month = month + "";
                                data.year = year + "";

                                data.specification = datum.getSpecifications();

                                mOnChooseDayChangeListener.onChooseDayChange(data);
                                CalendarDialog.this.dismiss();
                            }
                        }
                    });

                    // Restores the selected style for the stored pick when the grid is rebuilt
                    // after paging or notifyDataSetChanged.
                    if (CalendarDialog.this.selectYear == year && CalendarDialog.this.selectMonth == month && CalendarDialog.this.selectDay == day) {
                        changeToSelect(v, day + "");
                    } else {
                        changeToNoSelect(v, day + "");
                    }
                    // Cleared first so a recycled cell shows no stale price when no specification
                    // matches the default id.
                    price.setText("");
                    // Shows the price of the first specification whose id equals the range's
                    // default id.
                    for (Specification specification : datum.getSpecifications()) {
                        if (specification.getSpecificationId().equals(datum.getDefaultSpecificationId())) {
                            price.setText("￥" + specification.getPrice());
                            break;
                        }
                    }
                } else {
                    changeToNone(v, day + "");
                }

            } else {//后补
                // Trailing cells number the next month from 1. Example: count 35 and nextDays 2
                // give 1 at position 33 and 2 at position 34.
                int num = Math.abs(count - position - nextDays) + 1;
                changeToNone(v, num + "");
            }
            return v;
        }
    }

    /**
     * Any view other than the back arrow is treated as the forward arrow, since only those two
     * buttons register this listener. Stepping past either end undoes the index change, sets the
     * disabled arrow image and returns without moving the month. Example: with months 3, two
     * forward clicks reach index 3 and a third is rejected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.last) {
            index--;
            if (index < min) {
                index = min;
                last.setImageResource(R.drawable.calendar_left1);
                return;
            }
            currentCalendar.add(Calendar.MONTH, -1);
            adapter.setCalendar(currentCalendar);
            adapter.notifyDataSetChanged();
            if (index == min)
                last.setImageResource(R.drawable.calendar_left1);
            else
                last.setImageResource(R.drawable.calendar_left);
            next.setImageResource(R.drawable.calendar_right);
        } else {
            index++;
            if (index > months) {
                index = months;
                next.setImageResource(R.drawable.calendar_right1);
                return;
            }
            currentCalendar.add(Calendar.MONTH, 1);
            adapter.setCalendar(currentCalendar);
            adapter.notifyDataSetChanged();
            if (index == months)
                next.setImageResource(R.drawable.calendar_right1);
            else
                next.setImageResource(R.drawable.calendar_right);
            last.setImageResource(R.drawable.calendar_left);
        }
        // Shows the month as year.month, with the 0-based MONTH shifted to 1 to 12.
        yearAndMonth.setText(currentCalendar.get(Calendar.YEAR) + "." + (currentCalendar.get(Calendar.MONTH) + 1));
    }

    /**
     * Unstyles the previous cell and styles the new one, passing null so the day text stays; a
     * null argument just clears the selection.
     */
    public void changeSelectView(View v) {
        if (select != null) {
            changeToNoSelect(select, null);
        }
        if (v != null) {
            changeToSelect(v, null);
        }
        select = v;
    }

    private void changeToSelect(View v, String day) {
        TextView tvDay = v.findViewById(R.id.day_of_month);
        TextView tvPrice = v.findViewById(R.id.price);
        v.setBackgroundColor(getContext().getResources().getColor(R.color.common_green));
        tvDay.setTextColor(getContext().getResources().getColor(R.color.common_white));
        tvPrice.setTextColor(getContext().getResources().getColor(R.color.common_white));
        if (day != null)
            tvDay.setText(day);
    }

    private void changeToNoSelect(View v, String day) {
        TextView tvDay = v.findViewById(R.id.day_of_month);
        TextView tvPrice = v.findViewById(R.id.price);
        tvDay.setTextColor(getContext().getResources().getColor(R.color.common_black));
        tvPrice.setTextColor(getContext().getResources().getColor(R.color.common_green));
        v.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        if (day != null)
            tvDay.setText(day);
    }

    /**
     * Style for filler days and days outside every range: grey day number, no price, transparent
     * background.
     */
    private void changeToNone(View v, String day) {
        TextView tvDay = v.findViewById(R.id.day_of_month);
        TextView tvPrice = v.findViewById(R.id.price);
        tvPrice.setText("");
        tvDay.setText(day);
        tvDay.setTextColor(getContext().getResources().getColor(R.color.color_999));
        tvPrice.setTextColor(getContext().getResources().getColor(R.color.common_green));
        v.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
    }

    private OnChooseDayChangeListener mOnChooseDayChangeListener;

    public void setOnChooseDayChangeListener(OnChooseDayChangeListener listener) {
        mOnChooseDayChangeListener = listener;
    }

    /**
     * Replaces the data, reopens on the first month and resizes the navigation window.
     */
    public void setCalendarInfo(CalendarInfo calendarInfo) {
        try {

            this.calendarInfo = calendarInfo;

            // Fallback used when there is no data; equal bounds give monthDiff 0 and so a single
            // month.
            String minStr = "2016-01-01", maxStr = "2016-01-01";
            if (calendarInfo.getData() != null && calendarInfo.getData().size()  > 0) {
                // Takes the first entry's start and the last entry's end, so the window spans
                // every range only when the list is in date order.
                minStr = calendarInfo.getData().get(0).getStartDate();
                maxStr = calendarInfo.getData().get(calendarInfo.getData().size() - 1).getEndDate();
            }

            // A fresh Calendar each time; the adapter receives this same object, so the arrows and
            // the adapter move together.
            currentCalendar = Calendar.getInstance();

            Calendar cMax = Calendar.getInstance();
            currentCalendar.setTime(sdf.parse(minStr));
            cMax.setTime(sdf.parse(maxStr));

            // month difference, counting the years in between
            int monthDiff = (cMax.get(Calendar.YEAR) - currentCalendar.get(Calendar.YEAR)) * 12
                    + cMax.get(Calendar.MONTH) - currentCalendar.get(Calendar.MONTH);
            // MONTH is 0-based, but only the difference is used. Example: from month index 10 of
            // year Y to month index 1 of Y+1 gives monthDiff = 12+1-10 = 3, so 4 months.
            months = (monthDiff == 0 ? 1 : Math.abs(monthDiff) + 1);
            adapter.setCalendar(currentCalendar);
            adapter.notifyDataSetChanged();

            yearAndMonth.setText(currentCalendar.get(Calendar.YEAR) + "." + (currentCalendar.get(Calendar.MONTH) + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan in list order; the first range whose inclusive start and end contain date wins.
     * Stripping dashes turns yyyy-MM-dd into a yyyyMMdd integer, and an entry whose dates fail to
     * parse is skipped after printing its trace.
     */
    private Datum getSpecification(int date) {

        if (calendarInfo.getData() == null)
            return null;
        for (int i = 0; i < calendarInfo.getData().size(); i++) {
            Datum datum = calendarInfo.getData().get(i);
            try {
                int start = Integer.parseInt(datum.getStartDate().replaceAll("-", ""));
                int end = Integer.parseInt(datum.getEndDate().replaceAll("-", ""));
                if (date >= start && date <= end) {
                    return datum;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public View getSelect() {
        return select;
    }
}
