/*
 * A Robolectric test searches products by keyword. It primes the first results page, waits until
 * the result appears in the recycler view, taps it, and checks that the detail screen gets that
 * Product under ProductDetailAcrivity.PRODUCT.
 */
package com.jalrarex.brinenex.moudles.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.custom.UiFind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SerchProductListActivityTest {

    @Test
    public void listsFoundProductsAndOpensOne() {
        // the first page is asked from offset 0
        TestBackend.server().put("/search.json?keyword=海岛&offset=0&type=6", "{\"total\":4,\"items\":["
                + "{\"productId\":\"s4\",\"title\":\"普吉岛浮潜\",\"price\":180}]}");
        // The keyword reaches the screen through the KEY_WORDS extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SerchProductListActivity.class).putExtra("KEY_WORDS", "海岛");
        SerchProductListActivity activity = Robolectric.buildActivity(SerchProductListActivity.class, intent).setup().get();
        View list = activity.findViewById(R.id.recycler_view);
        // Results load asynchronously, so the test waits for the title to show before tapping.
        assertTrue(TestBackend.waitFor(() -> UiFind.text(list, "普吉岛浮潜") != null));
        UiFind.tap(list, "普吉岛浮潜");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The tapped row's Product travels whole, as a parcelable, to the detail screen.
        assertEquals("s4", ((Product) detail.getParcelableExtra(ProductDetailAcrivity.PRODUCT)).getProductId());
    }
}
