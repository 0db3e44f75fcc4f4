/*
 * Tests the sub-search list for 京都 with type 1. It loads offset 0 from the search path, and
 * picking spinner entry 1 hides the type 3 journal. The remaining route then opens in
 * RoutesDetailActivity with its url.
 */
package com.jalrarex.brinenex.moudles.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubSearchActivityTest {

    @Test
    public void listsTheRoutesAndJournalsFoundFiltersAndOpensARoute() {
        // The path carries the keyword, offset 0 for the first page and type 1 from
        // EXTRA_SEARCH_TYPE; the two items have types 1 and 3.
        TestBackend.server().put("/search.json?keyword=京都&offset=0&type=1", "{\"total\":2,\"items\":["
                + "{\"id\":1,\"type\":1,\"title\":\"京都三日\",\"url\":\"/routes/1\"},{\"id\":2,\"type\":3,\"title\":\"京都游记\",\"url\":\"/journals/2\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubSearchActivity.class)
                .putExtra(SubSearchActivity.EXTRA_SEARCH_TYPE, 1)
                .putExtra(SubSearchActivity.EXTRA_KEYWORD, "京都")
                .putExtra(SubSearchActivity.EXTRA_MAX, 2);
        SubSearchActivity activity = Robolectric.buildActivity(SubSearchActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.subsearch_list_view);
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "京都游记") != null));

        Spinner filter = (Spinner) activity.getSupportActionBar().getCustomView().findViewById(R.id.spinner);
        filter.setSelection(1);
        // Filtering happens after the list first shows both items, so the wait is for 京都游记 to
        // disappear.
        assertTrue(TestBackend.waitFor(() -> Shown.text(list, "京都游记") == null));

        // After filtering the route is the only row, so view index, position and id 0 all point at
        // 京都三日.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutesDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/routes/1", ((DiscoveryItemVO) next.getParcelableExtra(RoutesDetailActivity.FIND_ITEM)).getUrl());
    }
}
