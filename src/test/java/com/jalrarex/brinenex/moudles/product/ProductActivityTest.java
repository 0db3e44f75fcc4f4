/*
 * A Robolectric test runs ProductActivity against a canned product search for two destinations. It
 * checks the recommend and category pages of the ViewPager, the city filter opened from the title,
 * and the activities started from a product tile and from a category banner. PRODUCT is a shared
 * fixture that ProductDetailAcrivityTest parses and changes.
 */
package com.jalrarex.brinenex.moudles.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.custom.UiFind;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    /**
     * A single product with price, unit, vendor and page url, shared with the detail tests.
     */
    static final String PRODUCT = "{\"productId\":\"p1\",\"title\":\"巴黎一日游\",\"city\":\"巴黎\",\"price\":300,\"unit\":\"起/人\","
            + "\"vendor\":\"youyou\",\"url\":\"http://shop.example/p1\"}";

    @Test
    public void showsRecommendAndCategoryPagesFiltersByCityAndOpensProduct() {
        // The destinations query repeats the address extra, joined by 、. The reply holds a
        // recommend category and a category with a banner and products in two cities.
        TestBackend.server().put("/v2/products/search.json?destinations=巴黎、伦敦", "{\"status\":\"ok\",\"data\":["
                + "{\"category\":\"精选\",\"recommends\":[{\"title\":[{\"text\":\"本周推荐\",\"size\":16,\"color\":\"#333333\"}],"
                + "\"products\":[{\"productId\":\"r1\",\"title\":\"塞纳河游船\",\"price\":99}]}]},"
                + "{\"category\":\"一日游\",\"banner\":{\"img\":\"http://img.example/b.png\",\"url\":\"http://shop.example/sale\"},\"products\":[" + PRODUCT + ",{\"productId\":\"p2\",\"title\":\"伦敦一日游\",\"city\":\"伦敦\",\"price\":200}]}]}");
        // as DestinationOrderView starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("address", "巴黎、伦敦");
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.mview_pager);
        // The pager's adapter arrives only after the search response, so the test waits for both
        // the adapter and the recommend title.
        assertTrue(TestBackend.waitFor(() -> pager.getAdapter() != null && UiFind.text(pager, "本周推荐") != null));
        // Each category becomes one page, and page 1 is the second category.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("一日游", pager.getAdapter().getPageTitle(1));
        assertNotNull(UiFind.text(pager, "塞纳河游船"));

        // the category page brings back the destination picker; picking 伦敦 filters the list
        pager.setCurrentItem(1);
        // Idling runs the page-change work that shows the destination picker's views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line).getVisibility());
        activity.findViewById(R.id.ac_title).performClick();
        // Advancing the looper by 400 ms lets delayed work after the tap run, so the city list is
        // populated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ListView cities = activity.findViewById(R.id.location_list);
        // The two destinations give three entries; position 2 leaves only the second city's
        // products.
        assertEquals(3, cities.getAdapter().getCount());
        // The view argument can be null; the position and id both select entry 2.
        cities.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UiFind.text(pager, "巴黎一日游"));
        assertNotNull(UiFind.text(pager, "伦敦一日游"));
        // Entry 1 and the ac_title1 tap, with another 400 ms, bring back a list where the first
        // city's product can be tapped.
        cities.performItemClick(null, 1, 1);
        activity.findViewById(R.id.ac_title1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        UiFind.tap(pager, "巴黎一日游");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailAcrivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the whole Product as a parcelable under
        // ProductDetailAcrivity.PRODUCT.
        assertEquals("p1", ((Product) detail.getParcelableExtra(ProductDetailAcrivity.PRODUCT)).getProductId());

        // the category's banner opens its page
        ((View) UiFind.text(pager, "×").getParent()).performClick();
        Intent banner = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendWebActivity.class.getName(), banner.getComponent().getClassName());
        // The banner's own url, not a product's, is passed as the url extra.
        assertEquals("http://shop.example/sale", banner.getStringExtra("url"));
    }
}
