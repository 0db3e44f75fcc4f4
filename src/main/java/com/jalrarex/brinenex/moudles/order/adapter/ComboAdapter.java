/*
 * Lists one calendar month per row for picking a tour date, spanning the months from the first
 * range's start to the last range's end in a CalendarInfo. Each row gets its own
 * ComboMonthAdapter, created lazily in getCount and reused by position, which lays out that
 * month's day grid; getView sets the row's year, month and grid height. setCalendarInfo fixes the
 * first month and the row count, so it has to run before rows appear. A click in any month clears
 * the selection in all month adapters before it is passed to the listener set with
 * setClickCallBack.
 */
package com.jalrarex.brinenex.moudles.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.calendarInfo.CalendarInfo;
import com.jalrarex.brinenex.model.calendarInfo.Datum;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The row count comes from count, not from the data list given to the constructor.
 */
public class ComboAdapter<T> extends BaseAdapter<T> {

    /**
     * Holds the first month parsed in setCalendarInfo; getView works on its own local Calendar
     * instead.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * First month shown, with month 0-based as in Calendar; both stay 0 until setCalendarInfo
     * parses a date.
     */
    private int year = 0;
    private int month = 0;

    private List<ComboMonthAdapter> adapters = new ArrayList<ComboMonthAdapter>();

    public ComboAdapter(List<T> mData, Context ctx) {
        super(mData, ctx);

        Date now = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        // Today's date with a 1-based month, handed to every month adapter so it can label today's
        // cell.
        nowY = c.get(Calendar.YEAR); //获取年份
        nowM = c.get(Calendar.MONTH) + 1; //获取月份
        nowD = c.get(Calendar.DATE);   //获取日
    }

    private int count = 0;

    public int getCount() {
        // Month adapters are created on demand up to count and never removed; getView indexes
        // adapters by position and depends on this growth having happened first.
        if (adapters.size() < count) {
            int missing = count - adapters.size();
            for (int i = 0; i < missing; i++) {
                ComboMonthAdapter adapter = new ComboMonthAdapter(new ArrayList(), this.mCtx);
                adapter.setCallBack(callBack);
                adapter.setNow(nowY, nowM, nowD);
                adapters.add(adapter);
            }
        }
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.month_item, null);
        }
        TextView yearAndMonth = getViewById(R.id.year_and_month, convertView);
        GridView gridView = getViewById(R.id.gridview, convertView);

        Calendar calendar = Calendar.getInstance();

        int y = year;
        int m = 0;
        // Wraps into later years as needed. For example, month=10 and position=3 gives y=year+1,
        // m=1.
        if (month + position < 12) {
            y = year;
            m = month + position;
        } else {
            y = year + (month + position) / 12;
            m = (month + position) % 12;

        }
        // The month is shown 1-based and padded to two digits, so m=0 appears as .01.
        yearAndMonth.setText("- " + y + "." + ((m + 1) >= 10 ? (m + 1) : ("0" + (m + 1))) + " -");
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH, m);
        calendar.set(Calendar.DATE, 1);

        ComboMonthAdapter mAdapter = adapters.get(position);
        mAdapter.setCalendar(calendar);

        // Grid rows: leading blanks (Sunday first, so DAY_OF_WEEK minus 1) plus days, divided by 7
        // and rounded up. A 31-day month starting on Friday gives 5+31=36 cells, 36/7=5 with a
        // remainder, so 6 rows.
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        int day_of_month = calendar.getActualMaximum(Calendar.DATE);
        day_of_week -= 1;
        int zhou = (day_of_week + day_of_month) / 7;
        int yushu = ((day_of_week + day_of_month) % 7) == 0 ? 0 : 1;
        zhou = zhou + yushu;

        // Each row is one seventh of the screen width less 32dp, the same cell height
        // ComboMonthAdapter uses, so the grid is tall enough for all its rows.
        int height = (ViewUtils.getScreenWidth() - ViewUtils
                .getPixels(32)) / 7;
        ViewGroup.LayoutParams mLayoutParams = gridView.getLayoutParams();
        mLayoutParams.height = height * zhou;
        gridView.setLayoutParams(mLayoutParams);

        if (this.calendarInfo != null) {
            mAdapter.setCalendarInfo(calendarInfo);
        }
        gridView.setAdapter(mAdapter);

        return convertView;
    }


    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private CalendarInfo calendarInfo;

    public void setCalendarInfo(CalendarInfo calendarInfo) {
        this.calendarInfo = calendarInfo;
        try {
            this.calendarInfo = calendarInfo;

            // Placeholder used when there is no data; start and end are then equal, which yields a
            // single month.
            String part1 = "2016-01-01";
            String part2 = "2016-01-01";
            if (calendarInfo.getData() != null && calendarInfo.getData().size() > 0) {
                part1 = calendarInfo.getData().get(0).getStartDate();
                part2 = calendarInfo.getData().get(calendarInfo.getData().size() - 1).getEndDate();
            }

            Calendar calendar2 = Calendar.getInstance();

            calendar.setTime(sdf.parse(part1));
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);

            calendar2.setTime(sdf.parse(part2));
            // Months from first start to last end, plus one to include both; November to the
            // following February gives 12+1-10=3, so 4 rows, and equal months give 1.
            int cha = (calendar2.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)) * 12
                    + calendar2.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);

            cha = cha == 0 ? 1 : (Math.abs(cha) + 1);
            count = cha;
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int nowY, nowM, nowD;
    private ComboMonthAdapter.ClickCallBack clickCallBack;

    private ComboMonthAdapter.ClickCallBack callBack = new ComboMonthAdapter.ClickCallBack() {
        @Override
        public void click(String tour_date, Datum datum) {
            // Clears every month's highlight first; ComboMonthAdapter marks the clicked cell after
            // calling this, so only one day stays selected across all months.
            for (ComboMonthAdapter c : adapters) {
                c.cancelSelect();
            }
            if (clickCallBack != null) {
                clickCallBack.click(tour_date, datum);
            }
        }
    };

    /**
     * Receives the chosen date and its Datum after all highlights have been cleared.
     */
    public void setClickCallBack(ComboMonthAdapter.ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }


}
