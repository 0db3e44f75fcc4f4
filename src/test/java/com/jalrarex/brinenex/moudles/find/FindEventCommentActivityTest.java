/*
 * Tests the event screen with a signed-in user. It loads the event meta and shows the like and
 * comment counts. A like is sent and the new count shown, and the comment list opens for the
 * event's url. The user is set through BrinenexApplication's static setter, so logOut clears it
 * after each test so that it does not stay set for later tests.
 */
package com.jalrarex.brinenex.moudles.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindEventCommentActivityTest {

    @After
    public void logOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void showsTheEventLikesItAndOpensItsComments() {
        User user = new User();
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        // The page url points back at this test server through server().url(), so the next
        // registration answers the page load. likes_count 3 and comments_count 2 are expected to
        // show as 赞 (3) and 评论 (2).
        TestBackend.server().put("/events/9/meta.json", "{\"name\":\"樱花季\",\"url\":\"" + TestBackend.server().url()
                + "/events/9/page\",\"action\":true,\"show_ext_panel\":true,\"likes_count\":3,\"comments_count\":2,\"event_url\":\"/events/9\"}");
        TestBackend.server().put("/events/9/page", "<html><body>樱花季</body></html>");
        // The like answer carries likes 4, which the wait below expects to replace 3 on the label.
        TestBackend.server().put("/events/9/like.json", "{\"status\":\"ok\",\"likes\":4}");
        EventVO event = new EventVO();
        // Only type and eventUrl are set; eventUrl comes back as the comment_url extra when the
        // comments are opened.
        event.type = 2;
        event.eventUrl = "/events/9";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindEventCommentActivity.class)
                .putExtra(FindEventCommentActivity.FIND_EVENT_VO_OBJECT, event);
        Activity activity = Robolectric.buildActivity(FindEventCommentActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "赞 (3)") != null));
        assertNotNull(Shown.text(root, "评论 (2)"));

        // Clicking the like layout sends the like, and the label is read again only after the new
        // count shows.
        activity.findViewById(R.id.like_comment_share_like_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "赞 (4)") != null));

        activity.findViewById(R.id.like_comment_share_comment_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentAllActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/events/9", next.getStringExtra("comment_url"));
    }
}
