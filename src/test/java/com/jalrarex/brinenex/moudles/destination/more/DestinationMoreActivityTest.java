/*
 * Starts the more screen for destination 7 with a title and the route type, after registering the
 * first page, offset 0, of its themes and routes. The test then checks that both lists fill and
 * that the toolbar shows the title.
 */
package com.jalrarex.brinenex.moudles.destination.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DestinationMoreActivityTest {
    @Test
    public void listsPlacesAndRoutesOfTheDestination() {
        // Two themes feed the places list and the next line's single route feeds the routes list,
        // so the wait expects counts 2 and 1.
        TestBackend.server().put("/v2/guides/themes?id=7&offset=0", "{\"status\":\"ok\",\"data\":[{\"id\":1,\"title\":\"岚山\"},{\"id\":2,\"title\":\"祇园\"}]}");
        TestBackend.server().put("/v2/guides/routes?id=7&offset=0", "{\"status\":\"ok\",\"data\":[{\"id\":3,\"title\":\"京都三日\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DestinationMoreActivity.class)
                .putExtra(DestinationMoreActivity.DESTINATION_ID, 7).putExtra(DestinationMoreActivity.DESTINATION_TITLE, "京都")
                .putExtra(DestinationMoreActivity.DESTINATION_TYPE, DestinationMoreActivity.DESTINATION_ROUTE);
        DestinationMoreActivity activity = Robolectric.buildActivity(DestinationMoreActivity.class, intent).setup().get();
        RecyclerView places = activity.findViewById(R.id.fragment_place_recycler);
        RecyclerView routes = activity.findViewById(R.id.fragment_route_recycler);
        // Both recyclers are present in the layout at once, although the intent names the route
        // type.
        assertTrue(TestBackend.waitFor(() -> places.getAdapter().getItemCount() == 2 && routes.getAdapter().getItemCount() == 1));
        // The title matches the DESTINATION_TITLE extra; neither response carries it.
        assertEquals("京都", ((Toolbar) activity.findViewById(R.id.base_toolbar)).getTitle());
    }
}
