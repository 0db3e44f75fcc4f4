/*
 * Tests the shared web page screen through WebViewActivity, opened on a fixed page. One test calls
 * the JavaScript bridge object registered on the WebView and checks the native screen each call
 * starts, plus the login prompt for a signed-out like. Others feed URLs to the WebViewClient to
 * see which stay in the page and which leave as intents. The last checks that cookies set for an
 * order page are copied whole into the app's cookie store for the API host.
 */
package com.jalrarex.brinenex.moudles.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.moudles.custom.protocol.PersistentCookieStore;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;

import java.net.HttpCookie;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    private WebViewActivity page;
    private WebView web;

    /**
     * Keeps the activity and its WebView in fields for the helpers and assertions; every test
     * calls this first.
     */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.URL, "http://x/events");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = page.findViewById(R.id.common_webview);
    }

    /**
     * Idles the main looper first, since bridge calls may post their work there, then takes the
     * next started intent.
     */
    private Intent next() {
        ShadowLooper.idleMainLooper();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void pageAgentOpensNativeScreens() {
        open();
        // Fetches the object registered under the name the page's scripts call.
        BaseWebViewActivity.JsObject agent = (BaseWebViewActivity.JsObject) shadowOf(web).getJavascriptInterface("CfbAndroidAgent");
        agent.journal("/journals/3");
        Intent journal = next();
        assertEquals(JournalDetailActivity.class.getName(), journal.getComponent().getClassName());
        assertEquals("/journals/3", journal.getStringExtra("journal_url"));
        agent.user(5);
        assertEquals(5, next().getIntExtra(ProfileActivity.EXTRA_UID, 0));
        agent.webview("/events/6");
        // A relative path passed to webview is prefixed with HttpClient.OUTER_HOST_URL.
        assertEquals(HttpClient.OUTER_HOST_URL + "/events/6", next().getStringExtra(WebViewActivity.URL));
        // liking asks a signed-out reader to log in
        agent.like(1, "/plans/1", 1);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void webLinksStayInThePageOtherSchemesLeave() {
        open();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the page's own host returns true and is loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://x/next"));
        assertEquals("http://x/next", shadowOf(web).getLastLoadedUrl());
        // A non-web scheme is handed to the system as a browsable intent with the full URL as its
        // data.
        client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=abc");
        Intent out = next();
        assertEquals(Uri.parse("weixin://dl/business/?t=abc"), out.getData());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void linkToAnotherSiteOpensInTheBrowserNotInThePage() {
        open();
        // A link to a different host leaves the page on its first URL and goes out as a view
        // intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/offer");
        assertEquals("http://x/events", shadowOf(web).getLastLoadedUrl());
        Intent out = next();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("http://elsewhere.example/offer"), out.getData());
    }

    @Test
    public void orderPageCookiesAreKeptWhole() {
        open();
        String city = "http://m.customtrip.example/order/#/city";
        CookieManager.getInstance().setCookie(city, "znmapp=");
        // The value ends in an equals sign, which a naive split on '=' would cut off; the
        // assertion below expects it intact.
        CookieManager.getInstance().setCookie(city, "user_info=eyJpZCI6MX0=");
        shadowOf(web).getWebViewClient().onPageFinished(web, city);
        String kept = null;
        // Reads back from the store for the API host with the same path, trimming each name since
        // names taken from a cookie header may carry leading spaces.
        for (HttpCookie c : PersistentCookieStore.getInstance().get(URI.create("http://api.customtrip.example/order/#/city"))) {
            if ("user_info".equals(c.getName().trim())) kept = c.getValue();
        }
        assertEquals("eyJpZCI6MX0=", kept);
    }
}
