/*
 * Checks the travel fund screen. The balance and log list come from the funds response, the banner
 * opens the rules page in a web view, and the exchange text copies a contact name to the clipboard
 * after a confirm dialog. The activity is started with a plain intent, and its list is polled
 * until the response has bound.
 */
package com.jalrarex.brinenex.moudles.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FundActivityTest {

    @Test
    public void showsBalanceAndLogsOpensBannerAndCopiesExchangeContact() {
        // A balance of 35.8 and two log entries, one with a positive amount and one with a
        // negative amount.
        TestBackend.server().put("/v2/users/funds.json?offset=0", "{\"status\":\"ok\",\"data\":{\"sum\":35.8,\"url\":\"http://fund.example/rules\","
                + "\"image\":\"http://img.example/fund.png\",\"logs\":[{\"amount\":50,\"date\":\"2030-01-02\",\"reason\":\"邀请奖励\"},"
                + "{\"amount\":-14.2,\"date\":\"2030-02-03\",\"reason\":\"订单抵扣\"}]}}");
        // as the profile starts it
        FundActivity activity = Robolectric.buildActivity(FundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FundActivity.class)).setup().get();
        View list = activity.findViewById(R.id.fund_listview);
        // Waits for the last log entry, so the whole list has bound.
        assertTrue(TestBackend.waitFor(() -> UiFind.text(list, "订单抵扣") != null));
        // 35.8 is shown as ¥35: the fraction is dropped, not rounded up to 36.
        assertEquals("¥35", ((TextView) activity.findViewById(R.id.view_txt_price)).getText().toString());
        // The positive amount is labelled as income and the negative one as expense.
        assertNotNull(UiFind.text(list, "收入"));
        assertNotNull(UiFind.text(list, "支出"));

        activity.findViewById(R.id.view_drawee).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web view receives the rules url taken from the response.
        assertEquals("http://fund.example/rules", web.getStringExtra(WebViewActivity.URL));

        activity.findViewById(R.id.exchange_text).performClick();
        // Copying happens only after the dialog's confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("travel_fund_helper", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
