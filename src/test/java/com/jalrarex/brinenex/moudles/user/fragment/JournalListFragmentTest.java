/*
 * Exercises the list of the signed-in user's plans and journals, shown as the first tab of their
 * own profile. Plans are created locally through PlanService, then the profile of user 7 is
 * opened. The tests tap, long-press and confirm dialogs on rows. They then check the screens
 * started, the local store, the row order, and for a deletion the change record posted to the sync
 * endpoint.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.journal.JournalEditActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tall screen qualifier gives the list room to lay out every row, so getChildAt can reach
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class JournalListFragmentTest {

    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
    }

    @After
    public void logOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Saves a two-day plan locally with one destination; its duration and departure date make up
     * the subtitle checked later.
     */
    private static Plan plan(String title) {
        Plan plan = new Plan();
        plan.title = title;
        plan.duration = 2;
        plan.departure_date = "2024/05/01";
        PlanDestination destination = new PlanDestination();
        destination.name = "东京";
        destination.destinations = "[{\"country\":\"日本\",\"city\":\"东京\"}]";
        return new PlanService().create(plan, Collections.singletonList(destination));
    }

    /** My own profile, whose first tab is this list. */
    private static ProfileActivity openMyProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, 7);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Idles the main looper so the posted list loading finishes before the caller reads rows.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void longPress(ListView list, int position, String menuItem) {
        // Calls the long-click listener directly, passing position as both position and id, then
        // taps the named entry in the context dialog; the assertion fails if that text is not
        // shown.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), menuItem));
    }

    @Test
    public void myPlansAreListedOpenedAndDeleted() {
        Plan plan = plan("京都之行");
        // Stores revision 5 for user 7, the same max_revision the sync stub below answers with.
        BrinenexApplication.saveCurrentRevision(7, 5);
        TestBackend.server().put("/users/sync.json", "{\"max_revision\":5}");
        ProfileActivity activity = openMyProfile();
        ListView list = activity.findViewById(R.id.scroll);
        assertTrue(PlanTestData.shows(list, "京都之行"));
        assertTrue(PlanTestData.shows(list, "2天 / 2024.05.01"));

        // Position 1 because row 0 is the list header, so the plan is the first data row.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanDetailActivity.class.getName(), open.getComponent().getClassName());
        // The plan detail receives the plan id as an int extra named plan_id.
        assertEquals((int) plan.id, open.getIntExtra("plan_id", 0));
        // an unpublished journal opens in the editor
        list.getChildAt(1).findViewById(R.id.journal_img_publish_state).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(JournalEditActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(plan.uuid, write.<Plan>getParcelableExtra("plan_entity").uuid);

        longPress(list, 1, "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();
        // Deletion removes the plan from the local store at once, before the list refreshes.
        assertNull(new PlanService().getPlan(plan.id));
        // Runs tasks delayed by up to one second, which lets the list reload without the deleted
        // plan.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Waits for exactly one sync request, then scans its changes for an entry whose unique_id
        // is the plan's uuid and whose change_type is DELETE.
        assertTrue(TestBackend.waitFor(() -> TestBackend.server().records("/users/sync.json").size() == 1));
        JsonArray changes = TestBackend.server().records("/users/sync.json").get(0).getAsJsonObject().getAsJsonArray("changes");
        boolean deleted = false;
        for (int i = 0; i < changes.size(); i++) {
            deleted |= plan.uuid.equals(changes.get(i).getAsJsonObject().get("unique_id").getAsString())
                    && changes.get(i).getAsJsonObject().get("change_type").getAsInt() == ChangedType.DELETE.value();
        }
        assertTrue(deleted);
    }

    @Test
    public void aPinnedPlanComesFirstUntilUnpinned() {
        Plan kyoto = plan("京都之行");
        plan("大阪之行");
        ProfileActivity activity = openMyProfile();
        ListView list = activity.findViewById(R.id.scroll);
        // the newest plan first
        assertTrue(PlanTestData.shows(list.getChildAt(1), "大阪之行"));

        // Position 2 is the older plan, the second data row after the header.
        longPress(list, 2, "置顶");
        ShadowLooper.idleMainLooper();
        // Pinning stores the plan id as the app's top plan and moves that row first, with its
        // pinned marker visible and the other row's marker hidden.
        assertEquals((int) kyoto.id, BrinenexApplication.getTopPlanId());
        assertTrue(PlanTestData.shows(list.getChildAt(1), "京都之行"));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.profile_top_plan_state).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.profile_top_plan_state).getVisibility());

        // Unpinning returns the list to newest-first order, and the marker is hidden again.
        longPress(list, 1, "取消置顶");
        ShadowLooper.idleMainLooper();
        assertTrue(PlanTestData.shows(list.getChildAt(1), "大阪之行"));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.profile_top_plan_state).getVisibility());
    }
}
