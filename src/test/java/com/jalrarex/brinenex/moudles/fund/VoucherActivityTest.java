/*
 * Checks the voucher picker that the order form opens. Tapping a voucher returns its position only
 * when the order price meets its limit, and a code redeemed on the exchange screen adds a voucher
 * to the list. open() builds the intent the order form would send, with two vouchers and an order
 * price of 600. The redeem test starts ExchangeActivity from the recorded intent and hands its
 * result back to the picker by hand.
 */
package com.jalrarex.brinenex.moudles.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Voucher.Quan;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.order.OrderWriteActivityTest;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivityTest;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoucherActivityTest {

    /**
     * Parses a voucher from JSON with OrderWriteActivityTest's helper. Each voucher is marked
     * valid for its category and given an expiry.
     */
    static Quan quan(int id, int amount, int limit) {
        return OrderWriteActivityTest.parse("{\"id\":" + id + ",\"amount\":" + amount + ",\"limit\":" + limit
                + ",\"categoryValid\":true,\"expire\":\"2030-12-31\"}", Quan.class);
    }

    /** As the order form starts it: the order's vouchers and its price. */
    static VoucherActivity open() {
        ArrayList<Quan> quans = new ArrayList<>();
        // Position 0 needs an order of 1000 and position 1 needs 500. At a price of 600, only
        // position 1 can be used.
        quans.add(quan(8, 100, 1000));
        quans.add(quan(7, 50, 500));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class)
                .putExtra(VoucherActivity.VOUCHER_QUAN, quans).putExtra(VoucherActivity.VOUCHER_QUAN_LIMIT, 600.0);
        return Robolectric.buildActivity(VoucherActivity.class, intent).setup().get();
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void picksOnlyVoucherUsableAtOrderPrice() {
        VoucherActivity activity = open();
        android.view.View list = activity.findViewById(R.id.vouncher_recycler);
        assertNotNull(UiFind.text(list, "· 满¥1000可用"));
        UiFind.tap(list, "· 满¥1000可用");
        // 600 is below the 1000 limit, so the picker shows a toast and stays open.
        assertEquals("当前代金卷不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        UiFind.tap(list, "· 满¥500可用");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is list position 1, not the voucher id 7.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(VoucherActivity.VOUCHER_QUAN_RESULT, -1));
    }

    @Test
    public void redeemsCodeThenListsNewVoucher() {
        ProductDetailAcrivityTest.signIn();
        // The redeem request carries the typed code as a query parameter.
        TestBackend.server().put("/v2/users/quan_code?code=SPRING50", "{\"status\":\"ok\"}");
        // After redeeming, the picker asks for more vouchers from offset 2, the count it already
        // holds. The new voucher has no limit and a category name.
        TestBackend.server().put("/v2/users/quan.json?offset=2", "{\"status\":\"ok\",\"data\":{\"quan\":[{\"id\":9,\"amount\":30,\"limit\":0,"
                + "\"categoryValid\":true,\"category\":\"春季礼券\"}]}}");
        VoucherActivity vouchers = open();
        // This menu item opens the exchange screen for a result.
        vouchers.onOptionsItemSelected(new RoboMenuItem(R.id.album_last_menu_id));
        ShadowActivity.IntentForResult request = shadowOf(vouchers).getNextStartedActivityForResult();
        assertEquals(ExchangeActivity.class.getName(), request.intent.getComponent().getClassName());

        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, request.intent).setup().get();
        exchange.findViewById(R.id.commit).performClick();
        // An empty code is refused with a toast.
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        ((EditText) exchange.findViewById(R.id.code)).setText("SPRING50");
        exchange.findViewById(R.id.commit).performClick();
        // The exchange screen finishes once the server confirms the code.
        assertTrue(TestBackend.waitFor(exchange::isFinishing));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

        // Hands the exchange result back to the picker, which reloads and shows the new voucher by
        // its category.
        shadowOf(vouchers).receiveResult(request.intent, shadowOf(exchange).getResultCode(), null);
        assertTrue(TestBackend.waitFor(() -> UiFind.text(vouchers.findViewById(R.id.vouncher_recycler), "· 春季礼券") != null));
    }
}
