/*
 * Tests the order detail screen, and holds the order builder that the list test also uses. order()
 * makes order JSON with the fixed id 55, one product p1 and one row of text. open() parses it with
 * OrderWriteActivityTest.parse and starts the screen with the IS_CREATE flag and a mark line.
 * Paying goes through WXPayEntryActivity, whose nextPayResult is set back to "fail" after each
 * test, together with signing out.
 */
package com.jalrarex.brinenex.moudles.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.app_order_info.Product_;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivityTest;
import com.jalrarex.brinenex.wxapi.WXPayEntryActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /** An order of the given status created the given minutes ago. */
    static String order(int status, int minutesAgo) {
        // Formats the creation time in local time. For example, 40 minutes ago is 2,400,000 ms
        // earlier. The long literal keeps the product from overflowing int, which would happen
        // past about 35,791 minutes.
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        return "{\"id\":55,\"status\":" + status + ",\"createdAt\":\"" + created + "\",\"totalPrice\":\"510\","
                + "\"items\":[{\"product\":{\"productId\":\"p1\",\"title\":\"巴黎一日游\",\"price\":300,\"unit\":\"人\"}}],"
                + "\"appOrderInfo\":[{\"title\":\"产品信息\",\"sections\":[{\"product\":{\"vendor\":\"klook\",\"amount\":1,"
                + "\"product\":{\"productId\":\"p1\",\"title\":\"巴黎一日游\",\"price\":\"300\",\"unit\":\"人\"}}},"
                + "{\"rows\":[[{\"text\":\"出行日期 2030-05-10\",\"size\":14,\"color\":\"#333333\"}]]}]}]}";
    }

    static OrderDetailActivity open(String order, boolean isCreate) {
        // as OrderWriteActivity (isCreate) and the order list start it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra(OrderDetailActivity.ORDER_DETAIL, OrderWriteActivityTest.parse(order, Order.class))
                .putExtra(OrderDetailActivity.IS_CREATE, isCreate).putExtra("mark", "总计¥600，优惠¥90");
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
        // Restores the payment answer so a test that changes it cannot affect the next one.
        WXPayEntryActivity.nextPayResult = "fail";
    }

    @Test
    public void showsNewOrderAndPaysThroughStandInThatAnswersUnpaid() {
        ProductDetailAcrivityTest.signIn();
        // The pay request for order 55 answers with a charge, which is forwarded to the payment
        // screen.
        TestBackend.server().put("/v2/orders/pay?id=55&live=1", "{\"status\":\"ok\",\"charge\":\"ch_55\"}");
        OrderDetailActivity activity = open(order(0, 5), true);
        View page = activity.findViewById(R.id.container);
        assertNotNull(UiFind.text(page, "出行日期 2030-05-10"));
        assertNotNull(UiFind.text(page, "巴黎一日游"));
        assertEquals("510", OrderWriteActivityTest.text(activity, R.id.total_price));
        assertEquals("总计¥600，优惠¥90", OrderWriteActivityTest.text(activity, R.id.mark));
        // A new unpaid order offers cancelling.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel).getVisibility());
        UiFind.tap(page, "巴黎一日游");
        assertEquals(ProductDetailAcrivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.submit).performClick();
        Intent pay = OrderWriteActivityTest.started(activity, WXPayEntryActivity.class);
        // The charge is passed on as raw JSON text, quotes included.
        assertEquals("\"ch_55\"", pay.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE));
        WXPayEntryActivity payment = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        // The payment screen's result is fed back to the detail screen. With nextPayResult at
        // "fail", the screen toasts "支付未成功！" and keeps the pay bar visible.
        shadowOf(activity).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("支付未成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_item).getVisibility());
    }

    @Test
    public void eachProductOfTheOrderOpensItself() {
        // Inserts a second product section, p2, before the rows section by string replacement.
        String two = order(0, 5).replace("{\"rows\"", "{\"product\":{\"vendor\":\"klook\",\"amount\":1,"
                + "\"product\":{\"productId\":\"p2\",\"title\":\"罗马一日游\",\"price\":\"200\",\"unit\":\"人\"}}},{\"rows\"");
        OrderDetailActivity activity = open(two, true);
        UiFind.tap(activity.findViewById(R.id.container), "巴黎一日游");
        Intent first = shadowOf(activity).getNextStartedActivity();
        // Each tap starts the product screen with the Product_ of the section that was tapped.
        assertEquals("p1", ((Product_) first.getParcelableExtra(ProductDetailAcrivity.PRODUCT)).getProductId());
        UiFind.tap(activity.findViewById(R.id.container), "罗马一日游");
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals("p2", ((Product_) second.getParcelableExtra(ProductDetailAcrivity.PRODUCT)).getProductId());
    }
}
