/*
 * Base for one field of an order form. Subclasses inflate their layout through setContentView,
 * find children with getViewById, and hold the field's Item, title and value. getValue returns the
 * stored value and shows a toast naming the item's title when that value is null or an empty
 * string. Observers registered for an option live in a list that setContentView creates.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.model.orderWriteInfo.Item;
import com.jalrarex.brinenex.util.Toast;

import java.util.ArrayList;
import java.util.List;

public class BaseOrderItemView extends LinearLayout {
    protected View view;
    protected String mTitle;
    protected Object mValue;
    protected List<OptionObserver> observers;
    protected Item item;


    public BaseOrderItemView(Context context) {
        super(context);
        init();
    }

    public BaseOrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseOrderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {

    }

    protected void setContentView(int viewId) {
        this.removeAllViews();
        // A new list on each call drops earlier observers. registObserverToOption and
        // removeObserver need setContentView to have run first.
        observers = new ArrayList<OptionObserver>();
        view = View.inflate(getContext(), viewId, null);
        this.addView(view);
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setValue(Object obj) {
        this.mValue = obj;
    }

    public Object getValue() {
        // This path needs setItem to have been called, since the toast reads the item's title. The
        // value is returned even when it is empty.
        if (this.mValue == null || "".equals(this.mValue)) {
            Toast.show("请设置" + getItem().getTitle());
        }
        return this.mValue;
    }

    public void showValue() {

    }

    public <T extends View> T getViewById(int viewId) {
        return (T) view.findViewById(viewId);
    }

    public void registObserverToOption(OptionObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(OptionObserver observer) {
        observers.remove(observer);
    }

    public OptionObserver getObserver(int option) {
        // Creates the nested BaseOptionObserver holding the given option, without registering it.
        return new BaseOptionObserver(option);
    }

    public interface OptionObserver<T> {
        int getOption();

        void onValueChange(T value);
    }

    public class BaseOptionObserver<T> implements OptionObserver<T> {
        protected int option;

        public BaseOptionObserver(int option) {
            this.option = option;
        }

        @Override
        public int getOption() {
            return option;
        }

        @Override
        public void onValueChange(T value) {

        }
    }
}
