/*
 * Checks Home's own controls: the bottom tabs switching the ViewPager, search, the popup menu, and
 * leaving with two back presses. It also covers the left menu's destination callback, the plus
 * handle's three create actions, an event link passed in the start intent, and the update check.
 * start() launches Home with a plain intent. next() reads the class of the next activity Home
 * started. Most tests assert on started intents, dialogs and toasts; only the update check
 * registers a stub response.
 */
package com.jalrarex.brinenex.moudles.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.find.SearchActivity;
import com.jalrarex.brinenex.moudles.home.fragment.HomeLeftMenuFragment;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.plan.PlanAddActivity;
import com.jalrarex.brinenex.moudles.setting.SettingMenuActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Home as the welcome screen starts it. */
    private static HomeActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Each call removes that intent from Robolectric's record, so successive calls see successive
     * starts.
     */
    private static String next(HomeActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsSearchBarAndMenu() {
        HomeActivity a = start();
        ViewPager pager = a.findViewById(R.id.content_frame);
        // Home opens on the inspiration page, index 0; the destination tab is index 1 and the user
        // tab index 2.
        assertEquals(0, pager.getCurrentItem());
        a.findViewById(R.id.home_bar_destination).performClick();
        assertEquals(1, pager.getCurrentItem());
        a.findViewById(R.id.home_bar_user).performClick();
        assertEquals(2, pager.getCurrentItem());
        a.findViewById(R.id.home_bar_inspiration).performClick();
        assertEquals(0, pager.getCurrentItem());

        a.findViewById(R.id.home_bar_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(a));

        // The menu is a PopupWindow, so it is found through the application shadow instead of as a
        // dialog.
        a.findViewById(R.id.home_bar_menu_group).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menu_setting).performClick();
        // Choosing an item closes the popup before the chosen screen is started.
        assertFalse(menu.isShowing());
        assertEquals(SettingMenuActivity.class.getName(), next(a));
        // manual sync asks a signed-out user to log in first
        menu.getContentView().findViewById(R.id.menu_sync).performClick();
        // No user is signed in here, so sync shows the login dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // The dialog is dismissed so the back presses below reach the activity instead of the
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // leaving takes two back presses
        a.onBackPressed();
        // The first press only shows a warning; the second one finishes the activity.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leftMenuDestinationAsksForTheDestinationPage() {
        // Hosts the fragment alone in a plain FragmentActivity, so no part of Home reacts to the
        // click.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeLeftMenuFragment menu = new HomeLeftMenuFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        List<Integer> pages = new ArrayList<>();
        // Records each page the menu asks for; closePage plays no part in this check.
        menu.setHomePageSelectCallback(new HomeLeftMenuFragment.HomePageSelectCallback() {
            @Override
            public void selectPageMode(int page) {
                pages.add(page);
            }

            @Override
            public void closePage() {
            }
        });
        host.findViewById(R.id.home_left_destination).performClick();
        assertEquals(Arrays.asList(HomeActivity.DESTINATION_PAGE_MODE), pages);
        // The destination entry only reports the page through the callback and starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void plusHandleStartsNewPlanImpressionAndCustomTrip() {
        HomeActivity a = start();
        a.findViewById(R.id.actions_edit_mask_layout).performClick();
        // Runs the main looper for one second so that delayed work showing the handle has time to
        // complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.findViewById(R.id.handle_layout).isShown());
        a.findViewById(R.id.creat_plan).performClick();
        assertEquals(PlanAddActivity.class.getName(), next(a));
        a.findViewById(R.id.impression_layout).performClick();
        Intent impression = shadowOf(a).getNextStartedActivity();
        assertEquals(PoiCommentEditActivity.class.getName(), impression.getComponent().getClassName());
        // The impression entry marks the edit screen as writing a new impression.
        assertTrue(impression.getBooleanExtra(PoiCommentEditActivity.EXTRA_POI_WRITE_IMPRESSION, false));
        a.findViewById(R.id.custom_layout).performClick();
        assertEquals(SubmitRequirementActivity.class.getName(), next(a));
    }

    @Test
    public void eventLinkOpensThatEvent() {
        // The event path in the start intent should be passed on unchanged to the event screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("find_event_url", "/events/42");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idles the main looper so work Home posted during setup runs before the started activity
        // is read.
        ShadowLooper.idleMainLooper();
        Intent event = shadowOf(a).getNextStartedActivity();
        assertEquals(FindEventCommentActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("/events/42", event.getStringExtra("find_event_url"));
    }

    @Test
    public void updateCheckOffersNewerVersion() {
        // Sets the installed version below the version the server offers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0";
        // A newer update that is not forced, with release notes.
        TestBackend.server().put("/v1/android_update",
                "{\"version_code\":\"1.2\",\"force_update\":false,\"details\":\"修复若干问题\",\"download_url\":\"http://x/app.apk\"}");
        start();
        // Advances the looper three seconds, then polls for the dialog, since the response arrives
        // asynchronously.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The dialog's tip shows the release notes from the response.
        assertEquals("修复若干问题", ((TextView) update.findViewById(R.id.common_dialog_tip)).getText().toString());
    }
}
