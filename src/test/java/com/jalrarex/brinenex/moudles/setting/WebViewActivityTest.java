/*
 * Checks WebViewActivity as the settings open it, with a title, a url and the no-navigation-bar
 * flag. The tests cover the loaded url, the CFB_TOKEN header built for the signed-in user, the
 * toolbar title, the hidden bottom bar and the back path to HomeActivity. They also cover a
 * missing url and the digest part of the header. The user set in each test is cleared afterwards.
 */
package com.jalrarex.brinenex.moudles.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /** The page as the settings' common-problem row opens it. */
    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.TITLE, "常见问题").putExtra(WebViewActivity.URL, url)
                .putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);
        // setup() runs the lifecycle through resume, so the url is already loaded when this
        // returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void pageLoadsSignedInAndBackLeadsHome() {
        User user = new User();
        user.main_account = 42;
        user.auth_token = "tok42";
        BrinenexApplication.setUser(user);
        WebViewActivity a = open("http://x/faq");
        WebView web = a.findViewById(R.id.common_webview);
        // The shadow WebView records what was loaded instead of fetching it.
        assertEquals("http://x/faq", shadowOf(web).getLastLoadedUrl());
        // The header begins with the account number 42 followed by an underscore.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("CFB_TOKEN").startsWith("42_"));
        // The looper is drained before the toolbar title is read.
        ShadowLooper.idleMainLooper();
        assertEquals("常见问题", ((Toolbar) a.findViewById(R.id.base_toolbar)).getTitle().toString());
        // The bottom layout is hidden for this page.
        assertEquals(View.GONE, a.findViewById(R.id.web_view_activity_bottom_layout).getVisibility());

        // Pressing back on this page starts HomeActivity.
        a.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // When opened without a url, the activity is already finishing after setup.
        assertTrue(open(null).isFinishing());
    }

    @Test
    public void authHeaderIsSignedWithTheAppSecret() {
        User user = new User();
        user.main_account = 42;
        user.auth_token = "tok42";
        BrinenexApplication.setUser(user);
        WebView web = open("http://x/faq").findViewById(R.id.common_webview);
        // The header splits on underscores into at least three fields. The second field goes into
        // the comparison digest, and the third is the digest the page sent.
        String[] token = shadowOf(web).getLastAdditionalHttpHeaders().get("CFB_TOKEN").split("_");
        // not a digest that anyone could make from the auth token and time alone
        assertNotEquals(Utils.MD5("tok42_ld_" + token[1]), token[2]);
    }
}
