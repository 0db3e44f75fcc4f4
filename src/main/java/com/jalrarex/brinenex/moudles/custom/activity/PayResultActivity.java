/*
 * Shows the payment-success screen, whose two buttons both close it; the order button first opens
 * the order view.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.view.CommonNavigationBar;
import com.jalrarex.brinenex.moudles.custom.view.HomeRecommendAdapter;

/**
 * 定制订单支付成功: 可查看订单或返回.
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    public static void enter(Context context) {
        context.startActivity(new Intent(context, PayResultActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pay_result_layout;
    }

    /**
     * Left empty because both buttons are looked up and wired in initActivity.
     */
    @Override
    protected void getViews() {
    }

    @Override
    protected void initActivity() {
        ((CommonNavigationBar) findViewById(R.id.navigation_bar)).setTitle("支付结果");
        findViewById(R.id.view_order_text).setOnClickListener(this);
        findViewById(R.id.finish_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_order_text) {
            HomeRecommendAdapter.realViewZnmOrder(this, true);
        }
        // Runs for either button, so any tap closes this screen; by then the order button has
        // already started the order view.
        finish();
    }
}
