/*
 * Tests OrderWriteActivity, the screen where an order form is filled in and submitted, and holds
 * the helpers that the other order tests import. The form is built from the JSON sections and
 * items in FORM. Fields are found by item name, values are typed into them or picked from the
 * contact list, and totals are read from the price views. A submitted order is checked through the
 * request body that TestBackend records, and the next screen through the intents the activity
 * started.
 */
package com.jalrarex.brinenex.moudles.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.contactList.Contact;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.model.orderWriteInfo.OrderWriteInfo;
import com.jalrarex.brinenex.moudles.contact.ContactActivity;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.fund.VoucherActivity;
import com.jalrarex.brinenex.moudles.order.views.BaseOrderItemView;
import com.jalrarex.brinenex.moudles.order.views.CityPickerDialog;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivityTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderWriteActivityTest {

    /**
     * The shared form: two adults at 300 each with a booking limit of 5; a traveller section tied
     * to the adult count through its updates entry; a contact section; two vouchers (100 off from
     * 1000, 50 off from 500); and a coupon of 10 per 100 capped at 40.
     */
    static final String FORM = "{\"status\":\"ok\",\"data\":["
            + "{\"name\":\"product_info\",\"title\":\"产品信息\",\"items\":[{\"type\":\"product\",\"name\":\"product\",\"title\":\"巴黎一日游\","
            + "\"title1\":\"标准套餐\",\"title2\":\"2030-05-10\",\"subtitle\":\"s1\"},{\"type\":\"calendar\",\"name\":\"calendar\","
            + "\"defaultValue\":\"2030-05-10\",\"specifications\":[{\"specification_id\":\"101\",\"max_num\":\"9\",\"price\":\"300\"}]},"
            + "{\"type\":\"num\",\"name\":\"101\",\"title\":\"成人(12岁以上)\",\"defaultValue\":2,\"price\":300},"
            + "{\"type\":\"hidden\",\"name\":\"max_book_amount\",\"defaultValue\":5}]},"
            + "{\"name\":\"travelers\",\"title\":\"旅客信息\",\"subtitle\":\"选择旅客\",\"updates\":[{\"name\":\"101\"}],\"items\":["
            + "{\"type\":\"txt\",\"name\":\"name\",\"title\":\"姓名\"},{\"type\":\"txt\",\"name\":\"passport\",\"title\":\"护照\"}]},"
            + "{\"name\":\"contact_info\",\"title\":\"联系人信息\",\"subtitle\":\"选择联系人\",\"items\":["
            + "{\"type\":\"txt\",\"name\":\"contact_name\",\"title\":\"联系人\"},{\"type\":\"txt\",\"name\":\"contact_phone\",\"title\":\"手机\"}]},"
            + "{\"name\":\"discount\",\"title\":\"优惠\",\"items\":[{\"type\":\"quan\",\"name\":\"quan\",\"title\":\"代金券\",\"quans\":["
            + "{\"id\":8,\"amount\":100,\"limit\":1000,\"categoryValid\":true},{\"id\":7,\"amount\":50,\"limit\":500,\"categoryValid\":true}]},"
            + "{\"type\":\"coupon\",\"name\":\"coupon\",\"title\":\"满减\",\"priceLimit\":100,\"amount\":10,\"multiply\":1,\"max\":40}]}]}";

    /**
     * Reads the JSON into the given model class with Jackson. Any failure becomes an
     * IllegalStateException, so callers need no throws clause.
     */
    public static <T> T parse(String json, Class<T> cls) {
        try {
            return new ObjectMapper().readValue(json, cls);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** As ComboAndCalendarActivity starts it once a package and a day are chosen. */
    static OrderWriteActivity open(String form) {
        // Puts the parsed form and a product in as extras, then runs the activity through its
        // start lifecycle with setup().
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWriteActivity.class)
                .putExtra(OrderWriteActivity.ORDER_WRITE_INFO, parse(form, OrderWriteInfo.class))
                .putExtra(OrderWriteActivity.PRODUCT, ProductDetailAcrivityTest.product("{\"productId\":\"p1\",\"title\":\"巴黎一日游\",\"vendor\":\"klook\"}"));
        return Robolectric.buildActivity(OrderWriteActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        // Throws a ClassCastException if the view with that id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The form's fields of that name, in the order shown. */
    static List<BaseOrderItemView> fields(View root, String name, List<BaseOrderItemView> found) {
        // A view counts when it is an order item view whose item has that name. It is checked
        // before its children, so the search is depth-first in layout order.
        if (root instanceof BaseOrderItemView && ((BaseOrderItemView) root).getItem() != null
                && name.equals(((BaseOrderItemView) root).getItem().getName())) found.add((BaseOrderItemView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) fields(((ViewGroup) root).getChildAt(i), name, found);
        }
        // Returns the same list it was given, which is why callers pass in a new, empty list.
        return found;
    }

    static void type(Activity activity, String name, int index, String value) {
        // index chooses among fields with the same name; for example, 1 is the second traveller's
        // passport.
        BaseOrderItemView field = fields(activity.findViewById(R.id.container), name, new ArrayList<>()).get(index);
        ((EditText) field.findViewById(R.id.value)).setText(value);
    }

    /** Picks from the contact list through the shown text that opens it (the first one shown). */
    static void pick(Activity activity, String shown, Intent data) {
        UiFind.tap(activity.findViewById(R.id.container), shown);
        // Fails unless the tap opened ContactActivity, then hands the given data back to the form
        // as an OK result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContactActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** The next screen of that class that the activity started (those started before it are passed over). */
    static Intent started(Activity activity, Class<?> cls) {
        // A one-slot array lets the lambda record the match, because a lambda may only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        assertTrue(TestBackend.waitFor(() -> {
            // Takes intents off the started-activity queue until one matches, so intents of other
            // classes taken along the way are gone. While the queue is empty, waitFor retries, so
            // screens started in the background are found too.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    static Intent contact(String name, String phone, String passport) {
        // Every contact built here has id 3. A null phone or passport is left unset on the
        // contact.
        Contact contact = new Contact();
        contact.setId(3);
        contact.setName(name);
        contact.setPhone(phone);
        contact.setPassport(passport);
        return new Intent().putExtra("contact", contact);
    }

    @Test
    public void writesTravellersContactAndVoucherThenCreatesOrder() {
        TestBackend.server().put("/v2/orders", "{\"status\":\"ok\",\"order\":{\"id\":55,\"status\":0,\"totalPrice\":\"510\"}}");
        OrderWriteActivity activity = open(FORM);
        // 2 x 300, less 40 off (10 per 100, at most 40); one traveller form per adult
        assertEquals("560", text(activity, R.id.total_price));
        assertEquals("总计¥600，优惠¥40", text(activity, R.id.mark));
        assertNotNull(UiFind.text(activity.findViewById(R.id.container), "旅客 2（成人）"));
        assertNull(UiFind.text(activity.findViewById(R.id.container), "旅客 3（成人）"));

        // the voucher picker gets the vouchers and the price 600; the one picked (the second, usable there) comes off the total
        UiFind.tap(activity.findViewById(R.id.container), "1张代金券可用");
        ShadowActivity.IntentForResult vouchers = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VoucherActivity.class.getName(), vouchers.intent.getComponent().getClassName());
        assertEquals(600.0, vouchers.intent.getDoubleExtra(VoucherActivity.VOUCHER_QUAN_LIMIT, 0), 0);
        // Index 1 is the second voucher in the list, id 7, which takes 50 off: 560 - 50 = 510.
        shadowOf(activity).receiveResult(vouchers.intent, Activity.RESULT_OK, new Intent().putExtra(VoucherActivity.VOUCHER_QUAN_RESULT, 1));
        assertEquals("510", text(activity, R.id.total_price));
        assertEquals("总计¥600，优惠¥90", text(activity, R.id.mark));

        // contact and the first traveller from the contact list, the second typed
        pick(activity, "选择联系人", contact("王芳", "13800000000", null));
        pick(activity, "选择旅客", contact("李雷", null, "E1234"));
        type(activity, "name", 1, "韩梅梅");

        // The submit checks run in order: first the agreement box, then each required field.
        // Neither refusal sends a request.
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请先同意旅行家购买协议", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.check_xieyi).performClick();
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请设置护照", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestBackend.server().records("/v2/orders").size());

        type(activity, "passport", 1, "E5678");
        activity.findViewById(R.id.submit).performClick();
        assertTrue(TestBackend.waitFor(() -> TestBackend.server().records("/v2/orders").size() == 1));
        // The sent body groups values by section name. Each traveller sits under travelers_<count
        // field>_<index> together with that count's unit price, and the voucher is sent as its id
        // 7, not its list index 1.
        JsonObject sent = TestBackend.server().records("/v2/orders").get(0).getAsJsonObject();
        JsonObject info = sent.getAsJsonObject("product_info");
        assertEquals(510.0, info.get("total_price").getAsDouble(), 0);
        assertEquals("klook", info.get("vendor").getAsString());
        assertEquals(2, info.get("101").getAsInt());
        assertEquals("王芳", sent.getAsJsonObject("contact_info").get("contact_name").getAsString());
        assertEquals("7", sent.getAsJsonObject("discount").get("quan").getAsString());
        assertEquals("E1234", sent.getAsJsonObject("travelers_101_0").get("passport").getAsString());
        assertEquals("300", sent.getAsJsonObject("travelers_101_0").get("unit_price").getAsString());
        assertEquals("2030-05-10", info.get("calendar").getAsString());
        assertEquals("韩梅梅", sent.getAsJsonObject("travelers_101_1").get("name").getAsString());
        // The detail screen gets the created flag and the order with the id from the server's
        // reply.
        Intent detail = started(activity, OrderDetailActivity.class);
        assertTrue(detail.getBooleanExtra(OrderDetailActivity.IS_CREATE, false));
        assertEquals(Integer.valueOf(55), ((Order) detail.getParcelableExtra(OrderDetailActivity.ORDER_DETAIL)).getId());
    }

    @Test
    public void aPickedSelectOptionGivesItsValue() {
        OrderWriteActivity activity = open("{\"status\":\"ok\",\"data\":[{\"name\":\"product_info\",\"title\":\"产品信息\",\"items\":["
                + "{\"type\":\"select\",\"name\":\"room\",\"title\":\"房型\",\"options\":[\"单人间\",\"双人间\"],\"values\":[\"single\",\"double\"]}]}]}");
        // The options and values lists run in parallel: the view shows the picked option's text,
        // and getValue returns the value at the same position.
        BaseOrderItemView room = fields(activity.findViewById(R.id.container), "room", new ArrayList<>()).get(0);
        room.findViewById(R.id.value).performClick();
        View menu = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The option menu fills in after the dialog opens, so the test waits for the option before
        // tapping it.
        assertTrue(TestBackend.waitFor(() -> UiFind.text(menu, "双人间") != null));
        UiFind.tap(menu, "双人间");
        assertEquals("双人间", ((TextView) room.findViewById(R.id.value)).getText().toString());
        assertEquals("double", room.getValue());
    }

    @Test
    public void aRowDependingOnASelectOptionShowsWhenItIsPicked() {
        OrderWriteActivity activity = open("{\"status\":\"ok\",\"data\":[{\"name\":\"product_info\",\"title\":\"产品信息\",\"items\":["
                + "{\"type\":\"select\",\"name\":\"room\",\"title\":\"房型\",\"options\":[\"单人间\",\"双人间\"],\"values\":[\"single\",\"double\"]},"
                + "{\"type\":\"txt\",\"name\":\"mate\",\"title\":\"同住人\",\"depends\":{\"name\":\"room\",\"value\":\"1\"}}]}]}");
        // The mate row depends on room with the value "1" and starts hidden; picking the second
        // option, at position 1, shows it.
        BaseOrderItemView mate = fields(activity.findViewById(R.id.container), "mate", new ArrayList<>()).get(0);
        assertEquals(View.GONE, mate.getVisibility());
        fields(activity.findViewById(R.id.container), "room", new ArrayList<>()).get(0).findViewById(R.id.value).performClick();
        View menu = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(TestBackend.waitFor(() -> UiFind.text(menu, "双人间") != null));
        UiFind.tap(menu, "双人间");
        assertEquals(View.VISIBLE, mate.getVisibility());
    }

    @Test
    public void cityPickerDialogShowsItsColumns() {
        // The dialog needs an activity, which is opened here from FORM. After show() both the
        // province and area columns are visible.
        CityPickerDialog dialog = new CityPickerDialog(open(FORM));
        dialog.show();
        assertTrue(dialog.findViewById(R.id.province).isShown());
        assertTrue(dialog.findViewById(R.id.area).isShown());
    }
}
