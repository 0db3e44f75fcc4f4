/*
 * Stacks two DatePickerItem rows to pick a start and an end date, with the end kept at least limit
 * - 1 days after the start. setItem seeds the start with today and the end with today plus limit -
 * 1 days, then registers an observer on each child. Each observer checks the new choice and
 * restores the previous text on rejection. Otherwise it updates startDate or endDate and pushes
 * the pair to this item's own observers. The calendar field is shared by setItem and both
 * observers, and each sets its time before adding days.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.model.orderWriteInfo.Item;
import com.jalrarex.brinenex.util.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateDoubleItem extends BaseOrderItemView {


    private DatePickerItem startItem;
    private DatePickerItem endItem;
    private String endDate;
    private String startDate;
    private String defaultDate;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Minimum span in days, counting both ends: 1 lets the end equal the start, and 3 needs the
     * end at least two days after the start.
     */
    private int limit = 1;
    /**
     * The pattern is zero-padded, so removing the dashes gives integers that order like the dates;
     * the observers compare dates this way.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public DateDoubleItem(Context context) {
        super(context);
    }

    public DateDoubleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateDoubleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Does not call super.init(), so it creates the inherited observers list itself before
        // adding the children.
        observers = new ArrayList<>();
        setOrientation(LinearLayout.VERTICAL);
        startItem = new DatePickerItem(getContext());
        endItem = new DatePickerItem(getContext());
        addView(startItem);
        addView(endItem);
    }

    @Override
    public void setItem(Item item) {
        super.setItem(item);
        Item startData = new Item();
        startData.setTitle(getItem().getTitle1());
        startData.setName(item.getName());
        Date date = new Date(System.currentTimeMillis());
        // defaultDate is the date at setItem time and is the earliest start that the start
        // observer accepts.
        defaultDate = format.format(date);
        startData.setDefaultValue(defaultDate);
        Item endData = new Item();
        endData.setTitle(getItem().getTitle2());
        endData.setName(item.getName());
        startDate = defaultDate;
        endDate = startDate;
        calendar.setTime(date);
        if (item.getLimit() != null) {
            limit = item.getLimit();
            // Example: limit 3 adds two days, so the end defaults to today plus two days; without
            // a limit both dates default to today.
            calendar.add(Calendar.DAY_OF_MONTH, limit - 1);
            String limitDate = format.format(calendar.getTime());
            endData.setDefaultValue(limitDate);
            endDate = limitDate;
        } else {
            endData.setDefaultValue(defaultDate);
        }

        startItem.setItem(startData);
        endItem.setItem(endData);

        registStart();
        registEnd();
    }

    private void registStart() {
        startItem.registObserverToOption(new BaseOptionObserver<String>(0) {
            @Override
            public void onValueChange(String value) {
                try {
                    // A value without digits makes parseInt throw before anything changes; the
                    // catch prints any exception and swallows it.
                    int newStartVale = Integer.parseInt(value.replaceAll("-", ""));
                    if (Integer.parseInt(defaultDate.replaceAll("-", "")) > newStartVale) {
                        Toast.show("不能选择更早的日期");
                        startItem.setValue(startDate);
                        return;
                    }
                    startDate = value;
                    Date date = format.parse(startDate);
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, limit - 1);
                    Date resultDate = calendar.getTime();
                    String minEndDateText = format.format(resultDate);
                    int minEndDate = Integer.parseInt(minEndDateText.replaceAll("-", ""));

                    // Pushes the end forward when the new start leaves it short, e.g. with limit 3
                    // and the start moved past the old end, the end becomes the start plus two
                    // days.
                    if (Integer.parseInt(endDate.replaceAll("-", "")) < minEndDate) {
                        endItem.setValue(minEndDateText);
                        endDate = minEndDateText;
                    }
                    onObserver();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void registEnd() {
        endItem.registObserverToOption(new BaseOptionObserver<String>(0) {
            @Override
            public void onValueChange(String value) {
                try {
                    int newEndDate = Integer.parseInt(value.replaceAll("-", ""));
                    Date date = format.parse(startDate);
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, limit - 1);
                    Date resultDate = calendar.getTime();
                    String minEndDateText = format.format(resultDate);
                    int minEndDate = Integer.parseInt(minEndDateText.replaceAll("-", ""));
                    // The minimum end is recomputed from startDate, and an earlier choice restores
                    // the shown end to the last accepted endDate.
                    if (minEndDate > newEndDate) {
                        Toast.show("不能选择更早的日期");
                        endItem.setValue(endDate);
                        return;
                    }
                    endDate = value;
                    onObserver();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void onObserver() {
        // A fresh list is built for each notification and shared by all observers in that call,
        // ordered start then end.
        List<String> values = new ArrayList<>();
        values.add(startDate);
        values.add(endDate);
        for (OptionObserver observer : observers) {
            observer.onValueChange(values);
        }
    }

    @Override
    public void showValue() {
        super.showValue();
        this.startItem.showValue();
        this.endItem.showValue();
        // Sends the initial pair so dependents see the defaults without waiting for a pick.
        onObserver();
    }

    @Override
    public Object getValue() {
        // Returns a new list on each call, so changing it leaves the stored dates alone.
        List<String> values = new ArrayList<>();
        values.add(startDate);
        values.add(endDate);
        return values;
    }
}
