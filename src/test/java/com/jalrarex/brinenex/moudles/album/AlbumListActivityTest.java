/*
 * Checks that AlbumListActivity lists the albums the fake backend returns for the collections
 * path. On an item click it starts FindEventActivity with that album's url and with show-last set
 * to false.
 */
package com.jalrarex.brinenex.moudles.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.find.FindEventActivity;
import com.jalrarex.brinenex.moudles.find.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {

    @Test
    public void listsAlbumsAndOpensOneAsAnEvent() {
        // The second album has no routes_count and is still listed.
        TestBackend.server().put("/discovery/collections/last/0.json",
                "[{\"name\":\"春日专辑\",\"url\":\"/collections/3\",\"routes_count\":2},{\"name\":\"海岛专辑\",\"url\":\"/collections/4\"}]");
        AlbumListActivity activity = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.album_list_view);
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "海岛专辑") != null));

        // Position 1 is the second album, so its url /collections/4 becomes EXTRA_URL.
        // getBooleanExtra defaults to true here, so reading false shows the extra was set.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindEventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/collections/4", next.getStringExtra(FindEventActivity.EXTRA_URL));
        assertFalse(next.getBooleanExtra(FindEventActivity.EXTRA_SHOW_LAST, true));
    }
}
