/*
 * A TextItem restyled for coupons, with a green bold value and a smaller subtitle, whose value is
 * the item's price as a double.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalrarex.brinenex.R;

public class CouponItem extends TextItem {

    public CouponItem(Context context) {
        super(context);
    }

    public CouponItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        mValueView.setTextColor(getResources().getColor(R.color.common_green));
        mValueView.getPaint().setFakeBoldText(true);
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    @Override
    public void showValue() {
        // Adds nothing to the inherited display.
        super.showValue();
    }

    @Override
    public Object getValue() {
        // A missing price yields 0.0 rather than null.
        return item.getPrice() != null ? item.getPrice().doubleValue() : 0d;
    }
}
