/*
 * Checks the impressions tab of the user's own profile. A locally created place comment, and like
 * counts stubbed for its uuid, appear in the list. Tapping the row opens the impression detail
 * carrying that comment. The user is signed in inside the test and signed out after it.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class UserPoiCommentListFragmentTest {

    /**
     * The shared stub server is fetched when the test instance is built, and JUnit builds a fresh
     * instance for each test.
     */
    private final BackendServer server = TestBackend.server();

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void myImpressionsTabListsThemAndOpensOne() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        PoiComment mine = new PoiComment(7, "loc-9", null, null, 9, "浅草寺");
        mine.desc = "清晨的寺庙很安静";
        mine.rating = 4;
        new PoiCommentService().create(mine);
        // The like counts are keyed by the new comment's uuid, so this answer applies only to that
        // comment.
        server.put("/pois/comments/likes.json", "{\"" + mine.uuid + "\":{\"likes\":4,\"liked\":false,\"comments\":2}}");

        // my own profile, its second tab
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, 7);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Opens the second tab of the profile.
        activity.findViewById(R.id.title2).performClick();
        View root = activity.getWindow().getDecorView();
        // Waits for both the text and the like count of 4, since the counts arrive from the stub
        // after the local row is shown.
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "清晨的寺庙很安静") != null && Shown.text(root, "4") != null));
        // The rating of 4 is shown as a word label rather than a number.
        assertNotNull(Shown.text(root, "好"));
        assertNotNull(Shown.text(root, "未发布")); // not synced yet

        View row = Shown.text(root, "清晨的寺庙很安静");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImpressionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the comment as a parcelable under the key PcCommentActivity
        // defines.
        assertEquals(mine.uuid, ((PoiCommentVO) detail.getParcelableExtra(PcCommentActivity.EXTRA_COMMENT_VO)).uuid);
    }
}
