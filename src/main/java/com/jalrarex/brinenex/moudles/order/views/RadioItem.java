/*
 * Renders a titled group of radio options from the item's option list, one inflated radio_option
 * row per label, with one row highlighted at a time. Each row has an ItemClickListener that holds
 * its index. A click records that index as the value, moves the green styling from the previous
 * row to the new one, and passes the index to every observer. showValue builds the rows and then
 * selects the item's default index.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

import java.util.ArrayList;
import java.util.List;

public class RadioItem extends BaseOrderItemView {

    protected List<ItemClickListener> listeners;
    private LinearLayout mOptions;
    private TextView mTitle;

    private TextView lastChooseValue;
    private ImageView lastChooseRadio;

    /**
     * Index of the chosen option, which getValue returns; it stays 0 until a row is chosen.
     */
    private int mOption = 0;

    public RadioItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioItem(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.order_item_radio);
        mTitle = (TextView) getViewById(R.id.title);
        mOptions = (LinearLayout) getViewById(R.id.options);
        observers = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    public void setOptions(List<String> options) {
        for (int i = 0; i < options.size(); i++) {
            View view = View.inflate(getContext(), R.layout.radio_option, null);
            TextView value = (TextView) view.findViewById(R.id.value);
            value.setText(options.get(i));
            ItemClickListener listener = new ItemClickListener(i);
            view.setOnClickListener(listener);
            listeners.add(listener);
            if (i == 0) {
                // The first row is clicked while it is built, before it is added, so once any
                // options exist one is selected and observers get 0.
                listener.onClick(view);
            }
            mOptions.addView(view);
        }
    }

    @Override
    public void showValue() {
        setTitle(item.getTitle());
        setOptions(item.getOptions());
        mTitle.setText(item.getTitle());
        try {
            // The default is parsed from its string form, so "2" selects the third row. Null or
            // non-numeric text falls back to mOption, which setOptions has just set to 0.
            setDefaultValue(Integer.parseInt("" + item.getDefaultValue()));
        } catch (Exception e) {
            e.printStackTrace();
            setDefaultValue(mOption);
        }
    }

    @Override
    public Object getValue() {
        return mOption;
    }

    public void setDefaultValue(int index) {
        // Out-of-range indexes are ignored. The child at the same index is passed because
        // listeners and child views are added in step.
        if (listeners.size() > index) {
            listeners.get(index).onClick(mOptions.getChildAt(index));
        }
    }

    private class ItemClickListener implements OnClickListener {

        private int index;

        public ItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            ImageView radio = (ImageView) v.findViewById(R.id.radio);
            TextView valueText = (TextView) v.findViewById(R.id.value);
            // The index is recorded before the early return, so clicking the already chosen row
            // changes no styling and notifies no observer.
            mOption = index;
            if (lastChooseRadio == radio) {
                return;
            }
            radio.setImageResource(R.drawable.center_green_cycle);
            valueText.setTextColor(getResources().getColor(R.color.common_green));
            if (lastChooseRadio != null) {
                lastChooseRadio.setImageResource(R.drawable.dack_gray_cycle);
            }
            if (lastChooseValue != null) {
                lastChooseValue.setTextColor(getResources().getColor(R.color.common_dark_gray));
            }
            lastChooseRadio = radio;
            lastChooseValue = valueText;
            // Observers receive the option index, not the label.
            for (OptionObserver observer : observers) {
                observer.onValueChange(index);
            }
        }

    }
}
