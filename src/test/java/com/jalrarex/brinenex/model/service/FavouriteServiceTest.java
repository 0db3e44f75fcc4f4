/*
 * Tests favourites of a signed-in user. Collecting is idempotent per resource, listing is newest
 * first and can be narrowed by type. Uncollecting logs a DELETE under the removed favourite's
 * uuid. Server change logs create, update and delete favourites. Each test signs in account 7,
 * stored through UserService, and signs out afterwards so the static user does not leak.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.JournalVO;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouriteServiceTest {

    /**
     * Recreated and signed in before every test; passed to the service calls that need an owner.
     */
    private User user;

    @Before
    public void signIn() {
        user = new User();
        user.main_account = 7;
        user.auth_token = "t";
        new UserService().createUser(user);
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Builds a journal favourite target. The url ends up as the favourite's resourceId, as the
     * listing assertions show.
     */
    private static JournalVO journal(String url) {
        JournalVO vo = new JournalVO();
        vo.url = url;
        vo.title = "游记 " + url;
        vo.type = FavoriteType.JOURNAL.value();
        return vo;
    }

    @Test
    public void collectOnceListNewestFirstAndUncollect() {
        FavouriteService service = new FavouriteService();
        assertTrue(service.create(journal("j/1"), user));
        // Collecting the same url again still returns true but adds no row, as the count of two
        // shows.
        assertTrue(service.create(journal("j/1"), user));
        assertTrue(service.create(journal("j/2"), user));
        List<Favourite> favs = service.getFavourites(7);
        assertEquals(2, favs.size());
        // Newest first: j/2 was collected last, so it comes first.
        assertEquals("j/2", favs.get(0).resourceId);
        assertEquals(2, service.getFavourites(7, FavoriteType.JOURNAL).size());
        // The row is fetched before deletion so its uuid can be matched against the DELETE log
        // afterwards.
        Favourite fav = service.getByType(7, FavoriteType.JOURNAL.value(), "j/1");
        assertNotNull(fav);

        // delete takes the same kind of VO used to collect and finds the row by type and url.
        assertTrue(service.delete(journal("j/1"), user));
        assertNull(service.getByType(7, FavoriteType.JOURNAL.value(), "j/1"));
        List<ChangeLog> logs = new ChangeLogService().getLogs(7);
        assertEquals(fav.uuid, logs.get(logs.size() - 1).uniqueId);
        assertEquals(ChangedType.DELETE.value(), (int) logs.get(logs.size() - 1).changeType);
    }

    @Test
    public void serverChangesCreateUpdateDelete() throws Exception {
        FavouriteService service = new FavouriteService();
        service.applyChangeLog(new JSONObject("{\"change_type\":1,\"unique_id\":\"f-1\",\"change_set\":3,"
                + "\"entity_attributes\":{\"type\":4,\"resource_id\":\"88\",\"title\":\"金阁寺\"}}"), 7);
        // Without resource_id this entry is not stored, so only f-1 is counted below.
        service.applyChangeLog(new JSONObject("{\"change_type\":1,\"unique_id\":\"f-2\","
                + "\"entity_attributes\":{\"type\":4,\"title\":\"无资源\"}}"), 7);
        assertEquals(1, service.getFavourites(7, FavoriteType.LOCATION).size());
        // An update changes only the attributes it carries; here the title.
        service.applyChangeLog(new JSONObject("{\"change_type\":2,\"unique_id\":\"f-1\","
                + "\"entity_attributes\":{\"title\":\"金阁\"}}"), 7);
        assertEquals("金阁", service.getByUUID("f-1").title);
        service.applyChangeLog(new JSONObject("{\"change_type\":3,\"unique_id\":\"f-1\"}"), 7);
        assertNull(service.getByUUID("f-1"));
    }
}
