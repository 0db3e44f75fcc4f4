/*
 * Walks through the comment list of a journal on CommentAllActivity: loading, opening the place
 * impression linked to a comment, adding a comment, and deleting it and another one. It ends by
 * checking the result the activity returns to its caller. Comments load from stubbed backend
 * documents, and each delete needs its own destroy stub keyed by comment id. The tall-screen
 * qualifier lets every row the test looks up by text be laid out at once.
 */
package com.jalrarex.brinenex.moudles.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;

import java.util.Arrays;

import org.junit.After;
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
public class CommentAllActivityTest {

    /**
     * Each test instance gets the stub server from TestBackend; the test both stubs paths on it
     * and reads the requests it recorded.
     */
    private final BackendServer server = TestBackend.server();

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Taps "删除" inside the row that holds the given text, then the button with the same label in
     * the confirmation dialog.
     */
    private static void delete(View root, String content) {
        UiFind.tap((View) Shown.text(root, content).getParent(), "删除");
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
    }

    @Test
    public void journalCommentsAreAddedAndDeletedAndTheChangeGoesBack() {
        User user = new User();
        user.main_account = 2;
        user.name = "阿明";
        user.auth_token = "t2";
        BrinenexApplication.setUser(user);
        // The first page is fetched with desc=1&id=0. Comment 41 is from the signed-in user and
        // links to a place impression; comment 42 is from someone else and links to none.
        server.put("/journals/3/comments.json?desc=1&id=0", "[{\"id\":41,\"content\":\"寺庙很安静\",\"from_id\":2,\"from_name\":\"阿明\","
                + "\"poi_comment_uuid\":\"pc-7\",\"poi_comment_url\":\"/poi_comments/7\",\"location_name\":\"浅草寺\"},"
                + "{\"id\":42,\"content\":\"收藏了\",\"from_id\":9,\"from_name\":\"小李\"}]");
        // Only comment 41 has a destroy stub, and the new comment gets its stub once its id is
        // known.
        server.put("/journals/3/comments/destroy.json?id=41", "ok");
        // as the journal's detail opens it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentAllActivity.class).putExtra("comment_url", "/journals/3");
        CommentAllActivity activity = Robolectric.buildActivity(CommentAllActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        // The second comment being shown means the whole first page is in the list.
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "收藏了") != null));

        // The link label is the location name followed by "的印象"; tapping it opens the impression
        // at the comment's poi_comment_url.
        UiFind.tap(root, "浅草寺的印象");
        Intent impression = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImpressionDetailActivity.class.getName(), impression.getComponent().getClassName());
        assertEquals("/poi_comments/7", impression.getStringExtra(PcCommentActivity.EXTRA_COMMENT_URL));

        EditText input = activity.findViewById(R.id.comment_all_add_text);
        input.setText("下周出发");
        activity.findViewById(R.id.comment_all_add_btn).performClick();
        assertTrue(TestBackend.waitFor(() -> input.length() == 0 && Shown.text(root, "下周出发") != null));
        // Reads the id recorded at new.json for the added comment, so the destroy path for that id
        // can be stubbed before deleting it.
        String newId = server.records("/journals/3/comments/new.json").get(0).getAsJsonObject().get("id").getAsString();
        server.put("/journals/3/comments/destroy.json?id=" + newId, "ok");
        delete(root, "下周出发");
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "下周出发") == null));
        delete(root, "寺庙很安静");
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "寺庙很安静") == null));

        // Finishing sets the result: one comment added (+1) and two deleted (−2) gives −1. Only
        // comment 41 had a poi_comment_uuid, so "pc-7" is the only entry in the deleted list.
        activity.finish();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(-1, result.getIntExtra(CommentAllActivity.COMMENT_CHANGE_NUM, 0));
        assertEquals(Arrays.asList("pc-7"), result.getStringArrayListExtra(CommentAllActivity.COMMENT_DEL_LIST));
    }
}
