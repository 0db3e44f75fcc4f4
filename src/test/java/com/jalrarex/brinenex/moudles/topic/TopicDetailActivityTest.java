/*
 * Checks the topic detail screen against a stubbed backend. With a signed-in user, it shows the
 * topic's description together with its new and hot feeds, and liking a hot comment shows the
 * count from the server. Without a network, it still opens. comment builds the JSON of one feed
 * entry for the staged replies.
 */
package com.jalrarex.brinenex.moudles.topic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.find.Shown;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    /**
     * Values are pasted into the JSON without escaping, so they must not contain quotes or
     * backslashes. The id, place, author and topic are the same for every entry.
     */
    static String comment(String uuid, String desc, String createdAt) {
        return "{\"id\":1,\"uuid\":\"" + uuid + "\",\"desc\":\"" + desc + "\",\"poi_name\":\"清水寺\",\"username\":\"小明\","
                + "\"created_at\":\"" + createdAt + "\",\"updated_at\":\"" + createdAt + "\",\"topics\":\"樱花\"}";
    }

    @After
    public void logOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void showsTheTopicsNewAndHotFeedsAndLikesAComment() {
        User user = new User();
        user.auth_token = "tok";
        // The user has only an auth token, which is all that liking needs here.
        BrinenexApplication.setUser(user);
        BackendServer server = TestBackend.server();
        // The plain topic request returns the description and the new feed, which holds entry u5.
        server.put("/topic.json?name=樱花", "{\"name\":\"樱花\",\"desc\":\"春天的花\",\"url\":\"/topic/1\",\"hasHot\":true,"
                + "\"data\":[" + comment("u5", "最新的花", "2016-04-02 10:00:00") + "]}");
        // The hot query puts hot=1 before name. Its entry u6 is the one liked below.
        server.put("/topic.json?hot=1&name=樱花", "{\"data\":[" + comment("u6", "最热的花", "2016-04-01 10:00:00") + "]}");
        // The like url is built from the comment's uuid, so only u6's row can show 8.
        server.put("/pois/comments/u6/like.json", "{\"status\":\"ok\",\"likes\":8}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, "樱花");
        Activity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "最热的花") != null && Shown.text(root, "最新的花") != null));
        assertNotNull(Shown.text(root, "春天的花"));

        // The hot text's parent is its row, so like_text and the resulting count are looked up
        // within that row alone.
        ViewGroup hotRow = (ViewGroup) Shown.text(root, "最热的花").getParent();
        hotRow.findViewById(R.id.like_text).performClick();
        assertTrue(TestBackend.waitFor(() -> Shown.text(hotRow, "8") != null));
    }

    @Test
    public void opensTheTopicWithoutANetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, "樱花");
        Activity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        // With no network and no replies staged, the screen still shows its 最新 label.
        assertTrue(TestBackend.waitFor(() -> Shown.text(activity.getWindow().getDecorView(), "最新") != null));
    }
}
