/*
 * Turns an Item's type string into the matching order-field view and binds the item to it with
 * setItem before returning it.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.view.View;

import com.jalrarex.brinenex.model.orderWriteInfo.Item;

public class ItemFactory {

    /**
     * A type with no matching case returns null, and callers must skip it; a null type string
     * throws NullPointerException from the string switch.
     */
    public static BaseOrderItemView getItemView(Context context, Item item) {
        BaseOrderItemView view = null;

        switch (item.getType()) {
            case "num":
                // Quantity items that carry a price get the priced variant, which keeps that price
                // so it can be restored later.
                if (item.getPrice() != null) {
                    view = new NumberAndOtherItem(context);
                } else {
                    view = new NumberItem(context);
                }
                break;
            case "city_and_district":
                view = new CityAndAreaPickerItem(context);
                break;
            case "date_picker":
                view = new DatePickerItem(context);
                break;
            case "txt":
                view = new EditItem(context);
                break;
            case "date_double":
                view = new DateDoubleItem(context);
                break;
            case "radio":
                view = new RadioItem(context);
                break;
            case "calendar":
                view = new CalendarItem(context);
                // Calendar and hidden views are created GONE but still bound and returned, so they
                // take part in observers and values without being shown.
                view.setVisibility(View.GONE);
                break;
            case "name_en":
                view = new EnNameItem(context);
                break;
            case "select":
                view = new SelectItem(context);
                break;
            case "product":
                view = new ProductItem(context);
                break;
            case "hidden":
                view = new EditItem(context);
                view.setVisibility(View.GONE);
                break;
            case "textarea":
                view = new TextAreaItem(context);
                break;
            case "coupon":
                view = new CouponItem(context);
                break;
            case "fund":
                view = new FundItem(context);
                break;
            case "quan":
                view = new QuanItem(context);
                break;
        }
        if (view != null) {
            view.setItem(item);
        }
        return view;
    }

}
