/*
 * Tests the favourites list for user 7, set on the application in each test that needs it. The
 * @After hook clears that user again so a sign-in does not carry into the next test. Responses are
 * keyed by path and query, so the type filter needs its own entry with ?type=1. The tests cover
 * loading and filtering through the type tab's popup, then opening the remaining journal row. They
 * also cover a 404 followed by a retry, and the destination tab's popup height and shade toggling
 * when it is opened and tapped again.
 */
package com.jalrarex.brinenex.moudles.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.util.ViewUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FavouriteAllActivityTest {

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void listsAndFiltersByType() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        BrinenexApplication.setUser(user);
        BackendServer server = TestBackend.server();
        // The unfiltered response holds two items. The filtered one holds only the type-3 item,
        // whose resourceId later becomes the detail intent's extra.
        server.put("/favourites/all.json", "[{\"type\":2,\"title\":\"海边去处\",\"resourceId\":\"t/1\"},"
                + "{\"type\":3,\"title\":\"京都红叶\",\"resourceId\":\"j/5\"}]");
        server.put("/favourites/all.json?type=1", "[{\"type\":3,\"title\":\"京都红叶\",\"resourceId\":\"j/5\"}]");
        FavouriteAllActivity activity = Robolectric.buildActivity(FavouriteAllActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavouriteAllActivity.class)).setup().get();
        final ListView list = activity.findViewById(R.id.favourite_all_list_view);
        // The adapter count includes a footer row, so n items give n + 1.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == 3)); // two rows and the footer
        assertEquals("海边去处", ((IFindItemVO) list.getAdapter().getItem(0)).getTitle());

        // the type tab's popup: 行程 keeps only journals
        activity.findViewById(R.id.search_tab_two_layout).performClick();
        // The popup is not part of the activity's view tree, so it is fetched from the application
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.favourite_tab_two_journal).performClick();
        // 2 means the one filtered row plus the footer.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("行程", ((TextView) activity.findViewById(R.id.search_tab_two)).getText().toString());

        // After filtering, position 0 is the 京都红叶 item, so its resourceId j/5 should reach the
        // journal detail screen.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(JournalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("j/5", detail.getStringExtra("journal_url"));
    }

    @Test
    public void aFailedLoadOffersARetry() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        BrinenexApplication.setUser(user);
        // nothing at /favourites/all.json yet: the server answers 404
        FavouriteAllActivity activity = Robolectric.buildActivity(FavouriteAllActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavouriteAllActivity.class)).setup().get();
        final TextView retry = activity.findViewById(R.id.favourite_net_error_tip);
        assertTrue(TestBackend.waitFor(() -> retry.getVisibility() == View.VISIBLE));

        // The response is registered only after the first request has failed, so the retry's
        // request is the one that succeeds.
        TestBackend.server().put("/favourites/all.json", "[{\"type\":2,\"title\":\"海边去处\",\"resourceId\":\"t/1\"}]");
        retry.performClick();
        final ListView list = activity.findViewById(R.id.favourite_all_list_view);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == 2)); // the row and the footer
        // A successful reload hides the retry tip again.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void destinationTabShowsItsAllRowAndClosesWithItsShade() {
        // No user and no responses are set here: only the popup and shade are checked.
        FavouriteAllActivity activity = Robolectric.buildActivity(FavouriteAllActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavouriteAllActivity.class)).setup().get();
        activity.findViewById(R.id.search_tab_one_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // ViewUtils.getPixels turns the row height constant into pixels. With a single 全部 row, the
        // popup is exactly one row tall.
        assertEquals(ViewUtils.getPixels(FavouriteAllActivity.SEARCH_POPUP_ITEM_HEIGHT), popup.getHeight()); // no destinations: the 全部 row
        View shade = activity.findViewById(R.id.favourite_all_shade_bg);
        assertEquals(View.VISIBLE, shade.getVisibility());

        activity.findViewById(R.id.search_tab_one_layout).performClick(); // tapped again to close it
        assertFalse(popup.isShowing());
        // Closing the popup also hides the shade, so the two must be toggled together.
        assertEquals(View.GONE, shade.getVisibility());
    }
}
