/*
 * Drives the theme detail screen under Robolectric against a stubbed backend. The setup signs in
 * account 7, serves theme 2 with a single node, launches the activity from a discovery item that
 * points at that theme, and waits until the node's name is on screen. Each test then taps views of
 * the loaded page. It checks the result in the local services, the next started activity or the
 * latest dialog. The signed-in user is static application state, so the teardown clears it before
 * the next test.
 */
package com.jalrarex.brinenex.moudles.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemesDetailActivityTest {

    private Activity activity;
    private View root;

    @Before
    public void openTheme() {
        User user = new User();
        // The favourite check below looks up this account number, so the two 7s must match.
        user.main_account = 7;
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        // The reply is registered before the activity starts so that its first request finds it.
        // The nodes array supplies the place the setup waits for, and the plan test later copies
        // that same place.
        TestBackend.server().put("/themes/2.json", "{\"id\":2,\"title\":\"赏樱名所\",\"desc\":\"春天去看樱花\",\"image\":\"http://img.example/s.jpg\","
                + "\"url\":\"/themes/2\",\"likes\":[],\"nodes\":[{\"id\":11,\"name\":\"清水寺\",\"lat\":34.99,\"lng\":135.78}]}");
        DiscoveryItemVO item = new DiscoveryItemVO();
        item.type = 2;
        item.url = "/themes/2";
        item.title = "赏樱名所";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemesDetailActivity.class)
                .putExtra(ThemesDetailActivity.FIND_ITEM, item);
        // setup() runs the lifecycle through resume.
        activity = Robolectric.buildActivity(ThemesDetailActivity.class, intent).setup().get();
        root = activity.getWindow().getDecorView();
        // The page fills in after the request completes, so the setup waits for the node text
        // instead of asserting at once.
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "清水寺") != null));
    }

    @After
    public void logOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void favouritesLikesCommentsAndShares() {
        activity.findViewById(R.id.like_comment_share_collection_layout).performClick();
        // This is checked straight after the click with no wait. The favourite must already be
        // stored under account 7, the theme type and the item's url.
        assertNotNull(new FavouriteService().getByType(7, FavoriteType.THEME.value(), "/themes/2"));

        // The like reply is staged before the click. The counter text must then become the
        // returned likes value of 1.
        TestBackend.server().put("/themes/2/like.json", "{\"status\":\"ok\",\"likes\":1}");
        activity.findViewById(R.id.like_comment_share_like_layout).performClick();
        TextView likes = activity.findViewById(R.id.like_comment_share_like);
        assertTrue(TestBackend.waitFor(() -> "1".contentEquals(likes.getText())));

        activity.findViewById(R.id.like_comment_share_comment_layout).performClick();
        // getNextStartedActivity returns the intent the comment button started and removes it from
        // the shadow's queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentAllActivity.class.getName(), next.getComponent().getClassName());

        activity.findViewById(R.id.like_comment_share_share_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RepostDialog);
    }

    @Test
    public void addsAPlaceToAPlan() {
        Plan plan = new Plan();
        plan.title = "关西之旅";
        // The created plan is the only one, so it is the first row the add dialog lists.
        plan = new PlanService().create(plan, new ArrayList<>());

        activity.findViewById(R.id.poi_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView plans = dialog.findViewById(R.id.location_copy_route_dialog_list);
        // Robolectric does not lay out list rows by itself. populateItems builds them so that
        // getChildAt(0) returns this plan's row.
        shadowOf(plans).populateItems();
        View row = plans.getChildAt(0).findViewById(R.id.copy_route_dialog_item_layout);
        // A down and then an up at 0,0 deliver a tap to the row's touch handling. That tap adds
        // the node to the chosen plan.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // Exactly one location must now belong to the plan created above, and it must carry the
        // theme's only node name.
        List<Location> added = new LocationService().queryAll(plan.id);
        assertEquals(1, added.size());
        assertEquals("清水寺", added.get(0).name);
    }
}
