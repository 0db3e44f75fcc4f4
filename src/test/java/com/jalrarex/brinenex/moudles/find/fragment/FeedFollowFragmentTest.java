/*
 * Drives the following tab, which needs a signed-in user, against the stub backend. Each test sets
 * a User on BrinenexApplication, registers the user feed, taps the 关注 label on Home and polls
 * FeedFollowFragment's list. The cleanup signs out and empties the fragment's static list, since
 * both would otherwise carry over into the next test. The tests cover refresh with an after query,
 * an entry whose content was deleted, and the repost control opening RepostDialog.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.home.HomeActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** The following tab (关注) of the inspiration page: what the people one follows did. */
@RunWith(RobolectricTestRunner.class)
public class FeedFollowFragmentTest {

    /**
     * Runs after each test. Without the clearing, a later test would start with the previous
     * test's entries already in the list.
     */
    @After
    public void logOutAndForgetTheFeed() {
        BrinenexApplication.setUser(null);
        // The feed list is static: it outlives this test's activity.
        ReflectionHelpers.<List<?>>getStaticField(FeedFollowFragment.class, "mFeedItemList").clear();
    }

    @Test
    public void showsTheFollowedFeedAndPullsNewerItems() {
        // A user with an account id and a token counts as signed in for the feed requests.
        User user = new User();
        user.main_account = 7;
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        BackendServer server = TestBackend.server();
        // The first page holds one impression entry at time 900.
        server.put("/v2/users/feed.json", "{\"status\":\"ok\",\"data\":["
                + "{\"id\":1,\"time\":900,\"type\":6,\"payload\":{\"id\":5,\"uuid\":\"u5\",\"desc\":\"关注的印象\",\"poi_name\":\"清水寺\"}}]}");
        // The refresh asks only for entries after the newest shown time, 900. This response holds
        // one entry at time 950.
        server.put("/v2/users/feed.json?after=900", "{\"status\":\"ok\",\"data\":["
                + "{\"id\":3,\"time\":950,\"type\":6,\"payload\":{\"id\":6,\"uuid\":\"u6\",\"desc\":\"更新的印象\",\"poi_name\":\"金阁寺\"}}]}");
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Shown.text(home.getWindow().getDecorView(), "关注").performClick();
        View list = Shown.fragment(home.getSupportFragmentManager(), FeedFollowFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "关注的印象") != null));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "更新的印象") != null));
        // After the refresh the list shows only the newer entry, and the first page's entry is no
        // longer shown.
        assertNull(Shown.text(list, "关注的印象"));
    }

    @Test
    public void aRepostOfADeletedJournalSaysItIsDeleted() {
        // This user has a token but no main account id.
        User user = new User();
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        // The entry has a user but no payload. The row is expected to say the content was deleted.
        TestBackend.server().put("/v2/users/feed.json", "{\"status\":\"ok\",\"data\":["
                + "{\"id\":2,\"time\":900,\"type\":3,\"subType\":2,\"user\":{\"id\":3,\"name\":\"阿良\"}}]}");
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Shown.text(home.getWindow().getDecorView(), "关注").performClick();
        View list = Shown.fragment(home.getSupportFragmentManager(), FeedFollowFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "该内容已被删除") != null));
        // The reposting user's name is still shown next to the deleted notice.
        assertNotNull(Shown.text(list, "阿良"));
    }

    @Test
    public void theRepostControlOfAnImpressionOpensTheRepostDialog() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        TestBackend.server().put("/v2/users/feed.json", "{\"status\":\"ok\",\"data\":["
                + "{\"id\":1,\"time\":900,\"type\":6,\"payload\":{\"id\":5,\"uuid\":\"u5\",\"desc\":\"关注的印象\",\"poi_name\":\"清水寺\"}}]}");
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Shown.text(home.getWindow().getDecorView(), "关注").performClick();
        View list = Shown.fragment(home.getSupportFragmentManager(), FeedFollowFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "关注的印象") != null));

        // Tapping the row's repost label should open the repost dialog.
        Shown.text(list, "转发").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RepostDialog);
    }
}
