/*
 * Shows a text row whose value is picked from the item's options in a slide-up menu; an item named
 * "sale" opens no menu. A pick or a default sets the displayed label, stores the matching value in
 * mValue and passes the option index to observers. getObserver gives other rows an observer that
 * shows this row only while the watched option equals the one it was made for.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.util.Logger;

public class SelectItem extends TextItem implements View.OnClickListener {

    SlideUpMenuDialog dialog;

    public SelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectItem(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        mValueView.setOnClickListener(this);
    }

    @Override
    public OptionObserver getObserver(int option) {
        return new BaseOptionObserver<Integer>(option) {
            @Override
            public void onValueChange(Integer newOption) {
                // newOption is unboxed for the comparison, so equal indexes always match; a null
                // newOption would throw here.
                if (newOption == option) {
                    Logger.w("onValueChange>", "option" + option);
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        if(!item.getName().equals("sale")) {
            // The menu is built once from the options present at the first tap and reused on later
            // taps.
            if (dialog == null) {
                dialog = new SlideUpMenuDialog(getContext());
                dialog.setOnItemClickListener(new SlideUpMenuDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        Logger.w("OnItemClick>", "index:" + position);
                        setValue(item.getOptions().get(position));
                        onObserver(position);
                    }
                });
                // The instance setData returns replaces dialog and is the one shown.
                dialog = dialog.setData(item.getOptions());
            }
            dialog.show();
        }
    }

    private void onObserver(int i) {
        // mValue comes from values[i] when that entry exists, otherwise from the option label.
        // Options [A,B] with values [a] give "B" for i=1.
        if (item.getValues() != null && item.getValues().size() > i) {
            mValue = item.getValues().get(i);
        } else {
            mValue = item.getOptions().get(i);
        }
        if (observers != null) {
            for (OptionObserver observer : observers) {
                // Observers get the option's index, which rows that depend on it compare with
                // their depends value.
                observer.onValueChange(i);
            }
        }
    }

    @Override
    public Object getValue() {
        return mValue;
    }

    @Override
    public void showValue() {
        super .showValue();
        try {
            // A default that is null or not a number selects option 0.
            setDefaultValue(Integer.parseInt("" + item.getDefaultValue()));
        } catch (Exception e) {
            setDefaultValue(0);
        }
    }

    public void setDefaultValue(int index) {
        // Null options, or an index past the last option, change nothing and notify no observer.
        if (item.getOptions() != null && item.getOptions().size() > index) {
            setValue(item.getOptions().get(index));
            onObserver(index);
        }
    }
}
