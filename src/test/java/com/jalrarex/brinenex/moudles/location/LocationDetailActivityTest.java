/*
 * Robolectric tests for the place detail screen, opened through the intent helper with the place
 * sensoji builds. The tests stub the backend's comment and nearby-search answers for the place's
 * poi_id and coordinates, and check the rendered text. They also cover the favourite and share
 * menu actions, the add-to-plan button after recreation and the hotel score. The last test stores
 * a coordinate picked while the default locale writes decimals with a comma. Every test signs the
 * user out afterwards.
 */
package com.jalrarex.brinenex.moudles.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.moudles.user.UserFriendChatActvity;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LocationDetailActivityTest {

    /** A place of a plan, as PlanDetailAdapter opens it (mode 102). */
    static Intent intent(Location place) {
        return new Intent(RuntimeEnvironment.getApplication(), LocationDetailActivity.class)
                .putExtra("location_entity", place).putExtra("location_mode_type", 102);
    }

    /**
     * poi_id 101 and the coordinates are the values the stubbed request paths are keyed on.
     */
    static Location sensoji() {
        Location place = new Location();
        place.name = "浅草寺";
        place.poi_id = 101;
        place.latitude = 35.7148;
        place.longitude = 139.7967;
        place.city = "东京";
        place.intro = "东京最古老的寺院";
        place.address = "台东区浅草2-3-1";
        return place;
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void showsInformationImpressionsAndNearbyPlaces() {
        BackendServer server = TestBackend.server();
        // Holds an overall rating of 4.6 and one comment rated 5 by 小王.
        server.put("/pois/101/comments.json?offset=0",
                "{\"rating\":4.6,\"comments\":[{\"id\":1,\"uuid\":\"c1\",\"username\":\"小王\",\"desc\":\"清晨人少\",\"rating\":5}]}");
        // The query string must match the request exactly, with id 101 and the place's latitude
        // and longitude in the location JSON.
        server.put("/pois/search_nearby?id=101&location={\"lat\":35.7148,\"lon\":139.7967}",
                "{\"hits\":{\"total\":1,\"hits\":[{\"_source\":{\"id\":102,\"name\":\"雷门\",\"category\":\"景点\"},\"sort\":[120.7]}]}}");
        LocationDetailActivity activity = Robolectric.buildActivity(LocationDetailActivity.class, intent(sensoji())).setup().get();

        assertEquals("东京最古老的寺院", ((TextView) activity.findViewById(R.id.location_detail_intro)).getText().toString());
        assertEquals("台东区浅草2-3-1", ((TextView) activity.findViewById(R.id.location_detail_address_tv)).getText().toString());
        TextView near = activity.findViewById(R.id.location_detail_near_name_one);
        assertTrue(TestBackend.waitFor(() -> "雷门".equals(near.getText().toString())));
        // The hit's sort value of 120.7 shows as 120m, with the fraction not rounded up.
        assertEquals("120m", ((TextView) activity.findViewById(R.id.location_detail_near_distance_one)).getText().toString());
        View comments = activity.findViewById(R.id.location_detail_poi_comment_group);
        // The comment group becomes visible only after the comments arrive.
        assertTrue(TestBackend.waitFor(() -> comments.getVisibility() == View.VISIBLE));
        ArrayList<View> commenter = new ArrayList<>();
        comments.findViewsWithText(commenter, "小王", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, commenter.size());
        // The single comment's rating of 5 shows as 觉得超赞, and the overall 4.6 as 大家觉得超赞 below.
        assertEquals("觉得超赞", ((TextView) comments.findViewById(R.id.location_detail_poi_comment_rating_text)).getText().toString());
        assertEquals("大家觉得超赞", ((TextView) activity.findViewById(R.id.location_detail_comment_desc)).getText().toString());
    }

    @Test
    public void favouritesAndSharesThePlace() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t";
        // The user is stored as well as set as current, since the favourite is recorded under
        // account 7.
        new UserService().createUser(user);
        BrinenexApplication.setUser(user);
        LocationDetailActivity activity = Robolectric.buildActivity(LocationDetailActivity.class, intent(sensoji())).setup().get();

        shadowOf(activity).clickMenuItem(R.id.location_detail_collect);
        // The favourite is looked up by account 7, the location type and the poi_id as the string
        // "101".
        assertNotNull(new FavouriteService().getByType(7, FavoriteType.LOCATION.value(), "101"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.location_more_menu);
        // Lets the more-menu dialog show before its 分享 entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlanTestData.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserFriendChatActvity.class.getName(), chat.getComponent().getClassName());
        // The chat is started with a message titled with the place's name.
        assertEquals("浅草寺", ((ChatMessage) chat.getParcelableExtra(UserFriendChatActvity.EXTRA_CHAT_MESSAGE)).getTitle());
    }

    @Test
    public void keepsTheAddToPlanButtonAfterRecreation() {
        Intent add = intent(sensoji()).putExtra("location_mode_type", LocationDetailActivity.MODE_ADD_TO_PLAN);
        // recreate() destroys and rebuilds the activity, so the button must come from state that
        // outlives the first instance.
        LocationDetailActivity activity = Robolectric.buildActivity(LocationDetailActivity.class, add).setup().recreate().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_datail_bottom_add_to_plan_btn).getVisibility());
    }

    @Test
    public void showsTheScoreOfAHotelWithoutAVendor() {
        Location hotel = sensoji();
        // A review score set on a place that has no vendor field shows with 分 appended.
        hotel.review_score = "8.6";
        LocationDetailActivity activity = Robolectric.buildActivity(LocationDetailActivity.class, intent(hotel)).setup().get();

        assertEquals("8.6分", ((TextView) activity.findViewById(R.id.txt_hotel_score)).getText().toString());
    }

    @Test
    public void storesASetCoordinateOnADeviceWithADecimalComma() {
        Locale device = Locale.getDefault();
        // Germany's locale writes decimals with a comma; the previous default is put back in
        // finally, so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Plan plan = PlanTestData.plan(new String[]{"小店"});
            BrinenexApplication.mPlanCache.init(plan);
            // Reads the place back from the database so it carries the stored id that the final
            // query uses.
            Location shop = new DBHelper<Location>().query(Location.class, "plan_id", plan.id);
            shop.poi_id = 0;
            LocationDetailActivity activity = Robolectric.buildActivity(LocationDetailActivity.class, intent(shop)).setup().get();
            activity.findViewById(R.id.location_detail_address_layout).performClick();
            // The address click starts the coordinate picker for a result, and its intent is what
            // receiveResult answers.
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(LocationSetCoordinateActivity.EXTRA_LAT, 35.65812345).putExtra(LocationSetCoordinateActivity.EXTRA_LNG, 139.7017));

            // 35.65812345 is stored as 35.658123, six decimals, and the delta of 0 demands an
            // exact match.
            assertEquals(35.658123, new DBHelper<Location>().query(Location.class, shop.id).latitude, 0);
        } finally {
            Locale.setDefault(device);
        }
    }
}
