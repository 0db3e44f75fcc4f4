/*
 * Drives OrderWriteActivity through the helpers of OrderWriteActivityTest to check how the form
 * adds up an order and when it refuses one. Each test opens a form built from a JSON description,
 * taps count buttons or types into fields, and then reads back the total price and the summary
 * line. Vouchers are chosen by handing a result index back to the voucher picker request.
 * TestBackend supplies the server replies, and its recorded requests show whether an order was
 * sent.
 */
package com.jalrarex.brinenex.moudles.order;

import static com.jalrarex.brinenex.moudles.order.OrderWriteActivityTest.fields;
import static com.jalrarex.brinenex.moudles.order.OrderWriteActivityTest.text;
import static com.jalrarex.brinenex.moudles.order.OrderWriteActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.fund.VoucherActivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivityTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The order form's sums (counts, days, deposit, discounts, vouchers, fund) and its checks before creating. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /**
     * Looks up the first field with that item name under the form container again before every
     * click, then clicks the given child button (add or sub key) on it. It throws
     * IndexOutOfBoundsException when no field has that name.
     */
    static void tapCount(Activity activity, String name, int button, int times) {
        for (int i = 0; i < times; i++) {
            fields(activity.findViewById(R.id.container), name, new ArrayList<>()).get(0).findViewById(button).performClick();
        }
    }

    @Test
    public void countRepricesTravellersAndDropsVoucherBelowItsLimit() {
        // The shared FORM starts with two adults at 300 each, a coupon of 10 per full 100 capped
        // at 40, and vouchers that need 1000 and 500.
        OrderWriteActivity activity = OrderWriteActivityTest.open(OrderWriteActivityTest.FORM);
        View form = activity.findViewById(R.id.container);
        UiFind.tap(form, "1张代金券可用");
        // Index 1 picks the second voucher in the list, the 50 off one with the 500 limit, so 600
        // - 40 - 50 leaves 510.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(VoucherActivity.VOUCHER_QUAN_RESULT, 1));
        assertEquals("510", text(activity, R.id.total_price));

        // one adult: 300, 30 off (3 x 10); the 500 voucher no longer applies; one traveller form
        tapCount(activity, "101", R.id.button_sub_key, 1);
        assertEquals("270", text(activity, R.id.total_price));
        assertEquals("总计¥300，优惠¥30", text(activity, R.id.mark));
        // At 300 neither voucher reaches its limit, so the row reports that none can be used.
        assertNotNull(UiFind.text(form, "暂无可用代金券"));
        assertNull(UiFind.text(form, "旅客 2（成人）"));
        // Adding an adult back gives 600 - 40 = 560, because the dropped voucher is not applied
        // again.
        tapCount(activity, "101", R.id.button_add_key, 1);
        assertEquals("560", text(activity, R.id.total_price));
        assertNotNull(UiFind.text(form, "旅客 2（成人）"));

        // no more than max_book_amount (5)
        tapCount(activity, "101", R.id.button_add_key, 4);
        // From two adults, three taps reach five and the fourth is refused with a toast, so the
        // count stays at five.
        assertEquals("最多只能预订5份", ShadowToast.getTextOfLatestToast());
        // 5 x 300 = 1500, less the 40 coupon cap, gives 1460. At 1500 both vouchers meet their
        // limits.
        assertEquals("1460", text(activity, R.id.total_price));
        assertNotNull(UiFind.text(form, "2张代金券可用"));
    }

    @Test
    public void daysAndDepositMultiplyWhileDiscountsSkipDepositAndFundIsCappedAtBalance() {
        // A hotel form with two rooms, a date pair limited to 3, a fund field with a 200 balance
        // and a coupon of 20 off above 600.
        String form = "{\"status\":\"ok\",\"data\":[{\"name\":\"product_info\",\"title\":\"酒店\",\"items\":["
                + "{\"type\":\"num\",\"name\":\"room\",\"title\":\"房间\",\"defaultValue\":2},"
                + "{\"type\":\"date_double\",\"name\":\"dates\",\"title1\":\"入住\",\"title2\":\"离店\",\"limit\":3}]},"
                + "{\"name\":\"discount\",\"title\":\"优惠\",\"items\":[{\"type\":\"fund\",\"name\":\"fund\",\"title\":\"旅行基金\",\"max\":200,\"priceLimit\":0},"
                + "{\"type\":\"coupon\",\"name\":\"coupon\",\"title\":\"满600减20\",\"priceLimit\":600,\"amount\":20}]}]}";
        // The product brings a price of 100 and a deposit of 50 per unit, and together with the
        // form they drive every sum in this test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWriteActivity.class)
                .putExtra(OrderWriteActivity.ORDER_WRITE_INFO, OrderWriteActivityTest.parse(form, com.jalrarex.brinenex.model.orderWriteInfo.OrderWriteInfo.class))
                .putExtra(OrderWriteActivity.PRODUCT, ProductDetailAcrivityTest.product("{\"productId\":\"h1\",\"vendor\":\"klook\",\"price\":100,\"deposit\":50}"));
        OrderWriteActivity activity = Robolectric.buildActivity(OrderWriteActivity.class, intent).setup().get();
        // 2 rooms x 3 nights x 100, plus 2 x 50 deposit; 600 without deposit is not above the 600 threshold
        assertEquals("700", text(activity, R.id.total_price));
        assertEquals("总计¥700，押金¥100", text(activity, R.id.mark));

        // Typing 250 is capped at the 200 balance and a toast reports it, so 700 - 200 = 500.
        type(activity, "fund", 0, "250");
        assertEquals("您的可用余额为：¥200.0", ShadowToast.getTextOfLatestToast());
        assertEquals("500", text(activity, R.id.total_price));

        // With a third room, 3 x 3 x 100 = 900 plus a 150 deposit gives 1050. 900 is now above
        // 600, so the coupon's 20 joins the fund's 200 for 220 off, and 1050 - 220 = 830.
        tapCount(activity, "room", R.id.button_add_key, 1);
        assertEquals("830", text(activity, R.id.total_price));
        assertEquals("总计¥1050，押金¥150，优惠¥220", text(activity, R.id.mark));
    }

    @Test
    public void refusesFreeOrderAndShowsServersRefusal() {
        // a product without packages loads its form itself
        TestBackend.server().put("/v2/products/form?discount=1&product_id=y1&vendor=youyou", "{\"status\":\"ok\",\"data\":[{\"name\":\"product_info\","
                + "\"title\":\"随身WiFi\",\"items\":[{\"type\":\"num\",\"name\":\"wifi\",\"title\":\"台数\",\"defaultValue\":1,\"price\":0}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWriteActivity.class)
                .putExtra(OrderWriteActivity.PRODUCT, ProductDetailAcrivityTest.product("{\"productId\":\"y1\",\"vendor\":\"youyou\"}"));
        OrderWriteActivity free = Robolectric.buildActivity(OrderWriteActivity.class, intent).setup().get();
        // This form is fetched in the background, so the test waits until its count row appears.
        assertTrue(TestBackend.waitFor(() -> UiFind.text(free.findViewById(R.id.container), "台数") != null));
        // The agreement is ticked first so that the zero total is the only reason left to refuse.
        free.findViewById(R.id.check_xieyi).performClick();
        free.findViewById(R.id.submit).performClick();
        // One unit at price 0 makes the total 0, and the activity refuses that with a toast.
        assertEquals("订单价格必须大于0", ShadowToast.getTextOfLatestToast());

        // The order endpoint now answers with a failure whose error text the activity shows as a
        // toast.
        TestBackend.server().put("/v2/orders", "{\"status\":\"fail\",\"error\":\"库存不足\"}");
        OrderWriteActivity activity = OrderWriteActivityTest.open(OrderWriteActivityTest.FORM);
        // Every field of the contact and of both travellers is filled, so the server's refusal is
        // the only one left.
        type(activity, "contact_name", 0, "王芳");
        type(activity, "contact_phone", 0, "13800000000");
        for (int i = 0; i < 2; i++) {
            type(activity, "name", i, "旅客" + i);
            type(activity, "passport", i, "E" + i);
        }
        activity.findViewById(R.id.check_xieyi).performClick();
        activity.findViewById(R.id.submit).performClick();
        assertTrue(TestBackend.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one create request goes out, and no further screen is started after the refusal.
        assertEquals(1, TestBackend.server().records("/v2/orders").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lastAllowedTravellerGetsAForm() {
        // Replacing the only "defaultValue":5 in FORM, the one on max_book_amount, lowers the
        // limit to 3 while the adults stay at 2.
        OrderWriteActivity activity = OrderWriteActivityTest.open(OrderWriteActivityTest.FORM.replace("\"defaultValue\":5", "\"defaultValue\":3"));
        View form = activity.findViewById(R.id.container);
        tapCount(activity, "101", R.id.button_add_key, 1);
        assertNotNull(UiFind.text(form, "旅客 3（成人）"));
        tapCount(activity, "101", R.id.button_add_key, 1);
        assertEquals("最多只能预订3份", ShadowToast.getTextOfLatestToast());
        assertNull(UiFind.text(form, "旅客 4（成人）"));
    }

    @Test
    public void chosenVoucherStaysChosenWhenAnotherNoLongerApplies() {
        // Adds a third voucher, id 6, worth 30 and usable from 100.
        OrderWriteActivity activity = OrderWriteActivityTest.open(OrderWriteActivityTest.FORM.replace("\"limit\":500,\"categoryValid\":true}",
                "\"limit\":500,\"categoryValid\":true},{\"id\":6,\"amount\":30,\"limit\":100,\"categoryValid\":true}"));
        View form = activity.findViewById(R.id.container);
        // Five adults make 1500, so all three vouchers can be used.
        tapCount(activity, "101", R.id.button_add_key, 3);
        UiFind.tap(form, "3张代金券可用");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Index 1 is still voucher id 7, the one worth 50.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(VoucherActivity.VOUCHER_QUAN_RESULT, 1));
        // three adults: the 1000 voucher drops out, the chosen 50 one stays
        tapCount(activity, "101", R.id.button_sub_key, 2);
        // 900 less the coupon's 40 cap and the chosen 50 gives 810.
        assertEquals("810", text(activity, R.id.total_price));
        assertEquals("总计¥900，优惠¥90", text(activity, R.id.mark));
    }
}
