/*
 * Tests the order list, which sorts orders fetched from TestBackend into three tabs by state and
 * opens a tapped order. Orders come from OrderDetailActivityTest.order with a status and an age.
 * Their ids and titles are changed by string replacement, so each tab's rows can be told apart.
 * The tab of completed orders is expected to make its own request with status=3 when the general
 * list has none of them.
 */
package com.jalrarex.brinenex.moudles.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.moudles.custom.UiFind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {

    @Test
    public void sortsOrdersIntoTabsByStateAndOpensOne() {
        // unpaid for 40 minutes: expired; cancelled
        TestBackend.server().put("/v2/orders?limit=10", "{\"status\":\"ok\",\"orders\":[" + OrderDetailActivityTest.order(0, 40) + ","
                + OrderDetailActivityTest.order(1, 90).replace("\"id\":55", "\"id\":57").replace("巴黎一日游", "罗马一日游") + "]}");
        // no paid order among them: the tab of paid orders asks for its own
        TestBackend.server().put("/v2/orders?limit=10&status=3", "{\"status\":\"ok\",\"orders\":["
                + OrderDetailActivityTest.order(3, 60).replace("\"id\":55", "\"id\":56").replace("巴黎一日游", "伦敦一日游") + "]}");
        // as OrderDetailActivity starts it
        MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.mview_pager);
        // The adapter appears only after the list loads. The unpaid order created 40 minutes ago
        // is labelled "已过期", which marks the load as done.
        assertTrue(TestBackend.waitFor(() -> pager.getAdapter() != null && UiFind.text(pager, "已过期") != null));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("已完成", pager.getAdapter().getPageTitle(1));
        // Pages are fetched as fragments from the adapter, and their views are searched directly.
        View paid = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertTrue(TestBackend.waitFor(() -> UiFind.text(paid, "伦敦一日游") != null));
        assertNotNull(UiFind.text(paid, "已完成"));

        // Idling after switching tabs lets the third page's fragment build its view.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View cancelled = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertNotNull(UiFind.text(cancelled, "已取消"));
        // The expired unpaid order is listed with the cancelled one, and no completed order
        // appears here.
        assertNotNull(UiFind.text(cancelled, "已过期"));
        assertNull(UiFind.text(cancelled, "已完成"));

        UiFind.tap(cancelled, "罗马一日游");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 57 is the id given to the cancelled order renamed 罗马一日游.
        assertEquals(Integer.valueOf(57), ((Order) detail.getParcelableExtra(OrderDetailActivity.ORDER_DETAIL)).getId());
    }
}
