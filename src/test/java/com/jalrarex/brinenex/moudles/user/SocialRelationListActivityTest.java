/*
 * Drives the screen that lists whom a user follows and who follows them, under Robolectric, with a
 * stub backend that answers fixed JSON for each request path. Each test signs in user 7, puts
 * canned responses on the shared TestBackend server, starts the activity with the counts a profile
 * passes, and waits for the asynchronous loads to fill the lists. The first test follows a
 * follower back and checks that this user joins the following list, and that row clicks and the
 * menu start the expected screens. The second unfollows on a paged list, then checks the next
 * page's offset and the net change returned on finish.
 */
package com.jalrarex.brinenex.moudles.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.service.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SocialRelationListActivityTest {

    /**
     * The user is also saved through UserService, so code that looks up the local user record
     * finds one; signOut clears the session so no later test inherits it.
     */
    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        new UserService().createUser(user);
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * getChildAt counts only laid-out child views, so row is a position on screen, not an adapter
     * position.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.following_item_name)).getText().toString();
    }

    @Test
    public void followingAndFollowers() {
        BackendServer server = TestBackend.server();
        // The key includes the query string, so only the request for offset 0 gets this page; the
        // journals and poi_comments counts feed the description line asserted below.
        server.put("/users/7/following.json?offset=0", "[{\"id\":9,\"name\":\"小王\",\"followed\":true,\"journals\":2,\"poi_comments\":3}]");
        server.put("/users/7/follower.json?offset=0", "[{\"id\":11,\"name\":\"阿明\",\"followed\":false}]");
        // Stub answer for the follow call that clicking the toggle on user 11 sends.
        server.put("/users/11/follow.json", "ok");
        // as my profile's 关注 counter starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialRelationListActivity.class)
                .putExtra(SocialRelationListActivity.EXTRA_UID, 7)
                .putExtra(SocialRelationListActivity.EXTRA_FOLLOWER, 1)
                .putExtra(SocialRelationListActivity.EXTRA_FOLLOWING, 1);
        SocialRelationListActivity activity = Robolectric.buildActivity(SocialRelationListActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Each tab title puts the count from the intent extras above its label, joined by a
        // newline.
        assertEquals("1\n关注", tabs.getTabAt(0).getText().toString());
        assertEquals("1\n粉丝", tabs.getTabAt(1).getText().toString());
        final ListView following = activity.followingFragment.getView().findViewById(R.id.scroll);
        // The footer row is present before any data arrives, so more than one child means at least
        // one user row was added.
        assertTrue(TestBackend.waitFor(() -> following.getChildCount() > 1));
        assertEquals("小王", name(following, 0));
        assertEquals("2篇行程，3个印象", ((TextView) following.getChildAt(0).findViewById(R.id.following_item_user_desc)).getText().toString());

        tabs.getTabAt(1).select();
        // Selecting the tab posts the fragment switch to the main looper, and idling runs it so
        // the follower fragment has a view.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView followers = activity.followerFragment.getView().findViewById(R.id.scroll);
        assertTrue(TestBackend.waitFor(() -> followers.getChildCount() > 1));
        View row = followers.getChildAt(0);
        assertEquals("阿明", name(followers, 0));
        row.findViewById(R.id.following_item_follow_layout).performClick();
        final TextView followText = row.findViewById(R.id.following_item_follow_text);
        assertTrue(TestBackend.waitFor(() -> "已关注".equals(followText.getText().toString())));
        // the one I now follow joins the top of my following list
        assertEquals(2, following.getAdapter().getCount() - following.getFooterViewsCount());
        assertEquals("阿明", ((UserVO) following.getAdapter().getItem(0)).name);

        // A row click starts that user's profile with their id, and the add menu item starts the
        // invite screen.
        shadowOf(followers).performItemClick(0);
        assertEquals(11, shadowOf(activity).getNextStartedActivity().getIntExtra(ProfileActivity.EXTRA_UID, 0));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.relationship_activity_menu_add_new));
        assertEquals(InviteFriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unfollowingInMyFollowingListPagesOnFromTheServerListAndCountsOnce() {
        BackendServer server = TestBackend.server();
        // Builds a first page of 20 followed users, with ids 101 to 120 and names u1 to u20.
        StringBuilder page = new StringBuilder("[");
        for (int i = 1; i <= 20; i++) {
            page.append(i > 1 ? "," : "").append("{\"id\":").append(100 + i).append(",\"name\":\"u").append(i).append("\",\"followed\":true}");
        }
        server.put("/users/7/following.json?offset=0", page + "]");
        server.put("/users/7/follower.json?offset=0", "[]");
        server.put("/users/101/unfollow.json", "ok");
        // I follow 22; once u1 is unfollowed the server's list is u2..u22, so u21 comes after the 19 still followed
        server.put("/users/7/following.json?offset=19", "[{\"id\":121,\"name\":\"u21\",\"followed\":true},{\"id\":122,\"name\":\"u22\",\"followed\":true}]");
        // Offset 20 is also stubbed, with a page that lacks u21, so item 20 reads u21 only if the
        // list asked for offset 19.
        server.put("/users/7/following.json?offset=20", "[{\"id\":122,\"name\":\"u22\",\"followed\":true}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialRelationListActivity.class)
                .putExtra(SocialRelationListActivity.EXTRA_UID, 7)
                .putExtra(SocialRelationListActivity.EXTRA_FOLLOWING, 22);
        SocialRelationListActivity activity = Robolectric.buildActivity(SocialRelationListActivity.class, intent).setup().get();
        final ListView following = activity.followingFragment.getView().findViewById(R.id.scroll);
        assertTrue(TestBackend.waitFor(() -> following.getChildCount() > 1));
        View row = following.getChildAt(0);
        row.findViewById(R.id.following_item_follow_layout).performClick();
        // Unfollowing first asks for confirmation in a dialog, unlike the follow in the first
        // test.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();
        final TextView followText = row.findViewById(R.id.following_item_follow_text);
        // The unfollowed row stays in the list with its label switched back, so the adapter still
        // holds 20 users before the next page.
        assertTrue(TestBackend.waitFor(() -> "关注".equals(followText.getText().toString())));

        // Selecting the last row of the first page triggers loading of the next page.
        following.setSelection(19); // scrolled to the end of the first page
        assertTrue(TestBackend.waitFor(() -> following.getAdapter().getCount() - following.getFooterViewsCount() > 20));
        assertEquals("u21", ((UserVO) following.getAdapter().getItem(20)).name);
        activity.finish();
        // The result extra carries the net follow change, so one unfollow gives -1, counted once.
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra(SocialRelationListActivity.RESULT_EXTRA_FOLLOW_CHANGE_COUNTER, 0));
    }
}
