/*
 * Exercises user-added places. createOrGet stores a place a user enters twice only once, and edits
 * are logged with only the changed attributes. A stored custom POI converts back into a plan
 * Location. Server sync adopts anonymous places, replaces a user's places and applies create,
 * update and delete changes. All state goes through the database, and the static user is cleared
 * before each test.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomPoiServiceTest {

    @Before
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void placeEnteredTwiceIsStoredOnceAndEditsAreLogged() throws Exception {
        User user = new User();
        user.main_account = 4;
        Location place = new Location();
        place.name = "小店";
        place.city = "台北";
        place.latitude = 25.03;
        CustomPoiService service = new CustomPoiService();
        CustomPoi first = service.createOrGet(place, user);
        // The second createOrGet with the same place returns the stored row's uuid instead of
        // inserting another.
        assertEquals(first.uuid, service.createOrGet(place, user).uuid);
        assertEquals(1, service.findUserAdded(user).size());
        // A null user finds nothing rather than failing.
        assertEquals(0, service.findUserAdded(null).size());
        assertEquals(first.uuid, service.findUserAddByName(user, "小店").uuid);
        // Logs are filed under the signed-in user, here nobody (0), even though the place belongs
        // to account 4; the repeat call adds no second log.
        assertEquals(1, new ChangeLogService().getLogs(0).size());

        CustomPoi edit = service.findByUUID(first.uuid);
        edit.name = "小吃店";
        service.update(edit);
        assertEquals("小吃店", service.findByUUID(first.uuid).name);
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        // The second log is the update, and it holds only the changed name, not the whole row.
        assertEquals("{\"name\":\"小吃店\"}", logs.get(1).attributes);

        // toLocation marks the result as user-added (useradd 1) and links it back to the custom
        // POI through custom_poi_uuid.
        Location asPlace = service.toLocation(service.findByUUID(first.uuid));
        assertEquals(1, asPlace.useradd);
        assertEquals(first.uuid, asPlace.custom_poi_uuid);
        assertEquals("台北", asPlace.city);
    }

    @Test
    public void syncAdoptsAnonymousPlacesAndServerChangesApply() throws Exception {
        CustomPoi anon = new CustomPoi();
        anon.name = "无名";
        CustomPoiService service = new CustomPoiService();
        // Owner 0 makes this an anonymous place.
        service.create(anon, 0);
        // Encoding for account 4 also assigns the anonymous place to account 4, as the assertion
        // on user_id shows.
        JSONArray up = service.encodeForSync(4);
        assertEquals(1, up.length());
        assertEquals("无名", up.getJSONObject(0).getString("name"));
        assertEquals(4, service.findByUUID(anon.uuid).user_id);

        // change_type 1 creates the row with unique_id as its uuid, 2 updates only the given
        // attributes and 3 deletes, as the following assertions trace.
        service.applyChangeLog(new JSONObject("{\"change_type\":1,\"unique_id\":\"c-1\",\"change_set\":2,"
                + "\"entity_attributes\":{\"poi_id\":0,\"name\":\"服务器\",\"latitude\":1.5}}"), 4);
        assertEquals(1.5, service.findByUUID("c-1").latitude, 0);
        service.applyChangeLog(new JSONObject("{\"change_type\":2,\"unique_id\":\"c-1\","
                + "\"entity_attributes\":{\"name\":\"新名\"}}"), 4);
        assertEquals("新名", service.findByUUID("c-1").name);
        service.applyChangeLog(new JSONObject("{\"change_type\":3,\"unique_id\":\"c-1\"}"), 4);
        assertNull(service.findByUUID("c-1"));

        // The array replaces account 4's places: the adopted anonymous place is gone, and c-2
        // takes its longitude from location.lon. The entry without a uuid must not make the call
        // fail.
        service.decodeForSync(new JSONArray("[{\"uuid\":\"c-2\",\"name\":\"同步\",\"location\":{\"lat\":1,\"lon\":2}},{\"name\":\"无uuid\"}]"), 4);
        assertNull(service.findByUUID(anon.uuid));
        assertEquals(2, service.findByUUID("c-2").longitude, 0);
    }
}
