/*
 * A Robolectric test starts RecommendWebActivity the way the splash ad does. It checks that the
 * title shows and the url loads into the WebView. With breakHome true, pressing back starts
 * HomeActivity and finishes the page.
 */
package com.jalrarex.brinenex.moudles.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendWebActivityTest {

    @Test
    public void showsPageAndFromSplashGoesBackHome() {
        // as the splash ad starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendWebActivity.class)
                .putExtra("title", "春季特惠").putExtra("url", "http://shop.example/spring").putExtra("breakHome", true);
        // The breakHome extra set above changes what back does.
        RecommendWebActivity activity = Robolectric.buildActivity(RecommendWebActivity.class, intent).setup().get();
        assertNotNull(UiFind.text(activity.getWindow().getDecorView(), "春季特惠"));
        assertEquals("http://shop.example/spring", shadowOf((WebView) activity.findViewById(R.id.common_webview)).getLastLoadedUrl());
        activity.onBackPressed();
        // HomeActivity opens in place of a plain return to a previous screen, and the page
        // finishes.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
