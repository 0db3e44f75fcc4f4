/*
 * Tests PcCommentActivity, opened from a place-comment url as a notification opens it. A user with
 * main_account 2 is signed in before each test and cleared after. The full run loads the comment
 * and its thread, then posts a comment, replies to another user, reports that user's comment and
 * deletes one of the user's own. The second test leaves the url unstubbed, so the load fails and
 * the error tip must stay on screen after like and comment taps.
 */
package com.jalrarex.brinenex.moudles.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVQuery;
import com.google.gson.JsonObject;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.find.Shown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PcCommentActivityTest {

    private final BackendServer server = TestBackend.server();

    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 2;
        user.name = "阿明";
        user.auth_token = "t2";
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void commentThreadAddsRepliesReportsAndDeletes() {
        // The comment's uuid "pc-1", not its id 5, is the key for the likes, count, thread and
        // destroy paths below.
        server.put("/poi_comments/5.json", "{\"id\":5,\"uuid\":\"pc-1\",\"user_id\":3,\"username\":\"小林\",\"poi_name\":\"浅草寺\","
                + "\"desc\":\"清晨的寺庙很安静\",\"rating\":4,\"url\":\"/poi_comments/5\"}");
        server.put("/pois/comments/pc-1/likes.json", "[]");
        server.put("/pois/comments/pc-1/comments_count.json", "2");
        // Comment 31 is from another user (from_id 8); comment 32 is from the signed-in user, so
        // only 32 gets a destroy stub.
        server.put("/pois/comments/pc-1/comments.json?desc=1&id=0", "[{\"id\":31,\"content\":\"拍得真好\",\"from_id\":8,\"from_name\":\"小王\"},"
                + "{\"id\":32,\"content\":\"谢谢夸奖\",\"from_id\":2,\"from_name\":\"阿明\"}]");
        server.put("/pois/comments/pc-1/comments/destroy.json?id=32", "ok");
        // as a notification opens it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PcCommentActivity.class)
                .putExtra(PcCommentActivity.EXTRA_COMMENT_URL, "/poi_comments/5");
        PcCommentActivity activity = Robolectric.buildActivity(PcCommentActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "清晨的寺庙很安静") != null && Shown.text(root, "拍得真好") != null));
        EditText input = activity.findViewById(R.id.comment_all_add_text);

        input.setText("下次也想去");
        activity.findViewById(R.id.comment_all_add_btn).performClick();
        assertTrue(TestBackend.waitFor(() -> input.length() == 0 && Shown.text(root, "下次也想去") != null));

        // Tapping the first "回复" targets comment 31, and the hint becomes "回复" followed by that
        // comment's author name.
        UiFind.tap(root, "回复");
        assertEquals("回复小王", input.getHint().toString());
        input.setText("好的");
        activity.findViewById(R.id.comment_all_add_btn).performClick();
        assertTrue(TestBackend.waitFor(() -> input.length() == 0 && Shown.text(root, "好的") != null));
        // Record 1 is the second post, the reply, after the plain comment at index 0; it names
        // comment 31 and its author 8.
        JsonObject reply = server.records("/pois/comments/pc-1/comments/new.json").get(1).getAsJsonObject();
        assertEquals("31", reply.get("to_cid").getAsString());
        assertEquals("8", reply.get("to_id").getAsString());

        UiFind.tap(root, "举报");
        // Picking "垃圾广告" saves a CommentReport with commentID 31 and reasonType 3; find() queries
        // it directly, right after the tap.
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "垃圾广告");
        assertEquals(3, ((Number) new AVQuery<>("CommentReport").whereEqualTo("commentID", 31).find().get(0).get("reasonType")).intValue());

        View mine = Shown.text(root, "谢谢夸奖");
        // Delete is tapped inside the row of the user's own comment, then confirmed in the dialog.
        UiFind.tap((View) mine.getParent(), "删除");
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "谢谢夸奖") == null));
        // The other user's comment stays after the delete.
        assertNotNull(Shown.text(root, "拍得真好"));
    }

    @Test
    public void likeAndCommentTapsAfterFailedLoadDoNothing() {
        // no document at /poi_comments/6.json: the load fails
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PcCommentActivity.class)
                .putExtra(PcCommentActivity.EXTRA_COMMENT_URL, "/poi_comments/6");
        PcCommentActivity activity = Robolectric.buildActivity(PcCommentActivity.class, start).setup().get();
        View tip = activity.findViewById(R.id.pc_comment_activity_error_tip_view);
        // The tip shows once the async load has failed.
        assertTrue(TestBackend.waitFor(() -> tip.getVisibility() == View.VISIBLE));

        activity.findViewById(R.id.like_comment_share_like_layout).performClick();
        activity.findViewById(R.id.like_comment_share_comment_layout).performClick();
        // Neither tap may act on the missing comment, so the error tip stays visible.
        assertEquals(View.VISIBLE, tip.getVisibility());
    }
}
