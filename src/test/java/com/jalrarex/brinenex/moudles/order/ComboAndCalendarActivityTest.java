/*
 * Tests the screen where a product's package and travel day are chosen before an order is written.
 * The screen fetches a form for the product from TestBackend and takes a package from its radio
 * item. It then fetches that package's prices and draws them on a month calendar. Tapping a priced
 * or unpriced day enables submit, and submit starts OrderWriteActivity with an OrderWriteInfo
 * built from the choice. The sign-in used for customer service is undone after each test.
 */
package com.jalrarex.brinenex.moudles.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;
import com.jalrarex.brinenex.model.orderWriteInfo.OrderWriteInfo;
import com.jalrarex.brinenex.moudles.chat.activity.ChatActivity;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ComboAndCalendarActivityTest {

    /**
     * One section with four items: a radio of package labels whose values are sent as "sale", a
     * product item, a calendar item, and a count item named "101" with a default of 1. The price
     * request of the chosen package carries the matching sale value.
     */
    static final String FORM = "{\"status\":\"ok\",\"data\":[{\"name\":\"product_info\",\"title\":\"产品信息\",\"items\":["
            + "{\"type\":\"radio\",\"name\":\"sale\",\"options\":[\"标准套餐\",\"豪华套餐\"],\"values\":[\"s1\",\"s2\"]},"
            + "{\"type\":\"product\",\"name\":\"product\",\"title\":\"产品\"},{\"type\":\"calendar\",\"name\":\"calendar\"},"
            + "{\"type\":\"num\",\"name\":\"101\",\"title\":\"成人\",\"defaultValue\":1}]}]}";

    /**
     * Clears the user after every test so that the sign-in done for customer service does not
     * carry into later tests.
     */
    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void picksPackageAndPricedDayThenWritesOrderAndReachesCustomerService() {
        TestBackend.server().put("/v2/products/form?discount=1&product_id=p1&vendor=klook", FORM);
        // One price range covering the whole month, with specification "101", matching the form's
        // count item, priced at 350.
        TestBackend.server().put("/v2/products/prices?product_id=p1&sale=s1&vendor=klook", "{\"status\":\"ok\",\"data\":[{\"startDate\":\"2030-05-01\","
                + "\"endDate\":\"2030-05-31\",\"defaultSpecificationId\":\"101\",\"specifications\":[{\"specification_id\":\"101\",\"max_num\":\"9\",\"price\":\"350\"}]}]}");
        Product product = ProductDetailAcrivityTest.product("{\"productId\":\"p1\",\"title\":\"巴黎一日游\",\"vendor\":\"klook\"}");
        // as ProductDetailAcrivity starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComboAndCalendarActivity.class).putExtra("product", product);
        ComboAndCalendarActivity activity = Robolectric.buildActivity(ComboAndCalendarActivity.class, intent).setup().get();
        View list = activity.findViewById(R.id.listview);
        // the first package is chosen at once and its prices fill the month
        assertTrue(TestBackend.waitFor(() -> UiFind.text(list, "- 2030.05 -") != null && UiFind.text(list, "¥350") != null));
        // Submit stays disabled until a day is tapped.
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        UiFind.tap(list, "10");
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        assertEquals("350", ((TextView) activity.findViewById(R.id.item_price)).getText().toString());

        activity.findViewById(R.id.submit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderWriteActivity.class.getName(), next.getComponent().getClassName());
        OrderWriteInfo info = next.getParcelableExtra(OrderWriteActivity.ORDER_WRITE_INFO);
        // The written order holds three items, not the form's four. The first carries the package
        // and the day, and the third carries the price.
        assertEquals(3, info.getData().get(0).getItems().size());
        Item chosen = info.getData().get(0).getItems().get(0);
        // The day is sent with dashes, the package's label as title1, and its sale value as the
        // subtitle.
        assertEquals("2030-05-10", chosen.getTitle2());
        assertEquals("标准套餐", chosen.getTitle1());
        assertEquals("s1", chosen.getSubtitle());
        assertEquals(Double.valueOf(350), info.getData().get(0).getItems().get(2).getPrice());

        // customer service: the presenter's menu, online chat about this product
        ProductDetailAcrivityTest.signIn();
        // The action bar's custom view opens the customer-service menu dialog; idling lets it show
        // before its entry is tapped.
        activity.getSupportActionBar().getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "在线客服");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p1", chat.getStringExtra("product_id"));
        assertTrue(chat.getBooleanExtra("SERVICE", false));
    }

    @Test
    public void skipsAnEmptyPackageOptionAndTakesADayWithoutPrice() {
        TestBackend.server().put("/v2/products/form?discount=1&product_id=p1&vendor=klook",
                FORM.replace("[\"标准套餐\",\"豪华套餐\"],\"values\":[\"s1\",\"s2\"]", "[\"\",\"标准套餐\"],\"values\":[\"s0\",\"s1\"]"));
        TestBackend.server().put("/v2/products/prices?product_id=p1&sale=s1&vendor=klook", "{\"status\":\"ok\",\"data\":[{\"startDate\":\"2030-05-01\","
                + "\"endDate\":\"2030-05-31\",\"defaultSpecificationId\":\"101\",\"specifications\":[{\"specification_id\":\"101\",\"max_num\":\"9\"}]}]}");
        Product product = ProductDetailAcrivityTest.product("{\"productId\":\"p1\",\"title\":\"巴黎一日游\",\"vendor\":\"klook\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComboAndCalendarActivity.class).putExtra("product", product);
        ComboAndCalendarActivity activity = Robolectric.buildActivity(ComboAndCalendarActivity.class, intent).setup().get();
        View list = activity.findViewById(R.id.listview);
        // the one package shown is the second option, so its prices are those of the second value
        assertTrue(TestBackend.waitFor(() -> UiFind.text(list, "- 2030.05 -") != null));
        UiFind.tap(list, "10");
        assertEquals("0", ((TextView) activity.findViewById(R.id.item_price)).getText().toString());

        activity.findViewById(R.id.submit).performClick();
        OrderWriteInfo info = shadowOf(activity).getNextStartedActivity().getParcelableExtra(OrderWriteActivity.ORDER_WRITE_INFO);
        assertEquals("s1", info.getData().get(0).getItems().get(0).getSubtitle());
        assertEquals(Double.valueOf(0), info.getData().get(0).getItems().get(2).getPrice());
    }
}
