/*
 * Tests BaseActivity's shared behaviour through PhotoPickActivity: toolbar title and home button,
 * starting plan creation for a result, the rule that gates new plans, and the fund dialog shown
 * from the login record. The current user lives in the application, and signOut clears it after
 * each test.
 */
package com.jalrarex.brinenex.moudles.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.FundDialog;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.moudles.plan.PlanAddActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

/** The base screen's own jobs, on one of its screens (the photo picker). */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Saves a user with token "t" plus the account number and makes it current; plan limits and
     * the login-record request depend on this user.
     */
    private static User signIn(int account) {
        User user = new User();
        user.main_account = account;
        user.auth_token = "t" + account;
        new UserService().createUser(user);
        BrinenexApplication.setUser(user);
        return user;
    }

    private static BaseActivity start() {
        BaseActivity screen = Robolectric.buildActivity(PhotoPickActivity.class).setup().get();
        // Idling runs the work the screen posted to the main thread during startup before the test
        // inspects it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void titleBarShowsTitleAndUpCloses() {
        BaseActivity screen = start();
        assertEquals(screen.getString(R.string.photo_pick_activity_title), screen.mToolbar.getTitle().toString());
        // clickMenuItem returns true because home is handled, and handling it finishes the screen.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void createNewPlanOpensPlanAddForResult() {
        BaseActivity screen = start();
        screen.createNewPlan();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PlanAddActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is ADD_PLAN_OK, under which the result of the plan screen comes back.
        assertEquals(BaseActivity.ADD_PLAN_OK, started.requestCode);
    }

    @Test
    public void newPlanNeedsUserAndShareBeyondThreePlans() {
        BaseActivity screen = start();
        // With no signed-in user a new plan is refused.
        assertFalse(screen.canCreateNewPlan());
        signIn(4);
        DBHelper<Plan> plans = new DBHelper<>();
        // The check runs before each save, so plans one to three are allowed; once three plans
        // with uid 4 exist it is refused. A key ending in the account number, key_has_shared_wx_4,
        // lifts the limit.
        for (int i = 0; i < 3; i++) {
            Plan plan = new Plan();
            plan.uid = 4;
            assertTrue(screen.canCreateNewPlan());
            plans.create(plan);
        }
        assertFalse(screen.canCreateNewPlan());
        BrinenexApplication.save("key_has_shared_wx_4", true);
        assertTrue(screen.canCreateNewPlan());
    }

    @Test
    public void signedInStartShowsFundFromLoginRecord() {
        signIn(6);
        // Registered before start, since starting a signed-in screen requests the login record.
        // The amount 12.0 is shown as ¥12 and the reason as the message, and HAS_FUND is saved.
        TestBackend.server().put("/v2/users/login_record", "{\"status\":\"ok\",\"amount\":12.0,\"reason\":\"登录奖励\"}");
        start();
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FundDialog));
        FundDialog fund = (FundDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录奖励", ((TextView) fund.findViewById(R.id.txt_message)).getText().toString());
        assertEquals("¥12", ((TextView) fund.findViewById(R.id.txt_price)).getText().toString());
        assertTrue(BrinenexApplication.getBoolean(BrinenexApplication.HAS_FUND));
        // The dismiss button closes the fund dialog.
        fund.findViewById(R.id.btn_dismiss).performClick();
        assertFalse(fund.isShowing());
    }
}
