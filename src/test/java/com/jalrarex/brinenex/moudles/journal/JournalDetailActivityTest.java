/*
 * Tests the journal detail screen in two modes: a server journal loaded by url from the fake
 * backend, and a local journal opened with its plan and Journal entity. The server test opens the
 * slide-out index of days and places, jumps to a place's comment, then likes, opens comments,
 * favourites and shares. A url with no route shows a not-found tip. The local test reads places
 * from the plan and unpublishes the journal. The last test delivers a result to a recreated
 * screen. Account 7 is signed in before each test and cleared after.
 */
package com.jalrarex.brinenex.moudles.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;

import java.util.concurrent.TimeUnit;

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

@RunWith(RobolectricTestRunner.class)
public class JournalDetailActivityTest {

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

    /** Opens the journal at url as favourites, search and feeds open it. */
    private static Activity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalDetailActivity.class)
                .putExtra("journal_url", url);
        // Returns right after setup, so the network load the screen starts may still be pending;
        // callers wait for text.
        return Robolectric.buildActivity(JournalDetailActivity.class, intent).setup().get();
    }

    @Test
    public void readsAServerJournalThroughItsIndexAndLikesCommentsFavouritesShares() {
        // Two days. The first has one place whose comment has two images and rating 5; the second
        // has a place with no comment. That gives four index rows: a header and a place for each
        // day.
        TestBackend.server().put("/journals/5.json", "{\"id\":5,\"title\":\"京都三日\",\"summary\":\"慢游古都\",\"user_id\":3,"
                + "\"username\":\"阿明\",\"duration\":2,\"departure_date\":\"2024/05/01\",\"url\":\"/journals/5\",\"intro\":\"前言在此\","
                + "\"comments\":2,\"itinerary\":[{\"city\":\"京都\",\"desc\":\"第一天\",\"locations\":[{\"id\":11,\"name\":\"清水寺\","
                + "\"comment\":{\"id\":21,\"uuid\":\"c-21\",\"desc\":\"红叶很美\",\"images\":[\"a.jpg\",\"b.jpg\"],\"rating\":5}}]},"
                + "{\"city\":\"大阪\",\"locations\":[{\"id\":12,\"name\":\"大阪城\"}]}]}");
        Activity activity = open("/journals/5");
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "京都三日") != null));
        assertNotNull(Shown.text(root, "前言在此"));

        // the index lists days and places; a place in it scrolls the journal to its photos and text
        activity.findViewById(R.id.journal_detail_show_indexer_image).performClick();
        // The index slides in over time, so the looper runs for a second before the test checks
        // that it is fully open, with a right margin of 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, ((RelativeLayout.LayoutParams) activity.findViewById(R.id.journal_detail_indexer_layout).getLayoutParams()).rightMargin);
        ListView index = activity.findViewById(R.id.journal_detail_indexer_list_view);
        for (String shown : new String[]{"DAY 1，京都", "清水寺", "DAY 2，大阪", "大阪城"}) {
            assertTrue(shown, PlanTestData.shows(index, shown));
        }
        // Row 1 is the first place, directly after the DAY 1 header at row 0.
        shadowOf(index).performItemClick(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View body = activity.findViewById(R.id.journal_detail_recycler_view);
        View comment = Shown.text(body, "红叶很美");
        assertNotNull(comment);
        // A comment with images shows the photo pager in the same parent as its text.
        assertEquals(View.VISIBLE, ((View) comment.getParent()).findViewById(R.id.journal_preview_photo_viewpager).getVisibility());

        TestBackend.server().put("/journals/5/like.json", "{\"status\":\"ok\",\"likes\":1}");
        activity.findViewById(R.id.like_comment_share_like_layout).performClick();
        TextView likes = activity.findViewById(R.id.like_comment_share_like);
        // The like count text becomes 1, matching the likes value in the response.
        assertTrue(TestBackend.waitFor(() -> "1".contentEquals(likes.getText())));

        activity.findViewById(R.id.like_comment_share_comment_layout).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentAllActivity.class.getName(), comments.getComponent().getClassName());
        // The comment screen is given the journal url as its comment_url.
        assertEquals("/journals/5", comments.getStringExtra("comment_url"));

        activity.findViewById(R.id.like_comment_share_collection_layout).performClick();
        // The favourite is stored locally for account 7 under the journal type and the journal
        // url.
        assertNotNull(new FavouriteService().getByType(7, FavoriteType.JOURNAL.value(), "/journals/5"));

        activity.findViewById(R.id.like_comment_share_share_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RepostDialog);
    }

    @Test
    public void aMissingJournalSaysSo() {
        // No route is registered for this url, so the load fails. The tip then shows the not-found
        // text and is not clickable.
        Activity activity = open("/journals/9");
        TextView tip = activity.findViewById(R.id.journal_detail_net_error_tip);
        assertTrue(TestBackend.waitFor(() -> tip.getVisibility() == View.VISIBLE));
        assertEquals("该游记不存在或已被删除", tip.getText().toString());
        assertFalse(tip.isClickable());
    }

    @Test
    public void myPublishedJournalShowsMyPlacesAndCanBeUnpublished() {
        // A plan with one place on each of two days; its places fill the index without any network
        // load.
        Plan plan = PlanTestData.plan(new String[]{"浅草寺"}, new String[]{"东京塔"});
        Journal journal = new Journal();
        journal.plan_uuid = plan.uuid;
        journal.user_id = 7;
        // Status 1 marks the journal as published; unpublishing sets it to 0, as checked below.
        journal.status = 1;
        new JournalService().create(journal);
        // as the profile's journal list opens a published journal
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalDetailActivity.class)
                .putExtra("plan_entity", plan).putExtra("journal_entity", journal)
                .putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, false)
                .putExtra(JournalDetailActivity.JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, true);
        Activity activity = Robolectric.buildActivity(JournalDetailActivity.class, intent).setup().get();
        ListView index = activity.findViewById(R.id.journal_detail_indexer_list_view);
        assertTrue(TestBackend.waitFor(() -> PlanTestData.shows(index, "东京塔")));
        assertTrue(PlanTestData.shows(index, "浅草寺"));

        // Unpublishing asks for confirmation. Once confirmed, the stored status is 0 and the
        // screen finishes with RESULT_OK and the JOURNAL_PUBLISHED_CHANGED_NEED_FINISH flag set in
        // its result.
        activity.findViewById(R.id.action_title_menu_journal_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();
        assertEquals(0, new JournalService().getJournal(plan.uuid).status);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(JournalDetailActivity.JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, false));
    }

    @Test
    public void aPlacesResultAfterRecreationDoesNotCrash() {
        TestBackend.server().put("/journals/6.json", "{\"id\":6,\"title\":\"奈良一日\",\"user_id\":3,\"url\":\"/journals/6\","
                + "\"itinerary\":[{\"city\":\"奈良\",\"locations\":[{\"id\":13,\"name\":\"东大寺\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalDetailActivity.class)
                .putExtra("journal_url", "/journals/6");
        // The controller is kept so the same screen can be recreated; get() then returns the new
        // instance.
        ActivityController<JournalDetailActivity> screen = Robolectric.buildActivity(JournalDetailActivity.class, intent).setup();
        assertTrue(TestBackend.waitFor(() -> Shown.text(screen.get().getWindow().getDecorView(), "奈良一日") != null));

        // rotated while the place's detail was open, then back from it
        screen.recreate();
        // Request code 4 with location_result_is_checked goes straight to the recreated instance,
        // as on return from a place's detail. The test only requires that the screen does not
        // finish.
        screen.get().onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("location_result_is_checked", true));
        assertFalse(screen.get().isFinishing());
    }
}
