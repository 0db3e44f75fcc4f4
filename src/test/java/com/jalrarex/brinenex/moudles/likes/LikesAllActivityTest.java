/*
 * Robolectric test of the screen listing who liked an impression: it stubs the likes JSON for one
 * resource URL, opens the list, checks the counts each row shows, and checks that tapping a row
 * starts ProfileActivity with that user's id.
 */
package com.jalrarex.brinenex.moudles.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.find.Shown;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LikesAllActivityTest {

    @Test
    public void listsWhoLikedItAndOpensTheirProfile() {
        // Two likers are stubbed at the path formed from RESOURCE_URL plus /likes.json.
        TestBackend.server().put("/poi_comments/5/likes.json", "{\"likes\":[{\"id\":8,\"name\":\"小王\",\"journals\":3,\"poi_comments\":5},"
                + "{\"id\":9,\"name\":\"小李\",\"journals\":0,\"poi_comments\":1}]}");
        // as the impression's detail opens it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LikesAllActivity.class)
                .putExtra(LikesAllActivity.RESOURCE_URL, "/poi_comments/5");
        LikesAllActivity activity = Robolectric.buildActivity(LikesAllActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits for 小李, the last entry, so both rows are loaded before the checks.
        assertTrue(TestBackend.waitFor(() -> Shown.text(root, "小李") != null));
        // journals 3 and poi_comments 5 of the first entry show as 3篇行程，5个印象.
        assertNotNull(Shown.text(root, "3篇行程，5个印象"));

        ListView list = activity.findViewById(R.id.likes_list_view);
        // Position 1 is the second entry, so the started profile must carry id 9.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The default of 0 makes a missing EXTRA_UID fail the assertion.
        assertEquals(9, profile.getIntExtra(ProfileActivity.EXTRA_UID, 0));
    }
}
