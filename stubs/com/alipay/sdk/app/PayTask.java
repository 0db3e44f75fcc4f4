/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app; no registry serves the Alipay SDK). No
 * payment is made: pay answers "not paid" (resultStatus 6001, cancelled by the user) in Alipay's
 * result form. Only a test's own call to setResultStatus can make it answer otherwise, e.g. "9000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayTask {
    private static final String NOT_PAID = "6001";
    private static String resultStatus = NOT_PAID;
    private static final List<String> ORDERS = new ArrayList<String>();

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next payments answer with ("9000" paid; null: back to not paid). */
    public static synchronized void setResultStatus(String status) {
        resultStatus = status == null ? NOT_PAID : status;
    }

    /** The order strings handed to pay, in order. */
    public static synchronized List<String> getOrders() {
        return Collections.unmodifiableList(new ArrayList<String>(ORDERS));
    }

    /** Blocks like the real call would (run it off the main thread) and answers at once. */
    public String pay(String orderInfo) {
        String status;
        synchronized (PayTask.class) {
            ORDERS.add(orderInfo);
            status = resultStatus;
        }
        String memo = "9000".equals(status) ? "" : "用户中途取消";
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
