/*
 * Drives the launcher screen through its start-up paths under Robolectric, with replies stubbed on
 * the shared TestBackend server. Each test starts WelcomeActivity with a launcher intent and steps
 * the main looper so the start-up request, the terms dialog, the splash delay and the guide pages
 * run in order. It then checks which activity is started next, or that none is. Stored preferences
 * and saved guide keys choose the path: the terms and guide, a plan in progress, an ad splash, or
 * straight home. The cache is cleared before each test and the user is cleared after it, so no
 * test sees another's state.
 */
package com.jalrarex.brinenex.moudles.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.custom.utils.ACache;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.Utils;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Replies cached by earlier tests (ACache keeps its first directory) would stand in for failures. */
    @Before
    public void forgetCachedReplies() {
        // Writing a probe entry gives a file whose parent is the cache directory; every file in
        // that directory, the probe included, is then deleted.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("probe", "");
        for (File f : cache.file("probe").getParentFile().listFiles()) {
            f.delete();
        }
    }

    @After
    public void signOut() {
        // Clears the user set by planInProgressOpensAfterSplash so later tests start signed out.
        BrinenexApplication.setUser(null);
    }

    /** Starts the launcher as the home screen does. */
    private static WelcomeActivity launch() {
        // The MAIN action and LAUNCHER category match a start from the home screen; setup() takes
        // the activity through create, start and resume before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** Lets the splash pass (its request answered, then 2 s) until shown holds. */
    private static void passSplashUntil(BooleanSupplier shown) {
        // Each poll advances the paused main looper by 100 ms, so delayed posts such as the splash
        // timer fire while waitFor keeps checking; the assertion fails the test if the condition
        // never holds.
        assertTrue(TestBackend.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shown.getAsBoolean();
        }));
    }

    @Test
    public void termsAgreedThenGuideLeadsHome() {
        // Start-up reply with code 1, terms text holding an anchor, and an about URL; its fields
        // are read back from the dialog and from the preferences below.
        TestBackend.server().put("/v3/tripapi/startInit?ostype=android", "{\"code\":1,\"msg\":\"\",\"data\":{"
                + "\"cfb_using_tips\":\"请阅读<a href=\\\"http://x/terms\\\">用户协议</a>\",\"znm_about\":\"http://x/about\"}}");
        WelcomeActivity a = launch();
        // The dialog is shown only after the start-up reply is handled, so the test waits for it
        // instead of checking at once.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProtocolDialog));
        Dialog terms = ShadowDialog.getLatestDialog();
        // The expected text is the tips string with the anchor tag removed and only its link text
        // kept.
        assertEquals("请阅读用户协议", ((TextView) terms.findViewById(R.id.protocol_text)).getText().toString());
        terms.findViewById(R.id.agree_text).performClick();
        // Agreeing stores the shown-terms flag and keeps the about URL from the reply.
        assertTrue(PreferencesUtils.getBoolean("key_shown_protocol_dialog"));
        assertEquals("http://x/about", PreferencesUtils.getString("aboutUrl"));

        // page_1 becomes visible once the splash has passed and the guide is showing.
        passSplashUntil(() -> a.findViewById(R.id.page_1).getVisibility() == View.VISIBLE);
        // the current page's dot shows on the page's colour and differs from the other dots
        ViewGroup dots = a.findViewById(R.id.view_pager_indicator);
        // The first indicator dot marks the current page; its colour must differ from the page
        // background and from the second dot.
        int current = ((GradientDrawable) ((ImageView) dots.getChildAt(0)).getDrawable()).getColor().getDefaultColor();
        assertNotEquals(((ColorDrawable) ((View) a.findViewById(R.id.page_1).getParent()).getBackground()).getColor(), current);
        assertNotEquals(((GradientDrawable) ((ImageView) dots.getChildAt(1)).getDrawable()).getColor().getDefaultColor(), current);
        ViewPager guide = a.findViewById(R.id.view_pager);
        // The guide has four pages; jumping to index 3 without animation and idling lays out the
        // last page, which holds the go button.
        assertEquals(4, guide.getAdapter().getCount());
        guide.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.go).performClick();
        // Tapping go starts HomeActivity and finishes the welcome screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedStartUpSkipsTermsAndLaterLaunchGoesHome() {
        // Marks this as a later launch; no startInit reply is registered in this test, so start-up
        // proceeds without the terms text.
        PreferencesUtils.putBoolean("key_is_first_enter", false);
        WelcomeActivity a = launch();
        // page_0 existing shows the layout is in place.
        assertTrue(TestBackend.waitFor(() -> a.findViewById(R.id.page_0) != null));
        // No terms dialog is shown on this path.
        assertNull(ShadowDialog.getLatestDialog());
        // The service-terms preference falls back to the bundled asset page.
        assertEquals("file:///android_asset/service_protocol.html", PreferencesUtils.getString("key_user_service_protocol"));
        // 1.5 s of main-looper time is enough for HomeActivity to start.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Guides all seen before (an update of the app): the splash leads to the plan in progress. */
    @Test
    public void planInProgressOpensAfterSplash() {
        // All four guide keys set to 1 mark every guide as already seen, so no guide pages are
        // shown.
        for (String key : new String[]{"has_shown_guide", "has_shown_guide_plan_partner", "has_shown_guide_mxp1", "has_show_guide_believe1"}) {
            BrinenexApplication.save(key, 1);
        }
        // A signed-in user plus a plan departing today with a two-day duration gives a plan in
        // progress.
        User user = new User();
        user.main_account = 8;
        BrinenexApplication.setUser(user);
        Plan plan = new Plan();
        plan.title = "今日出发";
        plan.duration = 2;
        // Today's date in yyyy/MM/dd form, so the plan starts on the day of the test.
        plan.departure_date = Utils.getDateStr(new Date(), "yyyy/MM/dd");
        plan = new PlanService().create(plan, new ArrayList<PlanDestination>());

        WelcomeActivity a = launch();
        // Waits for whichever activity starts first; the next lines check that it is the plan's
        // detail screen.
        passSplashUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlanDetailActivity.class.getName(), next.getComponent().getClassName());
        // The started screen carries the created plan's id as its plan_id extra.
        assertEquals(plan.id, next.getSerializableExtra("plan_id"));
    }

    @Test
    public void adPageTapOpensHomeThenAdPage() {
        for (String key : new String[]{"has_shown_guide", "has_shown_guide_plan_partner", "has_shown_guide_mxp1", "has_show_guide_believe1"}) {
            BrinenexApplication.save(key, 1);
        }
        BackendServer server = TestBackend.server();
        // Splash-screen reply with an image, title and target URL, and on set to true.
        server.put("/v2/discovery/splash_screen.json", "{\"img\":\"http://x/ad.jpg\",\"title\":\"夏日特惠\",\"url\":\"http://x/sale\",\"on\":true}");
        WelcomeActivity a = launch();
        // The ad is ready once the wel field is set and the guide image has a click listener.
        passSplashUntil(() -> a.wel != null && a.findViewById(R.id.new_feature_guide_image).hasOnClickListeners());
        a.findViewById(R.id.new_feature_guide_image).performClick();
        // home and the ad page start as one stack
        Map<String, Intent> started = new HashMap<>();
        // Drains every started intent into a map keyed by class name; two entries mean two
        // different screens started.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            started.put(i.getComponent().getClassName(), i);
        }
        assertEquals(2, started.size());
        assertTrue(started.containsKey(HomeActivity.class.getName()));
        assertEquals("http://x/sale", started.get(WebViewActivity.class.getName()).getStringExtra(WebViewActivity.URL));
        // 2.5 s later nothing more has started, so the splash timer does not open home a second
        // time after the tap.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        PreferencesUtils.putBoolean("key_is_first_enter", false);
        // Builds the controller directly, unlike launch(), so the test can drive pause, stop and
        // destroy.
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                        .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        WelcomeActivity a = c.get();
        assertTrue(TestBackend.waitFor(() -> a.findViewById(R.id.page_0) != null));
        a.onBackPressed();
        c.pause().stop().destroy();
        // After back and destroy, letting the splash delay pass must start nothing.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void backOnTheAdSplashOpensNothingLater() throws InterruptedException {
        // The ad splash activity is started without an intent, then back is pressed and the test
        // waits 3 s of wall-clock time before checking that no activity was started.
        NextShanpingActivity a = Robolectric.buildActivity(NextShanpingActivity.class).setup().get();
        a.onBackPressed();
        Thread.sleep(3000);
        assertNull(shadowOf(a).peekNextStartedActivity());
    }
}
