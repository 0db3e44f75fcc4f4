package com.jalrarex.brinenex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment screen that the app addresses as ".wxapi.WXPayEntryActivity" with a
 * charge under "com.pingplusplus.android.PaymentActivity.CHARGE" (the payment SDK behind it is
 * not available). No payment is made: it answers at once with RESULT_OK and "pay_result" "fail"
 * (success, fail, cancel, invalid are the answers its callers read). Only a test may set the next
 * answer through {@link #nextPayResult}.
 */
public class WXPayEntryActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    /** The answer to give for the next charge; reset to "fail" after each one. */
    public static String nextPayResult = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().hasExtra(EXTRA_CHARGE) ? nextPayResult : "invalid";
        nextPayResult = "fail";
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "success".equals(result) ? "" : "no payment made");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
