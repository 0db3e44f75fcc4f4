/*
 * Checks that the user's own impressions list, opened from a topic's feed, lets the user pick one
 * impression to join that topic. Picking a row and confirming does one of two things: if the
 * impression already has five topics, it shows a limit alert and leaves the stored topics alone;
 * otherwise it appends the topic, shows a toast and finishes. Impressions are stored under account
 * 7, the same account the test signs in.
 */
package com.jalrarex.brinenex.moudles.impression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.find.Shown;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MyPoiCommentsActivityTest {

    /**
     * Runs after every test because the signed-in user is static application state that would
     * otherwise carry into later tests.
     */
    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Stores an impression owned by account 7 with the given text and space-separated topics. The
     * location string is built from the text, so calls with different text get different ones. The
     * returned object carries the uuid used to read the row back.
     */
    private static PoiComment mine(String desc, String topics) {
        PoiComment c = new PoiComment(7, "loc-" + desc, null, null, 9, "浅草寺");
        c.desc = desc;
        c.topics = topics;
        new PoiCommentService().create(c);
        return c;
    }

    /**
     * Climbs from the view showing the text until its parent is the ListView, so the click lands
     * on the whole row at the position the list gives it. It then confirms the dialog that the
     * click opens.
     */
    private static void pick(View root, String desc) {
        View row = Shown.text(root, desc);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void myImpressionJoinsTheTopicUnlessItHasFiveAlready() {
        User user = new User();
        user.main_account = 7;
        BrinenexApplication.setUser(user);
        // Five space-separated topics, the count at which the limit alert is expected; the other
        // impression has a single topic.
        PoiComment full = mine("寺庙很安静", "寺庙 东京 清晨 散步 拍照");
        PoiComment open = mine("人很多", "东京");
        // as the topic's feed opens it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyPoiCommentsActivity.class)
                .putExtra(MyPoiCommentsActivity.EXTRA_TOPIC_NAME, "#樱花#");
        MyPoiCommentsActivity activity = Robolectric.buildActivity(MyPoiCommentsActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "人很多") != null));

        pick(root, "寺庙很安静");
        assertNotNull(Shown.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.impression_set_topic_limit_alert)));
        assertFalse(activity.isFinishing());
        assertEquals("寺庙 东京 清晨 散步 拍照", new PoiCommentService().getPoiCommentByUuid(full.uuid).topics);

        pick(root, "人很多");
        assertEquals("东京 樱花", new PoiCommentService().getPoiCommentByUuid(open.uuid).topics);
        assertEquals("已参与", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
