/*
 * Tests another user's profile (user 9) both signed in and signed out. openUser9 registers a
 * single assets response holding the profile, one journal and one impression, with followed taken
 * from its argument, then waits until the name shows. Follow and unfollow use separate endpoints,
 * each registered just before its click. Finishing the activity sets a result intent carrying the
 * final follow state for the caller.
 */
package com.jalrarex.brinenex.moudles.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static void signIn() {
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

    /** User 9's profile as a list row opens it, once their profile, plans and impressions have come. */
    private static ProfileActivity openUser9(boolean followed) {
        // The counts journals:1 and poi_comments:1 produce the titles "游记 x1" and "印象 x1" checked
        // below.
        TestBackend.server().put("/users/9/assets.json", "{\"profile\":{\"id\":9,\"name\":\"小王\",\"intro\":\"爱旅行\","
                + "\"followed\":" + followed + ",\"journals\":1,\"poi_comments\":1},\"journals\":[{\"id\":5,\"type\":1,"
                + "\"title\":\"京都五日\"}],\"poi_comments\":[{\"id\":6,\"desc\":\"红叶很美\",\"poi_name\":\"清水寺\",\"user_id\":9}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, 9);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        final TextView name = activity.findViewById(R.id.profile_name);
        // Only the start of the name text is required to match.
        assertTrue(TestBackend.waitFor(() -> name.getText().toString().startsWith("小王")));
        // Runs remaining posted work so the journal and impression views are filled before the
        // callers read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String followTip(ProfileActivity activity) {
        return ((TextView) activity.findViewById(R.id.profile_follow_layout_tip)).getText().toString();
    }

    @Test
    public void otherUserFollowUnfollowPlansAndImpressions() {
        signIn();
        BackendServer server = TestBackend.server();
        ProfileActivity activity = openUser9(false);
        assertEquals("爱旅行", ((TextView) activity.findViewById(R.id.profile_intro)).getText().toString());
        assertEquals("游记 x1", ((TextView) activity.findViewById(R.id.title1)).getText().toString());
        assertEquals("印象 x1", ((TextView) activity.findViewById(R.id.title2)).getText().toString());
        assertEquals("京都五日", ((TextView) activity.findViewById(R.id.find_route_recommend_title)).getText().toString());

        server.put("/users/9/follow.json", "ok");
        activity.findViewById(R.id.profile_follow_layout).performClick();
        // The request is asynchronous, so the label is polled until following shows.
        assertTrue(TestBackend.waitFor(() -> "已关注".equals(followTip(activity))));
        server.put("/users/9/unfollow.json", "ok");
        activity.findViewById(R.id.profile_follow_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> "关注".equals(followTip(activity))));
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        // the caller learns the follow state when the profile closes
        activity.finish();
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra(ProfileActivity.RESULT_EXTRA_FOLLOW_STATE, true));
    }

    @Test
    public void followStateNeedsLoginAndSurvivesAFailedRequest() {
        ProfileActivity signedOut = openUser9(true);
        signedOut.findViewById(R.id.profile_follow_layout).performClick();
        // Signed out, the follow button shows a login dialog instead of sending a request.
        // Dismissing it keeps it from lingering as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();

        signIn();
        ProfileActivity activity = openUser9(true);
        assertEquals("已关注", followTip(activity));
        // the server does not answer the unfollow: the user stays followed
        activity.findViewById(R.id.profile_follow_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast())));
        // The failed request leaves the label unchanged.
        assertEquals("已关注", followTip(activity));
        activity.finish();
        // The default is false, so this passes only if the extra is present and true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(ProfileActivity.RESULT_EXTRA_FOLLOW_STATE, false));
    }
}
