/*
 * Opens OrderDetailActivity with orders in different states, using the open and order helpers of
 * OrderDetailActivityTest, and checks the notice text and which actions stay visible. TestBackend
 * supplies the server's answers to fetch, cancel and pay requests. A user is signed in before each
 * test. After each test the user and the static payment result of WXPayEntryActivity are reset,
 * since both outlive a single test.
 */
package com.jalrarex.brinenex.moudles.order;

import static com.jalrarex.brinenex.moudles.order.OrderDetailActivityTest.open;
import static com.jalrarex.brinenex.moudles.order.OrderDetailActivityTest.order;
import static com.jalrarex.brinenex.moudles.order.OrderWriteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.order.views.OrderSuccessDialog;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivityTest;
import com.jalrarex.brinenex.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What an order shows and offers in each state: unpaid, expired, cancelled, paid. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatesTest {

    @Before
    public void signIn() {
        ProductDetailAcrivityTest.signIn();
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
        // Restoring "fail" keeps a success set by the payment test from carrying over into later
        // tests.
        WXPayEntryActivity.nextPayResult = "fail";
    }

    @Test
    public void unpaidOrderExpiresAfterHalfAnHour() {
        // from the order list the order is fetched again
        TestBackend.server().put("/v2/orders/55", "{\"status\":\"ok\",\"order\":" + order(0, 31) + "}");
        OrderDetailActivity activity = open(order(0, 31), false);
        // The refetch runs in the background, so the test waits for the expired notice; once
        // expired, the order offers neither pay nor cancel.
        assertTrue(TestBackend.waitFor(() -> "订单已过期".equals(text(activity, R.id.order_notify_txt))));
        assertEquals(View.GONE, activity.findViewById(R.id.pay_item).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void cancelAfterConfirming() {
        TestBackend.server().put("/v2/orders/cancel?id=55", "{\"status\":\"ok\",\"order\":" + order(1, 5) + "}");
        // Cancelling first opens a confirmation dialog. Only its positive button sends the cancel
        // request, whose reply carries the cancelled order.
        OrderDetailActivity activity = open(order(0, 5), true);
        activity.findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.waitFor(() -> "订单已取消".equals(text(activity, R.id.order_notify_txt))));
        // A cancelled order also hides the whole bottom bar.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_preview).getVisibility());
    }

    @Test
    public void paidByWeChatOnlyWhenStandInIsToldSoAndPaidOrderLeadsToMyOrders() {
        TestBackend.server().put("/v2/orders/pay?id=55&live=1&wx=1", "{\"status\":\"ok\",\"charge\":\"ch_wx\"}");
        OrderDetailActivity activity = open(order(0, 5), true);
        // Choosing WX before submitting makes the pay request carry wx=1 and start
        // WXPayEntryActivity.
        activity.findViewById(R.id.wx_checked).performClick();
        activity.findViewById(R.id.submit).performClick();
        Intent pay = OrderWriteActivityTest.started(activity, WXPayEntryActivity.class);
        // This is set before the payment screen is built so that it reports success. Its result
        // code and data are then handed back to the detail screen as an activity result.
        WXPayEntryActivity.nextPayResult = "success";
        WXPayEntryActivity payment = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        shadowOf(activity).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("预订成功！", text(activity, R.id.order_notify_txt));
        assertEquals(View.GONE, activity.findViewById(R.id.pay_item).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof OrderSuccessDialog);

        // A paid order shows the same notice without a cancel action, and the home item starts
        // MyOrdersActivity and finishes the detail screen.
        OrderDetailActivity paid = open(order(3, 60), true);
        assertEquals("预订成功！", text(paid, R.id.order_notify_txt));
        assertEquals(View.GONE, paid.findViewById(R.id.cancel).getVisibility());
        paid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MyOrdersActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paid.isFinishing());
    }
}
