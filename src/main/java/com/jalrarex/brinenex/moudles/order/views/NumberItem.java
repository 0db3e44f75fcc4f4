/*
 * A plus/minus quantity stepper on its own layout that keeps num between mMinNum and mMaxNum. It
 * switches the button images to show which direction is still open. showValue loads the title,
 * limits and default from the item. Each user step writes the value through setValue and notifies
 * every observer. A maximum of 0 is treated as 999.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;

public class NumberItem extends TextItem implements View.OnClickListener {

    protected ImageView sub;

    protected ImageView add;

    /**
     * Limits default to 1..99 until showValue or the setters replace them.
     */
    protected int mMaxNum = 99;

    protected int mMinNum = 1;

    protected int num = 1;

    public NumberItem(Context context) {
        super(context);
    }

    public NumberItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        // The parent layout is replaced before initView so that the button ids exist when they are
        // looked up.
        setContentView(R.layout.order_item_num);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        sub = (ImageView) getViewById(R.id.button_sub);
        add = (ImageView) getViewById(R.id.button_add);
        getViewById(R.id.button_sub_key).setOnClickListener(this);
        getViewById(R.id.button_add_key).setOnClickListener(this);
    }

    public void setMinNum(int num) {
        mMinNum = num;
        // Writes the minimum into the field without changing num.
        mValueView.setText(mMinNum + "");
    }

    public void setMaxNum(int num) {
        mMaxNum = num;
        if (num == 0) {
            mMaxNum = 999;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_key:
                // With max 3 and num 3, num goes to 4, is reset to 3 and returns without setValue
                // or notification; from num 2 it becomes 3, is applied, and the add image turns
                // normal.
                num++;
                if (num > mMaxNum) {
                    num = mMaxNum;
                    add.setImageResource(R.drawable.helpme_add_normal);
                    return;
                }
                setNum();
                if (num >= mMaxNum) {
                    num = mMaxNum;
                    add.setImageResource(R.drawable.helpme_add_normal);
                } else {
                    sub.setImageResource(R.drawable.helpme_sub_press);
                    add.setImageResource(R.drawable.helpme_add_press);
                }
                break;
            case R.id.button_sub_key:
                // Mirrors the add branch: a step below the minimum is undone silently, and
                // reaching the minimum dims the minus image.
                num--;
                if (num < mMinNum) {
                    sub.setImageResource(R.drawable.helpme_sub_normal);
                    num = mMinNum;
                    return;
                }
                setNum();
                if (num <= mMinNum) {
                    sub.setImageResource(R.drawable.helpme_sub_normal);
                    num = mMinNum;
                } else {
                    sub.setImageResource(R.drawable.helpme_sub_press);
                    add.setImageResource(R.drawable.helpme_add_press);
                }
                break;
        }
    }

    /**
     * Applies the current num to the field and then reports it to observers.
     */
    protected void setNum() {
        setValue(num);
        onNumberChange(num);
    }

    public void onNumberChange(int num) {
        for (OptionObserver observer : observers) {
            observer.onValueChange(num);
        }
    }

    /**
     * Sets the value without clamping it or notifying observers; only the button images are
     * updated at the limits.
     */
    public void setNum(int num) {
        this.num = num;
        setValue(num);
        if (num <= mMinNum) {
            sub.setImageResource(R.drawable.helpme_sub_normal);
        }
        if (num >= mMaxNum) {
            add.setImageResource(R.drawable.helpme_add_normal);
        }
    }

    public int getNum() {
        return num;
    }

    @Override
    public void showValue() {
        setTitle(item.getTitle());
        try {
            // Missing values default to max 99, default 1 and min 1; with max 0 and default 5,
            // maxInt becomes 999 and num 5.
            int maxInt = Integer.parseInt(item.getMaxValue() != null ? item.getMaxValue() + "" : "99");
            if (maxInt == 0) {
                maxInt = 999;
            }
            int numInt = Integer.parseInt(item.getDefaultValue() != null ? item.getDefaultValue() + "" : "1");
            int minInt = Integer.parseInt(item.getMinValue() != null ? item.getMinValue() + "" : "1");
            // A default above the maximum is clamped: default 120 with max 100 gives num 100.
            if (numInt > maxInt) {
                numInt = maxInt;
                sub.setImageResource(R.drawable.helpme_sub_press);
            }
            num = numInt;
            // setMinNum writes the minimum into the field first, so setValue must follow it to
            // show the real quantity.
            setMinNum(minInt);
            setValue(numInt);
            setMaxNum(maxInt);
            onNumberChange(num);
        } catch (Exception e) {
            e.printStackTrace();
            setValue("1");
        }
    }
}
