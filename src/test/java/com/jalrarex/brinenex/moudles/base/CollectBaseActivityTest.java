/*
 * Drives a theme detail screen, opened with a DiscoveryItemVO as the web pages open it, through
 * like, favourite and share against stubbed backend documents. A signed-in user with a token is
 * needed for these actions and is cleared after the test. The screen first loads the theme: its
 * favs value fills the favourite counter. A like then goes to the server, while a favourite is
 * written to the local FavouriteService store and bumps the counter.
 */
package com.jalrarex.brinenex.moudles.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Favourite, like and share on a detail screen (a theme, opened as the web pages open it). */
@RunWith(RobolectricTestRunner.class)
public class CollectBaseActivityTest {

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void themeIsLikedCollectedAndShared() {
        User user = new User();
        user.main_account = 21;
        user.auth_token = "t21";
        new UserService().createUser(user);
        // The user is stored and set as current, so the favourite can later be found under
        // main_account 21.
        BrinenexApplication.setUser(user);
        // The theme starts with 2 favourites and not liked; the like endpoint answers with a count
        // of 1.
        TestBackend.server().put("/themes/1.json", "{\"id\":1,\"title\":\"海边\",\"image\":\"http://img/1.jpg\","
                + "\"url\":\"/themes/1\",\"favs\":2,\"likes\":[],\"liked\":false}");
        TestBackend.server().put("/themes/1/like.json", "{\"status\":\"ok\",\"likes\":1}");
        DiscoveryItemVO item = new DiscoveryItemVO();
        item.url = "/themes/1";
        // The screen reads the item from the "find_item" extra and loads the documents under its
        // url "/themes/1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemesDetailActivity.class).putExtra("find_item", item);
        final ThemesDetailActivity screen = Robolectric.buildActivity(ThemesDetailActivity.class, intent).setup().get();
        final TextView likes = (TextView) screen.findViewById(R.id.like_comment_share_like);
        TextView favs = (TextView) screen.findViewById(R.id.like_comment_share_collection);
        // The counter shows "2" only once the theme document has loaded, so the later clicks act
        // on a loaded theme.
        assertTrue(TestBackend.waitFor(() -> "2".equals(favs.getText().toString())));

        screen.findViewById(R.id.like_comment_share_like_layout).performClick();
        // The like count shown comes from the like reply ("likes":1), not from adding one locally.
        assertTrue(TestBackend.waitFor(() -> "1".equals(likes.getText().toString())));

        screen.findViewById(R.id.like_comment_share_collection_layout).performClick();
        // The favourite is checked right after the click with no wait, so it is stored
        // synchronously under the user's id, the THEME type value and the item url.
        assertNotNull(new FavouriteService().getByType(21, FavoriteType.THEME.value(), "/themes/1"));
        // The counter goes from the loaded 2 to 3.
        assertEquals("3", favs.getText().toString());

        screen.findViewById(R.id.like_comment_share_share_layout).performClick();
        // The share dialog is posted to the main looper, so the looper is drained before looking
        // for it.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RepostDialog);
    }
}
