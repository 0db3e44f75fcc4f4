/*
 * Fills one month's grid of day cells for the tour-date calendar from a Calendar given by
 * ComboAdapter. initDate derives the leading blank cells and the cell count for that month. Each
 * day cell looks up the CalendarInfo range containing its date, shows the default specification's
 * price and becomes clickable. Days without a range are greyed and not clickable. The selected
 * cell is tracked by position and view so cancelSelect can clear its highlight when another day,
 * possibly in another month, is chosen; setCalendar must be called before the grid asks for its
 * count.
 */
package com.jalrarex.brinenex.moudles.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.calendarInfo.CalendarInfo;
import com.jalrarex.brinenex.model.calendarInfo.Datum;
import com.jalrarex.brinenex.model.calendarInfo.Specification;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseAdapter;

import java.util.Calendar;
import java.util.List;

/**
 * Cells run Sunday first: positions below day_of_week are blank, and any later position shows day
 * position - day_of_week + 1.
 */
public class ComboMonthAdapter extends BaseAdapter {

    /**
     * 声明日历对象
     */
    Calendar calendar;
    /**
     * 月中的天数
     */
    int days_of_month = 0;
    /**
     * 月中的第一天是星期几
     */
    int day_of_week;
    /**
     * 周中的天数-总计
     */
    int count = 0;

    /**本月对应的年和月*/
    private int year;
    private int month;

    /**
     * Today's date with a 1-based month, set by ComboAdapter and compared with each cell to label
     * today.
     */
    private int nowY, nowM, nowD;

    /**
     * Cell height, one seventh of the screen width less 32dp, matching the row height ComboAdapter
     * reserves for the grid.
     */
    int height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(32)) / 7;

    private CalendarInfo calendarInfo;

    public ComboMonthAdapter(List mData, Context ctx) {
        super(mData, ctx);
    }

    public void setCallBack(ClickCallBack callBack) {
        this.callBack = callBack;
    }

    private ClickCallBack callBack;

    public interface ClickCallBack {
        void click(String tour_date, Datum datum);
    }

    /**
     * 计算出该月天的总数
     */
    void initDate() {
        calendar.set(Calendar.DATE, 1);
        year = calendar.get(Calendar.YEAR);  //Pulling the year out
        month = calendar.get(Calendar.MONTH) + 1; //Calendar's months are 0-11
        days_of_month = calendar.getActualMaximum(Calendar.DATE);//该月总天数
        day_of_week = calendar.get(Calendar.DAY_OF_WEEK);//该月第一天为星期几
        //星期天为第一天，调整为0
        day_of_week -= 1;
        // DAY_OF_WEEK runs 1 to 7, so this is 0 to 6; a month starting on Wednesday (4) gets 3
        // blank cells, and a 30-day month then needs 33 cells.
        if (day_of_week < 0) {
            day_of_week = 0;
        }
        count = days_of_month + day_of_week;//本月所占格子总数
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCalendar(Calendar cal) {
        this.calendar = cal;
        initDate();
    }

    public void setNow(int y, int m, int d) {
        this.nowY = y;
        this.nowM = m;
        this.nowD = d;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.calendar_cube, null);
        }
        // The fixed height is applied again on every bind, recycled views included.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        TextView tv_day = getViewById(R.id.day_of_month, convertView);
        TextView price = getViewById(R.id.price, convertView);

        // A recycled cell is reset to the unselected look with no click handler before this day's
        // state is applied.
        convertView.setOnClickListener(null);
        View marker = getViewById(R.id.img, convertView);
        marker.setVisibility(View.GONE);
        tv_day.setTextColor(mCtx.getResources().getColor(R.color.common_black));
        price.setTextColor(mCtx.getResources().getColor(R.color.common_green));
        price.setText("");
        if (position < day_of_week) {
            tv_day.setText("");
            price.setText("");
        } else if (position >= day_of_week && position < count) {
            int day = position - day_of_week + 1;
            tv_day.setText("" + day);

            // tour_date is yyyy-MM-dd. compactDate is the same date as a yyyyMMdd int, such as
            // 20170205, compared numerically against ranges stripped of dashes.
            final String tour_date = year + "-" + ((month >= 10) ? (month + "") : ("0" + month)) + "-" + ((day >= 10) ? (day + "") : ("0" + day));
            // yyyyMMdd
            String compactDate = year + "" + ((month >= 10) ? (month + "") : ("0" + month)) + "" + ((day >= 10) ? (day + "") : ("0" + day));

            // Finds the first range containing this date; null means no offer covers the day.
            final Datum datum = getSpecification(Integer.parseInt(compactDate));

            if (datum != null && datum.getSpecifications() != null) {
                for (Specification s : datum.getSpecifications()) {
                    // Only the default specification's price is shown. No match leaves the price
                    // blank.
                    if (s.getSpecificationId().equals(datum.getDefaultSpecificationId())) {
                        price.setText("¥" + s.getPrice());
                    }
                }
                final BaseSimpleDraweeView img = getViewById(R.id.img, convertView);
                final View selected = convertView;
                // The click calls back first, which through ComboAdapter clears every month's
                // selection including this adapter's, and only then highlights and records this
                // cell; in the other order the new highlight would be wiped.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.click(tour_date, datum);
                        }
                        img.setVisibility(View.VISIBLE);
                        tv_day.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                        price.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                        selectOne = selected;
                        selectPosition = position;
                    }
                });

                // When this cell is the stored selection, rebinding repaints the highlight and
                // fires the callback again with the same date.
                if (selectPosition == position) {
                    if (callBack != null) {
                        callBack.click(tour_date, datum);
                    }
                    img.setVisibility(View.VISIBLE);
                    tv_day.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                    price.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                    selectOne = convertView;
                }

            } else {
                // Days outside every range are greyed and keep no click handler.
                tv_day.setTextColor(mCtx.getResources().getColor(R.color.black_20));
                price.setText("");
                if (selectPosition == position) {
                    if (callBack != null) {
                        callBack.click(tour_date, datum);
                    }
                }
            }
            // nowM and month are both 1-based, so today's cell shows 今天 instead of its number.
            if (nowY == year && (nowM == month) && (nowD == day)) {
                tv_day.setText("今天");
            }
        }

        return convertView;
    }

    /**
     * Starts at -1. cancelSelect sets it to -1 so that no position matches.
     */
    private int selectPosition = -1;
    /**
     * View of the highlighted cell; cancelSelect hides its marker and restores its default
     * colours.
     */
    private View selectOne;

    public void cancelSelect() {
        selectPosition = -1;
        // Only the stored view is reset; other cells get their default look on their next bind.
        if (selectOne != null) {
            final TextView tv_day = getViewById(R.id.day_of_month, selectOne);
            final TextView price = getViewById(R.id.price, selectOne);
            final BaseSimpleDraweeView img = getViewById(R.id.img, selectOne);
            img.setVisibility(View.GONE);
            tv_day.setTextColor(mCtx.getResources().getColor(R.color.common_black));
            price.setTextColor(mCtx.getResources().getColor(R.color.common_green));
        }
    }

    public void setCalendarInfo(CalendarInfo calendarInfo) {
        this.calendarInfo = calendarInfo;
    }

    /**
     * Dates are compared as yyyyMMdd integers after removing dashes, so numeric order matches date
     * order; ranges are inclusive at both ends and the first match in list order wins.
     */
    private Datum getSpecification(int compactDate) {
        if (calendarInfo.getData() == null)
            return null;
        for (int i = 0; i < calendarInfo.getData().size(); i++) {
            Datum datum = calendarInfo.getData().get(i);
            try {
                int start = Integer.parseInt(datum.getStartDate().replaceAll("-", ""));
                int end = Integer.parseInt(datum.getEndDate().replaceAll("-", ""));
                if (compactDate >= start && compactDate <= end) {
                    return datum;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
