/*
 * Checks the screen that lists every impression of one place. It loads them by the place's poi id,
 * likes one, opens its comment thread, and writes a new one whose result is fed back into the
 * list. The place is passed as a Location extra, as the place detail would pass it. A signed-in
 * user is set first and cleared after each test. The second test covers a custom place with no poi
 * id, whose new impression must carry the custom uuid instead.
 */
package com.jalrarex.brinenex.moudles.impression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.find.Shown;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ImpressionAllActivityTest {

    /**
     * Each test instance gets the stub backend at construction, before any response is registered.
     */
    private final BackendServer server = TestBackend.server();

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void listsThePlacesImpressionsLikesOneAndWritesANewOne() {
        User user = new User();
        user.main_account = 2;
        user.name = "阿明";
        user.auth_token = "t2";
        BrinenexApplication.setUser(user);
        // Comments are requested for poi 77 from offset 0. The single impression has 2 likes and a
        // created_at timestamp.
        server.put("/pois/77/comments.json?offset=0", "{\"rating\":4.5,\"comments\":[{\"id\":5,\"uuid\":\"pc-1\",\"user_id\":3,"
                + "\"username\":\"小林\",\"desc\":\"清晨的寺庙很安静\",\"rating\":4,\"likes\":2,\"comments\":1,\"created_at\":\"2020-01-02 03:04:05\"}]}");
        // A like is sent by the impression's uuid, and the response holds the new count, 3.
        server.put("/pois/comments/pc-1/like.json", "{\"status\":\"ok\",\"likes\":3}");
        Location place = new Location();
        place.poi_id = 77;
        place.name = "浅草寺";
        place.uuid = "loc-77";
        // as the place's detail opens it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImpressionAllActivity.class)
                .putExtra(ImpressionAllActivity.LOCATION_ENTITY, place);
        ImpressionAllActivity activity = Robolectric.buildActivity(ImpressionAllActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "清晨的寺庙很安静") != null));
        // The date part of created_at is shown with dots between its parts, and the time is
        // dropped.
        assertNotNull(Shown.text(root, "2020.01.02"));

        // Taps the like control of the only row.
        activity.findViewById(R.id.impression_all_item_useful_text).performClick();
        // The count changes from 2 to the 3 the server returned.
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "3") != null));

        ListView list = activity.findViewById(R.id.impression_all_listview);
        // Tapping the row opens that impression's comment thread, passed as a PoiCommentVO.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(PcCommentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("pc-1", ((PoiCommentVO) thread.getParcelableExtra(PcCommentActivity.EXTRA_COMMENT_VO)).uuid);

        // The add control starts the editor with a new PoiComment prefilled from the place.
        activity.findViewById(R.id.impression_all_add_layout).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        PoiComment fresh = write.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
        assertEquals(77, fresh.poi_id);
        assertEquals("浅草寺", fresh.poi_name);
        fresh.desc = "香火很旺，人也很多";
        // Returns the edited comment the way the editor would, with the result flag set to true.
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, new Intent()
                .putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, fresh).putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT_RESULT, true));
        // The new text appearing shows the returned comment was added to the list.
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "香火很旺，人也很多") != null));
    }

    @Test
    public void aNewImpressionOfACustomPlaceCarriesItsUuid() {
        User user = new User();
        user.main_account = 2;
        user.auth_token = "t2";
        BrinenexApplication.setUser(user);
        Location place = new Location();
        place.name = "街角咖啡";
        place.uuid = "loc-9";
        // No poi_id is set, so only the custom place uuid identifies the place.
        place.custom_poi_uuid = "cp-9";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImpressionAllActivity.class)
                .putExtra(ImpressionAllActivity.LOCATION_ENTITY, place);
        ImpressionAllActivity activity = Robolectric.buildActivity(ImpressionAllActivity.class, start).setup().get();

        activity.findViewById(R.id.impression_all_add_layout).performClick();
        PoiComment fresh = shadowOf(activity).getNextStartedActivity().getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
        // The new impression carries the custom uuid, which ties it to that place.
        assertEquals("cp-9", fresh.custom_poi_uuid);
    }
}
