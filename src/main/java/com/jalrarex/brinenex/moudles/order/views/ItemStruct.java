/*
 * Builds one vertical section of the order form from a Datum: a title row, then one view per item
 * that the factory recognises. After that it wires observers between the views and asks each view
 * to display its value. init must run in its fixed order. The line layout has to exist before
 * views are added, and every item view must exist before registObservers matches dependencies by
 * name across the whole list.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.model.orderWriteInfo.Datum;
import com.jalrarex.brinenex.model.orderWriteInfo.Depends;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemStruct {

    private Datum datum;

    private LinearLayout line;

    private TitleItem titleItem;

    /**
     * Holds only the non-null views from the factory, in the Datum's item order.
     */
    private List<BaseOrderItemView> orderItemViews = new ArrayList<BaseOrderItemView>();

    private String name;

    private String subtitle;

    public Datum getDatum() {
        return datum;
    }

    public TitleItem getTitleItem() {
        return titleItem;
    }

    public void setTitleItem(TitleItem titleItem) {
        this.titleItem = titleItem;
    }

    public List<BaseOrderItemView> getItems() {
        return orderItemViews;
    }

    public void setItems(List<BaseOrderItemView> baseOrderItemViews) {
        this.orderItemViews = baseOrderItemViews;
    }

    public View getLine() {
        return line;
    }

    public void setLine(LinearLayout line) {
        this.line = line;
    }

    public void init(Context context, Datum datum) {
        this.datum = datum;
        initLine(context);
        initTitle(context);
        for (Item item : datum.getItems()) {
            initItem(context, item);
        }
        registObservers();
        showValues();
    }

    private void initLine(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setLine(linearLayout);
    }

    private void initTitle(Context context) {
        titleItem = new TitleItem(context);
        titleItem.setTitle(datum.getTitle());
        titleItem.setValue(datum.getSubtitle());
        line.addView(titleItem);
        setTitleItem(titleItem);
    }

    public void showTitleValue() {
        titleItem.setTitle(datum.getTitle());
        titleItem.setValue(datum.getSubtitle());
    }

    private void initItem(Context context, Item item) {
        BaseOrderItemView baseOrderItemView = ItemFactory.getItemView(context, item);
        if (baseOrderItemView != null) {
            baseOrderItemView.setItem(item);
            orderItemViews.add(baseOrderItemView);
            line.addView(baseOrderItemView);
        }
    }

    /**
     * A view whose item has depends gets connected to every view whose item name equals the
     * depends name. That named view receives an observer built for the option parsed from the
     * depends value. A non-numeric value throws NumberFormatException, which is caught and logged,
     * so only that link is skipped.
     */
    public void registObservers() {
        for (BaseOrderItemView itemView : orderItemViews) {
            if (itemView.getItem().getDepends() != null) {
                Depends itemValue = itemView.getItem().getDepends();
                for (BaseOrderItemView itemView2 : orderItemViews) {
                    if (itemValue.getName().equals(itemView2.getItem().getName())) {
                        try {
                            itemView2.registObserverToOption(itemView.getObserver(Integer.parseInt(itemValue.getValue())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (itemView.getItem().getUpdate() != null) {
                Depends itemUpdateValue = itemView.getItem().getUpdate();
                for (BaseOrderItemView itemView2 : orderItemViews) {
                    if (itemUpdateValue.getName().equals(itemView2.getItem().getName())) {
                        try {
                            itemView2.registObserverToOption(itemView.getObserver(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Independently of depends and update, every calendar view receives an option-0
            // observer from each "num" view, so a calendar's published value reaches all quantity
            // fields.
            if (itemView.getItem().getType().equals("calendar")) {
                for (BaseOrderItemView itemView2 : orderItemViews) {
                    if (itemView2.getItem().getType().equals("num")) {
                        itemView.registObserverToOption(itemView2.getObserver(0));
                    }
                }
            }
        }
    }

    public void showValues() {
        for (BaseOrderItemView itemView : orderItemViews) {
            itemView.showValue();
        }
    }

    /**
     * Subtitle clicks are reported through the title row's own observer list.
     */
    public void registSubtitleClickObserver(BaseOrderItemView.OptionObserver observer) {
        titleItem.registObserverToOption(observer);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
