/*
 * Covers the impression detail screen and the postcard screen it leads to, both fed the same
 * PoiCommentVO built by impression(). The detail tests load likes and comments from the fake
 * backend, then like, comment and share. They also check that a like request that fails does not
 * block a second tap. The postcard tests check the caption shown for each photo, the toast when
 * sharing before the picture is ready, and a card without photos for the signed-in user's own
 * impression.
 */
package com.jalrarex.brinenex.moudles.impression.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.find.Shown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImpressionDetailActivityTest {

    /**
     * Fake backend whose routes each test registers and whose received bodies are read back with
     * records.
     */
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

    /**
     * An impression by user 3 with two photos. extra_info maps each image name to its size and
     * caption, and the postcard shows the caption of the selected photo.
     */
    static PoiCommentVO impression() {
        PoiCommentVO vo = new PoiCommentVO();
        vo.uuid = "pc-1";
        vo.user_id = 3;
        vo.username = "小林";
        vo.poi_name = "浅草寺";
        vo.desc = "清晨的寺庙很安静";
        vo.rating = 4;
        vo.url = "/poi_comments/5";
        vo.images = "[\"a.jpg\",\"b.jpg\"]";
        vo.extra_info = "{\"a.jpg\":{\"w\":800,\"h\":600,\"intro\":\"正门\"},\"b.jpg\":{\"w\":800,\"h\":600,\"intro\":\"香炉\"}}";
        return vo;
    }

    @Test
    public void showsTheImpressionLikesAndCommentsItAndOpensThePostcard() {
        // One existing like, so the screen starts at 赞 (1) and a successful like moves it to 赞
        // (2); the comment count likewise goes from 1 to 2 after posting.
        server.put("/pois/comments/pc-1/likes.json", "[{\"id\":8,\"name\":\"小王\",\"avatar\":\"u8.jpg\"}]");
        server.put("/pois/comments/pc-1/comments.json",
                "[{\"id\":31,\"content\":\"拍得真好\",\"fromId\":8,\"fromName\":\"小王\",\"time\":\"2020-01-02 03:04:05\"}]");
        // Without this route the like fails, as the next test relies on.
        server.put("/poi_comments/like.json?uuid=pc-1", "ok");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImpressionDetailActivity.class)
                .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, impression());
        ImpressionDetailActivity activity = Robolectric.buildActivity(ImpressionDetailActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(Shown.text(root, "清晨的寺庙很安静"));
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "拍得真好") != null && Shown.text(root, "赞 (1)") != null));

        activity.findViewById(R.id.like_comment_share_like_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "赞 (2)") != null));

        activity.findViewById(R.id.like_comment_share_comment_layout).performClick();
        ((EditText) activity.findViewById(R.id.comment_add_context)).setText("下次也想去");
        activity.findViewById(R.id.comment_add_submit).performClick();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "下次也想去") != null && Shown.text(root, "评论 (2)") != null));
        // The new comment is sent as JSON, and its content field carries the typed text.
        JsonObject sent = server.records("/pois/comments/pc-1/comments/new.json").get(0).getAsJsonObject();
        assertEquals("下次也想去", sent.get("content").getAsString());

        activity.findViewById(R.id.like_comment_share_share_layout).performClick();
        // The share dialog's postcard entry starts SharePostCardActivity with the same impression.
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享明信片");
        Intent postcard = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePostCardActivity.class.getName(), postcard.getComponent().getClassName());
        assertEquals("pc-1", ((PoiCommentVO) postcard.getParcelableExtra(SharePostCardActivity.COMMENT)).uuid);
    }

    @Test
    public void aFailedLikeLetsTheNextTapLikeAgain() {
        server.put("/pois/comments/pc-1/likes.json", "[{\"id\":8,\"name\":\"小王\",\"avatar\":\"u8.jpg\"}]");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImpressionDetailActivity.class)
                .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, impression());
        ImpressionDetailActivity activity = Robolectric.buildActivity(ImpressionDetailActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "赞 (1)") != null));
        // Counts finished like requests, whether they failed or succeeded, through the shared
        // RequestQueue kept in the application cache. A failed like changes nothing on screen that
        // the test could wait for.
        final int[] finished = {0};
        ((RequestQueue) BrinenexApplication.app.caches.get("RequestQueue")).addRequestFinishedListener(request -> {
            if (request.getUrl().contains("/poi_comments/like.json")) finished[0]++;
        });

        // the server has no like yet, so the first tap fails
        activity.findViewById(R.id.like_comment_share_like_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> finished[0] == 1));
        // Registered only after the first request has finished, so only the second tap can
        // succeed.
        server.put("/poi_comments/like.json?uuid=pc-1", "ok");
        activity.findViewById(R.id.like_comment_share_like_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "赞 (2)") != null));
    }

    @Test
    public void postcardShowsEachPhotoWithItsCaption() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SharePostCardActivity.class)
                .putExtra(SharePostCardActivity.COMMENT, impression());
        SharePostCardActivity activity = Robolectric.buildActivity(SharePostCardActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(Shown.text(root, "@ 浅草寺"));
        assertNotNull(Shown.text(root, "小林"));
        assertNotNull(Shown.text(root, "正门"));
        ViewGroup thumbnails = activity.findViewById(R.id.img_list);
        // Selecting the second thumbnail switches the caption to that photo's.
        thumbnails.getChildAt(1).performClick();
        assertNotNull(Shown.text(root, "香炉"));

        // the card's picture is taken once Fresco has shown the photo, which it cannot decode here
        activity.findViewById(R.id.share_more).performClick();
        assertEquals("明信片还未加载完成，请加载完后再分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postcardOfMyImpressionWithoutPhotosShowsMyNameOnRequest() {
        // Account 2 is signed in, so user_id 2 makes the impression the user's own. Empty images
        // and extra_info leave the card without photos.
        PoiCommentVO mine = impression();
        mine.user_id = 2;
        mine.images = "[]";
        mine.extra_info = "";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SharePostCardActivity.class)
                .putExtra(SharePostCardActivity.COMMENT, mine);
        SharePostCardActivity activity = Robolectric.buildActivity(SharePostCardActivity.class, start).setup().get();
        // Tapping the card head brings up the username from the impression.
        activity.findViewById(R.id.card_head_lin_id).performClick();
        assertNotNull(Shown.text(activity.getWindow().getDecorView(), "小林"));
    }
}
