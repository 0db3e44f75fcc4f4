/*
 * Tests the profile tab of the home screen for signed-in user 7, whose local record starts with an
 * old name. The first test stubs the profile endpoint. It checks that the fetched name and intro
 * are shown and written back to the local user, and that tapping the counters opens the relation
 * list with those counts. The second test stores a favourite locally, switches to the favourites
 * sub-tab, opens the favourite, and deletes it through a long-press and a confirm.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.moudles.user.SocialRelationListActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        // The stored name differs from the served one, so the later check on getUser(7) shows the
        // fetched profile was saved.
        user.name = "旧名";
        new UserService().createUser(user);
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /** The profile tab of the home screen, as a tap on its bar opens it. */
    private static HomeActivity openProfileTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // Taps the bar button, then idles the main looper so the fragment transaction commits
        // before views are looked up.
        home.findViewById(R.id.home_bar_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void profileTab() {
        TestBackend.server().put("/users/7/profile.json", "{\"id\":7,\"name\":\"山海旅人\",\"intro\":\"走遍山海\",\"following\":4,\"follower\":6}");
        HomeActivity home = openProfileTab();
        final TextView name = home.findViewById(R.id.profile_name);
        // The check uses startsWith, so the view may carry text after the name.
        assertTrue(TestBackend.waitFor(() -> name.getText().toString().startsWith("山海旅人")));
        assertEquals("走遍山海", ((TextView) home.findViewById(R.id.profile_intro)).getText().toString());
        assertEquals("山海旅人", new UserService().getUser(7).name);
        assertEquals(View.GONE, home.findViewById(R.id.profile_unlogin_tip).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.title3).getVisibility()); // my favourites tab

        // The relation screen should receive following 4 and follower 6, taken from the profile
        // response.
        home.findViewById(R.id.profile_follow_followers).performClick();
        Intent relation = shadowOf(home).getNextStartedActivity();
        assertEquals(SocialRelationListActivity.class.getName(), relation.getComponent().getClassName());
        assertEquals(7, relation.getIntExtra(SocialRelationListActivity.EXTRA_UID, 0));
        assertEquals(4, relation.getIntExtra(SocialRelationListActivity.EXTRA_FOLLOWING, 0));
        assertEquals(6, relation.getIntExtra(SocialRelationListActivity.EXTRA_FOLLOWER, 0));
    }

    @Test
    public void favouritesTab() {
        Favourite fav = new Favourite();
        fav.type = FavoriteType.JOURNAL.value();
        fav.title = "京都红叶";
        fav.resourceId = "j/5";
        fav.userId = 7;
        new FavouriteService().create(fav);
        HomeActivity home = openProfileTab();
        home.findViewById(R.id.title3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FavouriteFragment favourites = null;
        // The favourites list is a child fragment of ProfileFragment, so the search walks the home
        // screen's fragments and then each profile fragment's children; if none is found,
        // favourites stays null and the next line throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof FavouriteFragment) favourites = (FavouriteFragment) child;
                }
            }
        }
        final ListView list = favourites.getView().findViewById(R.id.scroll);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == 3)); // the header space, the row, the footer
        // Row 1 is the favourite, since row 0 is the header space.
        View row = list.getChildAt(1);
        assertEquals("京都红叶", ((TextView) row.findViewById(R.id.favourite_list_item_title)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(JournalDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A journal favourite opens the journal detail with its resourceId as the journal_url
        // extra.
        assertEquals("j/5", detail.getStringExtra("journal_url"));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();
        // Confirming removes the favourite from the local store at once; the list drops the row
        // only after the delay idled below.
        assertTrue(new FavouriteService().getFavourites(7).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the change is told 300 ms later
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == 2)); // header and footer only
    }
}
