/*
 * Robolectric tests of RoutesDetailActivity, opened from a discovery item that carries a route
 * url. Before each test, openRoute signs in user 7, primes that route's JSON in TestBackend,
 * starts the screen and waits until the route's description shows. logOut clears the user
 * afterwards. The tests cover favouriting, liking from the bottom bar and from the title menu,
 * opening comments, sharing, copying the route into a new plan, and opening a route whose day list
 * holds a null day.
 */
package com.jalrarex.brinenex.moudles.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.view.TitleMenuView;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.find.Shown;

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
public class RoutesDetailActivityTest {

    /**
     * The route screen that openRoute builds and every test drives.
     */
    private Activity activity;
    /**
     * The decor view, used to search everything on screen for text.
     */
    private View root;

    @Before
    public void openRoute() {
        User user = new User();
        // Id 7 is the key that the favourite and plan lookups below are checked against.
        user.main_account = 7;
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        // A one-day route with one place, at the item's url plus ".json".
        TestBackend.server().put("/routes/1.json", "{\"id\":1,\"title\":\"京都三日\",\"highlights\":\"古寺\",\"desc\":\"慢游古都\",\"city\":\"京都\","
                + "\"days\":1,\"pois\":1,\"background_image\":\"http://img.example/kyoto.jpg\",\"url\":\"/routes/1\",\"likes\":[],"
                + "\"route\":[[{\"id\":11,\"name\":\"清水寺\",\"lat\":34.99,\"lng\":135.78}]]}");
        DiscoveryItemVO item = new DiscoveryItemVO();
        // The discovery item carries the route url, title and image; the page's body comes from
        // the fetched JSON.
        item.type = 1;
        item.url = "/routes/1";
        item.title = "京都三日";
        item.background_image = "http://img.example/kyoto.jpg";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutesDetailActivity.class)
                .putExtra(RoutesDetailActivity.FIND_ITEM, item);
        activity = Robolectric.buildActivity(RoutesDetailActivity.class, intent).setup().get();
        root = activity.getWindow().getDecorView();
        // The description comes only from the fetched route, so seeing it means the response has
        // been applied.
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "慢游古都") != null));
    }

    @After
    public void logOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void favouritesLikesCommentsAndShares() {
        activity.findViewById(R.id.like_comment_share_collection_layout).performClick();
        // The favourite is stored locally, keyed by user 7, the ROUTE type and the route url, and
        // is read back right after the tap.
        assertNotNull(new FavouriteService().getByType(7, FavoriteType.ROUTE.value(), "/routes/1"));

        TestBackend.server().put("/routes/1/like.json", "{\"status\":\"ok\",\"likes\":1}");
        activity.findViewById(R.id.like_comment_share_like_layout).performClick();
        TextView likes = activity.findViewById(R.id.like_comment_share_like);
        // The like count is taken from the like response's "likes" value, once it arrives.
        assertTrue(TestBackend.waitFor(() -> "1".contentEquals(likes.getText())));

        activity.findViewById(R.id.like_comment_share_comment_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentAllActivity.class.getName(), next.getComponent().getClassName());
        // Comments open for the route's own url.
        assertEquals("/routes/1", next.getStringExtra("comment_url"));

        activity.findViewById(R.id.like_comment_share_share_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RepostDialog);
    }

    @Test
    public void theTitleMenuLikeIconLikesTheRoute() {
        ((TitleMenuView) ((AppCompatActivity) activity).getSupportActionBar().getCustomView()).setLikeIconVisible();
        // Liking from the title menu uses the same endpoint and shows the count in the menu's own
        // count view.
        TestBackend.server().put("/routes/1/like.json", "{\"status\":\"ok\",\"likes\":1}");
        activity.findViewById(R.id.action_title_menu_liked).performClick();
        TextView likes = activity.findViewById(R.id.action_title_menu_liked_count);
        assertTrue(TestBackend.waitFor(() -> "1".contentEquals(likes.getText())));
    }

    @Test
    public void addsTheRouteToANewPlan() {
        activity.findViewById(R.id.action_title_menu_copy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView plans = dialog.findViewById(R.id.location_copy_route_dialog_list);
        // populateItems makes the ListView create its rows, so row 0 exists to click.
        shadowOf(plans).populateItems();
        plans.getChildAt(0).findViewById(R.id.copy_route_dialog_item_layout).performClick();

        List<Plan> created = new PlanService().getPlans(7);
        // User 7 had no plans, so exactly one plan now exists, titled after the route.
        assertEquals(1, created.size());
        assertEquals("京都三日", created.get(0).title);
        // The screen finishes after the copy, asynchronously, so the test waits for it.
        assertTrue(TestBackend.waitFor(() -> activity.isFinishing()));
    }

    @Test
    public void aRouteWithADayWithoutPlacesOpens() {
        // The second day's entry is JSON null, not an empty array.
        TestBackend.server().put("/routes/2.json", "{\"id\":2,\"title\":\"奈良两日\",\"desc\":\"看小鹿\",\"city\":\"奈良\","
                + "\"days\":2,\"pois\":1,\"url\":\"/routes/2\",\"likes\":[],"
                + "\"route\":[[{\"id\":21,\"name\":\"东大寺\",\"lat\":34.68,\"lng\":135.83}],null]}");
        DiscoveryItemVO item = new DiscoveryItemVO();
        item.type = 1;
        item.url = "/routes/2";
        item.title = "奈良两日";
        Activity nara = Robolectric.buildActivity(RoutesDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RoutesDetailActivity.class).putExtra(RoutesDetailActivity.FIND_ITEM, item)).setup().get();
        // The description showing means the route with a null day loaded and was shown.
        assertTrue(TestBackend.waitFor(() -> Shown.text(nara.getWindow().getDecorView(), "看小鹿") != null));
    }
}
