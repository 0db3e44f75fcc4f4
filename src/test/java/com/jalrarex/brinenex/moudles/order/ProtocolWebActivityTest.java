/*
 * Checks that the order form's agreement link starts ProtocolWebActivity, which shows the purchase
 * agreement title and loads the agreement page into its web view.
 */
package com.jalrarex.brinenex.moudles.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.UiFind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolWebActivityTest {

    @Test
    public void orderFormOpensPurchaseAgreement() {
        OrderWriteActivity form = OrderWriteActivityTest.open(OrderWriteActivityTest.FORM);
        form.findViewById(R.id.protocol).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds the web activity from
        // it.
        ProtocolWebActivity activity = Robolectric.buildActivity(ProtocolWebActivity.class, intent).setup().get();
        assertNotNull(UiFind.text(activity.getWindow().getDecorView(), "旅行家购买协议"));
        assertEquals("http://travelapp.example//products/protocol", shadowOf((WebView) activity.findViewById(R.id.common_webview)).getLastLoadedUrl());
    }
}
