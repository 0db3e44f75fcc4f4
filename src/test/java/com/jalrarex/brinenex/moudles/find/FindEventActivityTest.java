/*
 * Starts the collection screen for /collections/3, whose response holds one route and one theme.
 * The test waits until the theme's title is in the list. It then checks that clicking the theme
 * row opens ThemesDetailActivity with the theme's url. It also checks that the menu item
 * album_last_menu_id shows a RepostDialog.
 */
package com.jalrarex.brinenex.moudles.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindEventActivityTest {

    @Test
    public void showsTheEventsRoutesAndThemesOpensOneAndShares() {
        TestBackend.server().put("/collections/3", "{\"name\":\"春日专辑\",\"share\":true,\"share_url\":\"http://t.example/c/3\","
                + "\"routes\":[{\"id\":1,\"title\":\"京都三日\",\"type\":1,\"url\":\"/routes/1\"}],"
                + "\"themes\":[{\"id\":2,\"title\":\"赏樱名所\",\"url\":\"/themes/2\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindEventActivity.class)
                .putExtra(FindEventActivity.EXTRA_URL, "/collections/3");
        Activity activity = Robolectric.buildActivity(FindEventActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.find_routes_fragment_listview);
        // The list fills after the response arrives, so the wait is for the theme title to become
        // visible in it.
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "赏樱名所") != null));
        assertNotNull(Shown.text(activity.getWindow().getDecorView(), "春日专辑"));

        // List positions count header views first, and the route takes the first item position.
        // With h headers the theme is therefore at h + 1, and the same number serves as the view
        // index, position and id.
        int theme = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getChildAt(theme), theme, theme);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemesDetailActivity.class.getName(), next.getComponent().getClassName());
        // The theme's url travels in the FIND_ITEM parcelable and must be /themes/2.
        assertEquals("/themes/2", ((DiscoveryItemVO) next.getParcelableExtra(ThemesDetailActivity.FIND_ITEM)).getUrl());

        // onOptionsItemSelected is called directly with a RoboMenuItem holding the item id, so no
        // menu has to be inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.album_last_menu_id));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RepostDialog);
    }
}
