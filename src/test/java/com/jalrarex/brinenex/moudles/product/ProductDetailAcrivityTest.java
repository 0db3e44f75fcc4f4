/*
 * Robolectric tests open ProductDetailAcrivity in three ways: with a parsed Product in the intent,
 * for a route product whose designer and cities come from TestBackend, and with only a vendor and
 * product id, so the product must be fetched. The helpers parse Product JSON with Jackson and sign
 * in a user that has only an auth token. signOut runs after each test and clears the user, so no
 * signed-in state leaks into later tests. open() is package-visible so other product tests can
 * start the screen the same way.
 */
package com.jalrarex.brinenex.moudles.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.view.CustomerServiceDialog;
import com.jalrarex.brinenex.moudles.order.ComboAndCalendarActivity;
import com.jalrarex.brinenex.moudles.order.OrderWriteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailAcrivityTest {

    /**
     * Checked parse errors become IllegalStateException, so the helper works inline and a broken
     * fixture fails the test at once.
     */
    public static Product product(String json) {
        try {
            return new ObjectMapper().readValue(json, Product.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only auth_token is set; the user's other fields stay at their defaults.
     */
    public static void signIn() {
        User user = new User();
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Product lists start the screen with only the parcelable under PRODUCT.
     */
    static ProductDetailAcrivity open(Product product) {
        // as the product lists start it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailAcrivity.class)
                .putExtra(ProductDetailAcrivity.PRODUCT, product);
        return Robolectric.buildActivity(ProductDetailAcrivity.class, intent).setup().get();
    }

    @Test
    public void showsPriceAndPageAndBooksByVendor() {
        signIn();
        // The vendor is swapped so booking takes the package-and-calendar path.
        Product product = product(ProductActivityTest.PRODUCT.replace("youyou", "klook"));
        ProductDetailAcrivity activity = open(product);
        // The numeric price 300 appears as "300.0", followed by the fixture's unit.
        assertEquals("300.0", ((TextView) activity.findViewById(R.id.item_price)).getText().toString());
        assertEquals("起/人", ((TextView) activity.findViewById(R.id.mark)).getText().toString());
        // A product without a designer keeps the designer block hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.designer_info_layout).getVisibility());
        // The product's url loads into the page's WebView.
        assertEquals("http://shop.example/p1", shadowOf((WebView) activity.findViewById(R.id.common_webview)).getLastLoadedUrl());
        activity.findViewById(R.id.zixun).performClick();
        // The consult button opens CustomerServiceDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerServiceDialog);
        activity.findViewById(R.id.submit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComboAndCalendarActivity.class.getName(), next.getComponent().getClassName());
        // The booking screen gets the Product under the plain "product" key, not PRODUCT.
        assertEquals("p1", ((Product) next.getParcelableExtra("product")).getProductId());

        // vendor youyou has no packages: straight to the order form
        activity = open(product(ProductActivityTest.PRODUCT));
        activity.findViewById(R.id.submit).performClick();
        // With the fixture's own vendor, booking skips packages and opens OrderWriteActivity.
        assertEquals(OrderWriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routeShowsDesignerAndInvitesToCustomizeWithMatchedCities() {
        signIn();
        // The designer lookup, keyed by product id r9, returns one designer with a rating, a
        // review count and one city.
        TestBackend.server().put("/v3/place/cfbProduct?product_id=r9", "{\"code\":1,\"data\":{\"designer_id\":\"d7\",\"name\":\"小林\",\"image\":\"http://img.example/d7.png\","
                + "\"level_name\":\"金牌\",\"appraise_num\":\"12\",\"avg_star_num\":\"4.5\",\"citys\":[{\"name_cn\":\"京都\"}]}}");
        // The city lookup turns the designer's city name into place_id 33.
        TestBackend.server().put("/v3/place/cfbCitys?keywords=京都", "{\"code\":\"1\",\"data\":[{\"place_id\":\"33\",\"name_cn\":\"京都\"}]}");
        // This product has no vendor and no price, only an id, a name and a url.
        ProductDetailAcrivity activity = open(product("{\"productId\":\"r9\",\"name\":\"关西七日\",\"url\":\"http://shop.example/activities/template/9\"}"));
        // The designer fills in only after the lookup answers, so the test waits on the name.
        assertTrue(TestBackend.waitFor(() -> "小林".contentEquals(((TextView) activity.findViewById(R.id.designer_name_text)).getText())));
        // appraise_num "12" becomes the review text.
        assertEquals("12条评论", ((TextView) activity.findViewById(R.id.designer_comment_text)).getText().toString());

        activity.findViewById(R.id.invite_customize_button).performClick();
        // The next screen starts only after the city lookup answers, so the test waits for an
        // intent to be queued.
        assertTrue(TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubmitRequirementActivity.class.getName(), next.getComponent().getClassName());
        DestinationBean bean = (DestinationBean) next.getSerializableExtra("destinationInfo");
        assertEquals("d7", bean.designer_id);
        // The bean joins the designer id from the first lookup with the place id from the second.
        assertEquals("33", bean.data.get(0).place_id);
    }

    @Test
    public void aPushedProductOpensByIdWithNobodySignedIn() {
        // With nobody signed in, auth_token goes out empty, and vendor and product_id come from
        // the intent.
        TestBackend.server().put("/v2/products/search_by_id?auth_token=&product_id=p1&vendor=youyou",
                "{\"status\":\"ok\",\"data\":" + ProductActivityTest.PRODUCT + "}");
        // as MessageReceiver's notification starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailAcrivity.class)
                .putExtra("vendor", "youyou").putExtra("product_id", "p1");
        // No PRODUCT extra is given, so the screen has to fetch the product.
        ProductDetailAcrivity activity = Robolectric.buildActivity(ProductDetailAcrivity.class, intent).setup().get();
        // The price view may not exist until the fetched product is bound, so both conditions are
        // waited on.
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.item_price) != null
                && "300.0".contentEquals(((TextView) activity.findViewById(R.id.item_price)).getText())));
        assertEquals("http://shop.example/p1", shadowOf((WebView) activity.findViewById(R.id.common_webview)).getLastLoadedUrl());
    }
}
