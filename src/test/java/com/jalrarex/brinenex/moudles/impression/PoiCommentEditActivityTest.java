/*
 * Drives the impression editor against the fake backend. It picks a place from a nearby search,
 * adds rating, text, a photo and topics, publishes to the local PoiCommentService store and sees
 * the impression reach /users/sync.json. Other tests cover the eight-photo limit shared by stored,
 * picked and camera photos, clearing the rating, refusing short text with no photos, editing a
 * stored impression, and creating a place the search cannot find. Each test signs in account 2
 * first. Afterwards it clears the user, the sync flag and the faked location, all static state
 * shared between tests.
 */
package com.jalrarex.brinenex.moudles.impression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.model.service.SyncTaskService;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.moudles.topic.TopicSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PoiCommentEditActivityTest {

    /**
     * Fake backend: each test registers responses with put and reads the request bodies it
     * received with records.
     */
    private final BackendServer server = TestBackend.server();

    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 2;
        user.auth_token = "t2";
        BrinenexApplication.setUser(user);
        BrinenexApplication.saveCurrentRevision(2, 5);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
        // Static flag that sync work sets; cleared so the next test starts with it false.
        SyncService.isSyncinng = false;
        LocationManagerProxy.setLocation(null);
    }

    /**
     * Writes a real 40 by 30 PNG to a temp file and returns its path, so the editor gets a
     * decodable image rather than an invented path. The file is removed when the JVM exits.
     */
    static String photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void writesAnImpressionOfAPickedPlaceStoresAndSyncsIt() throws Exception {
        // Permissions and a fixed position come first because the nearby search is keyed on them:
        // the registered route carries lat 35.71, lon 139.8 and offset 0, and answers with a
        // single hit.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapLocation here = new AMapLocation("lbs");
        here.setLatitude(35.71);
        here.setLongitude(139.8);
        LocationManagerProxy.setLocation(here);
        server.put("/pois/search_nearby_more?id=0&location={\"lat\":35.71,\"lon\":139.8}&offset=0",
                "{\"hits\":{\"hits\":[{\"_source\":{\"id\":77,\"name\":\"浅草寺\",\"uuid\":\"loc-77\",\"category\":\"sight\"},\"sort\":[120]}]}}");

        // Home's "+": the editor first asks for the place
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PoiCommentEditActivity.class)
                .putExtra(PoiCommentEditActivity.EXTRA_POI_WRITE_IMPRESSION, true);
        PoiCommentEditActivity edit = Robolectric.buildActivity(PoiCommentEditActivity.class, start).setup().get();
        // With EXTRA_POI_WRITE_IMPRESSION set, the editor starts the place picker on launch
        // instead of showing a place.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(CreatePoiCommentSelectPoiActivity.class.getName(), pick.getComponent().getClassName());

        CreatePoiCommentSelectPoiActivity select = Robolectric.buildActivity(CreatePoiCommentSelectPoiActivity.class, pick).setup().get();
        // Makes the editor the caller so the picker can finish with a result; the test then hands
        // that result back to the editor through receiveResult.
        shadowOf(select).setCallingActivity(edit.getComponentName());
        RecyclerView list = select.findViewById(R.id.recycler_view);
        assertTrue(TestBackend.waitFor(() -> select.locations.size() == 1));
        // Measures and lays out the list by hand at 1000 by 1000 so its first row exists as a
        // child that can be clicked.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        // rating, text, a photo and a topic
        ((RatingBar) edit.findViewById(R.id.impression_add_rating_bar)).setRating(4);
        ((EditText) edit.findViewById(R.id.impression_add_desc)).setText("  清晨的寺庙很安静  ");
        // A fresh file path per call, so each pick below hands the editor a distinct photo.
        String photo = photo();
        ViewGroup images = edit.findViewById(R.id.impression_add_image_group_view);
        // The last child of the image group is the add button; with no photos yet, the picker is
        // offered up to 8.
        images.getChildAt(images.getChildCount() - 1).performClick();
        Intent pickPhotos = shadowOf(edit).getNextStartedActivity();
        assertEquals(8, pickPhotos.getIntExtra(PhotoPickActivity.EXTRA_MAX_PHOTO_NUMBER, 0));
        shadowOf(edit).receiveResult(pickPhotos, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS, new ArrayList<>(Arrays.asList(photo))));
        edit.findViewById(R.id.impression_topic_participate).performClick();
        // The topic picker answers with a comma-separated list, which the stored impression keeps
        // space-separated, as the check on topics below shows.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(TopicSelectActivity.EXTRA_TOPIC_NAME, "寺庙,东京"));
        edit.findViewById(R.id.impression_add_publish).performClick();
        // The editor finishes asynchronously after publishing, so the test polls instead of
        // asserting at once.
        assertTrue(TestBackend.waitFor(edit::isFinishing));

        // The result tells the caller a comment was saved and carries the parceled comment, whose
        // uuid is used to read the stored row.
        Intent result = shadowOf(edit).getResultIntent();
        assertTrue(result.getBooleanExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT_RESULT, false));
        PoiComment stored = new PoiCommentService().getPoiCommentByUuid(
                ((PoiComment) result.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT)).uuid);
        assertEquals("浅草寺", stored.poi_name);
        assertEquals(77, stored.poi_id);
        assertEquals(4, stored.rating);
        // The spaces typed around the text are trimmed before it is stored.
        assertEquals("清晨的寺庙很安静", stored.desc);
        assertEquals("寺庙 东京", stored.topics);
        assertEquals(1, stored.getImages().size());
        // the photo waits for Wi-Fi to upload
        assertTrue(TestBackend.waitFor(() -> new SyncTaskService().countOfOwnerUuid(stored.uuid) == 1));
        assertTrue(TestBackend.waitFor(() -> server.records("/users/sync.json").size() > 0));
        assertTrue(server.records("/users/sync.json").get(0).toString().contains(stored.uuid));
    }

    /**
     * Stores an impression for account 2 with rating 3 and the first images of eight placeholder
     * names. It then opens the editor on the copy read back from the store, as when a saved
     * impression is edited.
     */
    private static PoiCommentEditActivity editStored(int images) {
        PoiComment c = new PoiComment(2, "loc-9", null, null, 9, "小店");
        c.desc = "老板很热情，味道也不错";
        c.rating = 3;
        c.setImages(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h").subList(0, images)));
        new PoiCommentService().create(c);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PoiCommentEditActivity.class)
                .putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, new PoiCommentService().getPoiCommentByUuid(c.uuid));
        return Robolectric.buildActivity(PoiCommentEditActivity.class, start).setup().get();
    }

    /**
     * Taps the add button and checks that the photo picker was offered exactly max more photos. It
     * returns the intent so the test can answer it.
     */
    private static Intent addPhotos(PoiCommentEditActivity edit, int max) {
        ViewGroup images = edit.findViewById(R.id.impression_add_image_group_view);
        images.getChildAt(images.getChildCount() - 1).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(max, pick.getIntExtra(PhotoPickActivity.EXTRA_MAX_PHOTO_NUMBER, 0));
        return pick;
    }

    @Test
    public void photoLimitCountsStoredAndCameraPhotosAndTheRatingCanBeCleared() throws Exception {
        PoiCommentEditActivity edit = editStored(6);
        // Six stored photos leave room for 2 of 8. The camera photo returned next brings the total
        // to 7, so the following pick allows only 1.
        Intent pick = addPhotos(edit, 2);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(PhotoPickActivity.RESULT_EXTRA_RESULT_NEW_PHOTO, true)
                .putStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS, new ArrayList<>(Arrays.asList(photo()))));
        pick = addPhotos(edit, 1);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS, new ArrayList<>(Arrays.asList(photo()))));
        assertEquals(8, edit.getAllImages().size());
        ViewGroup images = edit.findViewById(R.id.impression_add_image_group_view);
        // Eight children, all photos: at the limit the add button is not shown.
        assertEquals(8, images.getChildCount()); // no add button beside eight photos

        RatingBar rating = edit.findViewById(R.id.impression_add_rating_bar);
        rating.setRating(4);
        assertEquals("好", ((TextView) edit.findViewById(R.id.impression_add_rating_level_text)).getText().toString());
        // Tapping the rating tip resets the rating to 0, and the level text returns to its unrated
        // wording.
        edit.findViewById(R.id.impression_add_rating_tip).performClick();
        assertEquals(0, edit.rating);
        assertEquals("暂未评星", ((TextView) edit.findViewById(R.id.impression_add_rating_level_text)).getText().toString());
    }

    @Test
    public void shortTextWithoutPhotosIsNotPublished() {
        // Never stored, so a null lookup at the end shows that nothing was saved.
        PoiComment fresh = new PoiComment(2, "loc-9", null, null, 9, "小店");
        PoiCommentEditActivity edit = Robolectric.buildActivity(PoiCommentEditActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PoiCommentEditActivity.class).putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, fresh)).setup().get();
        ((EditText) edit.findViewById(R.id.impression_add_desc)).setText("  还不错          ");
        // The padded text still counts as short and there are no photos, so publishing stops at an
        // alert dialog and the editor stays open.
        edit.findViewById(R.id.impression_add_publish).performClick();
        assertNotNull(Shown.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.impression_add_publish_alert)));
        assertFalse(edit.isFinishing());
        assertNull(new PoiCommentService().getPoiCommentByUuid(fresh.uuid));
    }

    @Test
    public void editedImpressionIsUpdatedAndSynced() {
        PoiCommentEditActivity edit = editStored(1);
        String uuid = edit.poiComment.uuid;
        ((EditText) edit.findViewById(R.id.impression_add_desc)).setText("第二次来，还是一样好吃");
        // Publishing an edit finishes the editor at once, as asserted without waiting, while the
        // sync request follows later.
        edit.findViewById(R.id.impression_add_publish).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("第二次来，还是一样好吃", new PoiCommentService().getPoiCommentByUuid(uuid).desc);
        assertTrue(TestBackend.waitFor(() -> server.records("/users/sync.json").size() > 0));
        String sent = server.records("/users/sync.json").get(0).toString();
        assertTrue(sent, sent.contains(uuid) && sent.contains("第二次来"));
    }

    @Test
    public void aPlaceSearchDoesNotFindIsCreatedAsMyOwnAndCommented() {
        // An empty result for the typed keyword, which makes the picker offer to create the place.
        server.put("/search.json?keyword=阿明的小店&offset=0&type=4", "{\"total\":0,\"items\":[]}");
        // the discovery shortcut starts the pick on its own
        CreatePoiCommentSelectPoiActivity select = Robolectric.buildActivity(CreatePoiCommentSelectPoiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatePoiCommentSelectPoiActivity.class)).setup().get();
        // Opened without extras, as the discovery shortcut opens it.
        shadowOf(select).clickMenuItem(R.id.search);
        ((EditText) select.findViewById(R.id.search_title_text)).setText("阿明的小店");
        // Advances the main looper by 400 ms before waiting, so any delayed search on the typed
        // text can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(TestBackend.waitFor(() -> Shown.text(select.getWindow().getDecorView(), "未找到相关地点，你可以试试其他关键字") != null));
        select.findViewById(R.id.location_list_add_create_poi_tv).performClick();
        // The created place is saved as a custom place added by the signed-in user.
        assertEquals("阿明的小店", new CustomPoiService().findUserAdded(BrinenexApplication.getUser_2()).get(0).name);

        RecyclerView list = select.findViewById(R.id.recycler_view);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // The new place is the first row. Choosing it starts the editor with a comment linked to
        // that custom place and a flag to show a tip after publishing.
        list.getChildAt(0).performClick();
        Intent edit = shadowOf(select).getNextStartedActivity();
        PoiComment comment = edit.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
        assertEquals("阿明的小店", comment.poi_name);
        assertNotNull(comment.custom_poi_uuid);
        assertTrue(edit.getBooleanExtra(PoiCommentEditActivity.EXTRA_SHOW_TIP_AFTER_PUBLISHED, false));
        comment.desc = "老板很热情，味道也不错";
        // Answering the picker with the written comment makes the picker finish.
        shadowOf(select).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, comment));
        assertTrue(select.isFinishing());
    }
}
