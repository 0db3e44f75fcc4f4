/*
 * Checks that ProfileUserCache.getUserData merges the signed-in user's assets from the test
 * backend into the local PoiComment store. The local comment with uuid c-1 is expected to take the
 * server's desc and status 1. The list for user 2 is expected to still hold one comment after the
 * server also returns uuid c-9. The POI_UPDATE flag is expected to be set. After each test the
 * user is cleared, so later tests start signed out.
 */
package com.jalrarex.brinenex.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.PoiCommentService;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileUserCacheTest {

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void profileAssetsUpdateTheLocalImpressions() {
        User user = new User();
        // The id 2 links the signed-in user, the local comment's user_id and the
        // /users/2/assets.json path the backend serves.
        user.main_account = 2;
        user.auth_token = "tok";
        BrinenexApplication.setUser(user);
        PoiComment local = new PoiComment();
        local.user_id = 2;
        local.uuid = "c-1";
        local.desc = "草稿";
        local.created_at = new Date();
        local.updated_at = new Date();
        final PoiCommentService service = new PoiCommentService();
        service.create(local);
        TestBackend.server().put("/users/2/assets.json", "{\"poi_comments\":[{\"uuid\":\"c-1\",\"user_id\":2,"
                + "\"desc\":\"已发布\",\"created_at\":\"2020-01-02 03:04:05\",\"updated_at\":\"2020-01-02 03:04:05\"},"
                + "{\"uuid\":\"c-9\",\"user_id\":2,\"desc\":\"别处\"}]}");
        ProfileUserCache.getUserData(RuntimeEnvironment.getApplication());
        // The merge finishes after getUserData returns, so the test polls until c-1's desc has
        // become the server's value before it checks status, list size and the flag.
        assertTrue(TestBackend.waitFor(() -> "已发布".equals(service.getPoiCommentByUuid("c-1").desc)));
        assertEquals(1, service.getPoiCommentByUuid("c-1").status);
        assertEquals(1, service.getPoiCommentList(2).size());
        assertTrue(BrinenexApplication.getBoolean(BrinenexApplication.POI_UPDATE));
    }
}
