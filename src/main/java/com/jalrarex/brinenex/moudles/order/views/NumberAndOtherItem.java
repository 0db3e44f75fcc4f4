/*
 * A quantity stepper that also shows a subtitle, a price and a unit. Its price and limits can be
 * replaced by calendar selections. setItem keeps the item's original price so that a null
 * notification can restore it. Observers from getObserver look for the specification whose id
 * equals the item name and copy its min, max and price into the item. They then redisplay the
 * field and report the current quantity.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.calendarInfo.Specification;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;

import org.apache.commons.lang3.StringUtils;

public class NumberAndOtherItem extends NumberItem {

    protected LinearLayout price_and_unit;

    protected TextView mSubTitle;

    protected TextView mCanReturn;

    protected TextView mPrice;

    protected TextView mUnit;
    
    /**
     * Price as given at setItem time, used to undo a calendar override.
     */
    private Double price;

    public NumberAndOtherItem(Context context) {
        super(context);
    }

    public NumberAndOtherItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberAndOtherItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();
        mSubTitle = (TextView) getViewById(R.id.sub_title);
        mCanReturn = (TextView) getViewById(R.id.can_return);
        mPrice = (TextView) getViewById(R.id.price);
        mUnit = (TextView) getViewById(R.id.unit);
        price_and_unit = (LinearLayout) getViewById(R.id.price_and_unit);
    }

    @Override
    public void setItem(Item item) {
        super.setItem(item);
        price = item.getPrice();
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setVisibility(View.VISIBLE);
        mSubTitle.setText(subTitle);
    }

    /**
     * setPrice and setUnit only ever reveal the shared price_and_unit container; nothing here
     * hides it again.
     */
    public void setPrice(String price) {
        price_and_unit.setVisibility(View.VISIBLE);
        mPrice.setText(price);
    }

    public void setUnit(String unit) {
        price_and_unit.setVisibility(View.VISIBLE);
        mUnit.setText(unit);
    }

    public void setCanReturn() {

    }

    @Override
    public OptionObserver getObserver(int option) {
        return new BaseOptionObserver(option) {
            @Override
            public void onValueChange(Object result) {
                if (result instanceof CalendarDialog.PriceDate) {
                    for (Specification spec : ((CalendarDialog.PriceDate) result).specification) {
                        // Only the first matching specification is applied; with no match the item
                        // is left unchanged.
                        if (spec.getSpecificationId().equals(item.getName())) {
                            item.setMinValue(spec.getMinNum());
                            item.setMaxValue(spec.getMaxNum());
                            try {
                                // An unparseable price keeps the previous price, while the new min
                                // and max still apply and the view is refreshed.
                                item.setPrice(Double.parseDouble(spec.getPrice()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showValue();
                            onNumberChange(num);
                            return;
                        }
                    }
                } else if (result == null) {
                    item.setPrice(price);
                    showValue();
                    onNumberChange(num);
                }
            }
        };
    }

    @Override
    public void showValue() {
        super.showValue();
        // Each part is written only when present; an absent subtitle, price or unit keeps whatever
        // text it showed before.
        if (!StringUtils.isEmpty(item.getSubtitle())) {
            setSubTitle(item.getSubtitle());
        }
        if (item.getPrice() != null) {
            // Uses Double's string form, so 12.5 shows "¥12.5" and 12 shows "¥12.0".
            setPrice("¥" + item.getPrice());
        }
        if (!StringUtils.isEmpty(item.getUnit())) {
            setUnit(item.getUnit());
        }
        setCanReturn();
    }

    @Override
    public Object getValue() {
        return super.getValue();
    }
}
