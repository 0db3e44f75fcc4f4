/*
 * Tests, under Robolectric, how BaseFragment gates plan creation and how it defers work until its
 * view exists. createNewPlan is checked twice: with nobody signed in it must show a login dialog,
 * and with a signed-in user who owns three plans it must show a share dialog first. The signed-in
 * user and SyncService's static flag are shared by all tests, so signOut clears both before and
 * after each test. Every fragment is attached through add before it is used.
 */
package com.jalrarex.brinenex.moudles.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.ShareBrinenexDialog;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.moudles.plan.PlanAddActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /** A page with a view, like the feed pages that queue their first load. */
    public static class Page extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Any non-null view is enough here, because only a created view matters for the queued
            // action, not what the view contains.
            return new FrameLayout(inflater.getContext());
        }
    }

    /**
     * setup() drives the activity through create, start and resume, so commitNow in add can attach
     * fragments right away; JUnit builds a new instance for each test, so every test gets its own
     * host.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** The sync a login starts may still run when a test ends; its flag is static. */
    @Before
    @After
    public void signOut() {
        // A login in createNewPlanLogsInFirst may start a sync that outlives the test, so the
        // static user and the sync flag are both reset on each side of every test.
        BrinenexApplication.setUser(null);
        SyncService.isSyncinng = false;
    }

    private <F extends BaseFragment> F add(F fragment) {
        // commitNow attaches the fragment and runs its view creation before returning, so callers
        // can use it at once; android.R.id.content is the activity's root content frame.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private Intent nextStarted() {
        // Pops the next intent the host started; Robolectric returns null when nothing was
        // started, which is what createNewPlanOverThreePlansAsksForShareFirst asserts.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void createNewPlanLogsInFirst() {
        // The login response is stubbed before the click, because the dialog posts to this path
        // and the reply arrives off the main thread.
        TestBackend.server().put("/users/login.json", "{\"id\":3,\"name\":\"阿三\",\"auth_token\":\"t3\"}");
        BaseFragment page = add(new BaseFragment());
        // No user is signed in (signOut ran before), so createNewPlan must open a LoginDialog; the
        // cast fails if any other dialog comes up.
        page.createNewPlan();
        final LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_mail)).setText("a3@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();

        // The dialog closes only after the login reply comes back, and only then is the plan
        // screen started.
        assertTrue(TestBackend.waitFor(() -> !login.isShowing()));
        assertEquals(PlanAddActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void createNewPlanOverThreePlansAsksForShareFirst() {
        User user = new User();
        user.main_account = 8;
        // The user is stored as well as set as current, so the plan count for main_account 8 can
        // be read from the database.
        new UserService().createUser(user);
        BrinenexApplication.setUser(user);
        DBHelper<Plan> plans = new DBHelper<>();
        // Three plans for uid 8 already exist, so the next one would be the fourth, which needs a
        // share first.
        for (int i = 0; i < 3; i++) {
            Plan plan = new Plan();
            plan.uid = 8;
            plans.create(plan);
        }
        ShareSDK.initSDK(host); // as the home screen does on start
        BaseFragment page = add(new BaseFragment());

        page.createNewPlan();
        // No activity may start yet; the share dialog has to come first.
        assertNull(nextStarted());
        ShareBrinenexDialog share = (ShareBrinenexDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.common_dialog_confirm_btn).performClick();
        // The share callback and its toast are posted to the main looper, so the looper is drained
        // before checking them.
        ShadowLooper.idleMainLooper();
        List<Object[]> shared = ShareSDK.getShared();
        // ShareSDK.getShared() lists the shares; the first element of the latest entry is the
        // platform name, which must be WechatMoments.
        assertEquals(WechatMoments.NAME, shared.get(shared.size() - 1)[0]);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // After a successful share, the same call goes straight to the plan screen.
        page.createNewPlan();
        assertEquals(PlanAddActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void actionPostedBeforeViewRunsOnceViewExists() {
        Page page = new Page();
        // A one-element array lets the lambda change the count while the variable stays
        // effectively final.
        final int[] runs = {0};
        Runnable action = () -> runs[0]++;
        page.postAfterViewCreated(action);
        // Posting before the fragment has a view must not run the action.
        assertEquals(0, runs[0]);
        add(page);
        // Attaching creates the view, and the action then runs from the main looper; a count of 1
        // shows it ran exactly once.
        ShadowLooper.idleMainLooper();
        assertEquals(1, runs[0]);
    }
}
