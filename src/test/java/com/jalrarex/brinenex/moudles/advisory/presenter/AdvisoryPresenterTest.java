/*
 * Drives AdvisoryPresenter and EditAdvisoryPresenter directly on a bare Activity host, with no
 * real screen. Results are read from TextViews, toasts, dialogs, the host's next started Intent
 * and the fake backend's request records.
 */
package com.jalrarex.brinenex.moudles.advisory.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.advisory.bean.AdvisoryDetailBean;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The consultation presenters' rules: order states and their actions, prices, routes, and the request's checks. */
@RunWith(RobolectricTestRunner.class)
public class AdvisoryPresenterTest {

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh host and an empty queue
     * of started intents.
     */
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void orderStatesNameTheirStepAndWaitingOrdersCanBeCancelled() {
        AdvisoryPresenter presenter = new AdvisoryPresenter(host);
        TextView text = new TextView(host);
        // Status codes 1 to 5 map to these texts in order, and an unknown code such as "x" clears
        // the text. With false as the last argument, status 3 shows 评价完成 instead of 服务待评价.
        String[] expected = {"等待接单", "已接单", "服务待评价", "已取消", "已关闭", ""};
        String[] states = {"1", "2", "3", "4", "5", "x"};
        for (int i = 0; i < states.length; i++) {
            presenter.setOrderStatusText(text, states[i], true);
            assertEquals(expected[i], text.getText().toString());
        }
        presenter.setOrderStatusText(text, "3", false);
        assertEquals("评价完成", text.getText().toString());

        AdvisoryDetailBean.DataBean order = new AdvisoryDetailBean.DataBean();
        order.order_id = "9";
        order.service_status = "1";
        // A waiting order (status 1) offers 取消咨询; confirming the dialog posts cancelOrder with
        // order_id 9 and toasts success.
        presenter.setOperatorStyle(text, order, 6);
        assertEquals("取消咨询", text.getText().toString());
        text.performClick();
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定取消咨询");
        assertTrue(TestBackend.waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("9", TestBackend.server().records("/v3/consultOrder/cancelOrder").get(0).getAsJsonObject().get("order_id").getAsString());
    }

    @Test
    public void voucherLowersTheLaunchPriceButNeverBelowZero() {
        TextView text = new TextView(host);
        // With no voucher only the base price shows; a voucher of 5 gives 9.9 − 5 = 4.9, and a
        // voucher equal to the price gives 0元.
        AdvisoryPresenter.updateLaunchText(text, null);
        assertEquals("9.9元预约咨询", text.getText().toString());
        AdvisoryPresenter.updateLaunchText(text, "5");
        assertEquals("9.9元预约咨询（券后4.9元）", text.getText().toString());
        AdvisoryPresenter.updateLaunchText(text, "9.9");
        assertEquals("9.9元预约咨询（券后0元）", text.getText().toString());
    }

    @Test
    public void customRouteTakesPlacesOnlyWhenIdsAndNamesPair() {
        AdvisoryPresenter presenter = new AdvisoryPresenter(host);
        // Ids and names are split on commas and paired by position, so index 1 is 32 with 大阪; the
        // day count is passed on as the dayCount extra.
        presenter.startCustomRoute("31,32", "京都,大阪", "5", "7");
        Intent intent = shadowOf(host).getNextStartedActivity();
        List<DestinationBean.DestinationItemBean> places = (List<DestinationBean.DestinationItemBean>) intent.getSerializableExtra("selectedDestinations");
        assertEquals("大阪", places.get(1).place_name_cn);
        assertEquals("32", places.get(1).place_id);
        assertEquals("5", intent.getStringExtra("dayCount"));
        // Two ids but one name do not pair, so the destination list is empty rather than partly
        // filled.
        presenter.startCustomRoute("31,32", "京都", "5", "7");
        assertTrue(((List<?>) shadowOf(host).getNextStartedActivity().getSerializableExtra("selectedDestinations")).isEmpty());
    }

    @Test
    public void consultationNeedsEachFieldInTurnAndABookableTime() {
        EditAdvisoryPresenter presenter = new EditAdvisoryPresenter(host);
        // Checks stop at the first missing field and toast it: destination, then travel time, then
        // day count.
        presenter.launchAdvisory(new ArrayList<>(), "电话", "2030.01.01 10:00", "", null);
        assertEquals("请选择咨询目的地", ShadowToast.getTextOfLatestToast());
        List<DestinationBean.DestinationItemBean> places = new ArrayList<>();
        places.add(new DestinationBean.DestinationItemBean("31", "京都"));
        presenter.launchAdvisory(places, "电话", "2030.01.01 10:00", "", null);
        assertEquals("请选择出行时间", ShadowToast.getTextOfLatestToast());
        FlexboxLayout times = new FlexboxLayout(host);
        // One clickable child is built per label; clicking index 1 picks 1个月内 as the travel time.
        presenter.initFlexLayout(times, new String[]{"暂未确定", "1个月内"}, null, true);
        times.getChildAt(1).performClick();
        presenter.launchAdvisory(places, "电话", "2030.01.01 10:00", "", null);
        assertEquals("请选择出行天数", ShadowToast.getTextOfLatestToast());

        FlexboxLayout slots = new FlexboxLayout(host);
        // Slots start from the current time. Clicking the first one toasts that it is outside
        // service hours, and the contact time stays 0.
        presenter.initTimeFlex(slots, System.currentTimeMillis(), "", 24);
        slots.getChildAt(0).performClick();
        assertEquals("当前不是服务时间\n请重现选择沟通时间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, presenter.getContactTime());
    }
}
