/*
 * Title row whose value view acts as a button: clicking it sends 0 to every observer registered on
 * this item. Observers built by TextItem.getObserver then show only the rows whose depends value
 * parses to 0.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalrarex.brinenex.R;

public class TitleItem extends TextItem implements View.OnClickListener {


    public TitleItem(Context context) {
        super(context);
    }

    public TitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setContentView(R.layout.order_item_title);
        initView();
        // The listener is attached after initView because mValueView is null until initView looks
        // it up.
        mValueView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        for (OptionObserver observer : observers) {
            // The 0 is boxed to an Integer for observers typed on Integer, such as the one
            // TextItem returns.
            observer.onValueChange(0);
        }
    }
}
