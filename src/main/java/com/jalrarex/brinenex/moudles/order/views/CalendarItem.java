/*
 * A form item that holds a date chosen from a CalendarDialog, writes it as yyyy-MM-dd and relays
 * the full PriceDate to its observers. The observer it hands out through getObserver clears the
 * current date whenever a different value arrives from another option, passes null on to this
 * item's own observers and flags the calendar data for reloading the next time showDialog runs.
 * getValue refuses to return the placeholder, showing a toast and returning null instead.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalrarex.brinenex.model.calendarInfo.CalendarInfo;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.Toast;

import java.util.Iterator;

public class CalendarItem extends DatePickerItem {

    private CalendarInfo calendarInfo;
    private CalendarDialog dialog;
    /**
     * Last value seen by the observer from getObserver; a repeat of it is ignored while
     * calendarInfo is set.
     */
    private String sale = "";
    /**
     * Set by the observer and read by showDialog to decide whether the dialog must be given
     * calendarInfo again.
     */
    private boolean isChanged = false;

    public CalendarItem(Context context) {
        super(context);
    }

    public CalendarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        mValue = "请选择日期";
        mValueView.setHint("请选择日期");

        // The dialog and its listener are created once and reused, so its selection state carries
        // across showings.
        if (dialog == null) {
            dialog = new CalendarDialog(getContext());
            dialog.setOnChooseDayChangeListener(new CalendarDialog.OnChooseDayChangeListener() {
                @Override
                public void onChooseDayChange(CalendarDialog.PriceDate price) {
                    Logger.w("onChooseDayChange >", price.year + "." + price.month + "." + price.day + "  价格：" + price.price);

                    // Pads single-digit parts: month 3 and day 12 give year-03-12.
                    setValue(price.year + "-"
                            + (Integer.parseInt(price.month) < 10 ? "0" + price.month : price.month)
                            + "-"
                            + (Integer.parseInt(price.day) < 10 ? "0" + price.day : price.day)
                    );

                    Iterator<OptionObserver> observers = CalendarItem.this.observers.iterator();
                    while (observers.hasNext()) {
                        observers.next().onValueChange(price);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public OptionObserver getObserver(final int option) {

        return new BaseOptionObserver(option) {
            @Override
            public void onValueChange(Object value) {

                // An unchanged value with data present leaves the chosen date alone and clears the
                // reload flag.
                if (sale.equals(value.toString()) && calendarInfo != null) {
                    isChanged = false;
                    return;
                }

                sale = value.toString();
                Logger.w("onValueChange >", value.toString());
                isChanged = true;
                // Resets to the placeholder and sends null downstream so dependent items clear as
                // well.
                CalendarItem.this.setValue("");
                mValue = "请选择日期";
                Iterator<OptionObserver> observers = CalendarItem.this.observers.iterator();
                while (observers.hasNext()) {
                    observers.next().onValueChange(null);
                }

                // Restyles the dialog's currently selected cell as selected; the stored selection
                // stays the same view.
                dialog.changeSelectView(dialog.getSelect());
            }
        };
    }

    @Override
    public Object getValue() {
        // The placeholder counts as no value.
        if ("请选择日期".equals(mValue)) {
            Toast.show("请选择日期");
            return null;
        }
        return super.getValue();
    }

    private void showDialog() {

        if (isChanged) {
            dialog.setCalendarInfo(calendarInfo);
        }

        dialog.show();
    }

}
