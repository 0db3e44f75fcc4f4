/*
 * Opens the home screen against a home-data reply and checks the custom tab's content and its two
 * entry points. customTab finds that tab by searching the child fragments of each top-level
 * fragment, and the statistics test reuses it. The reply has one route and one designer, so the
 * route section and the single designer card show. Tapping the route section and the customize
 * button each start one screen, checked through the started intents in order.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.custom.activity.BestScheduleListActivity;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Searches exactly one nesting level, so a tab placed directly or deeper is not found. When
     * nothing matches it fails with an AssertionError instead of returning null.
     */
    public static HomeFragment customTab(HomeActivity home) {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof HomeFragment) return (HomeFragment) f;
            }
        }
        throw new AssertionError("no custom tab");
    }

    @Test
    public void customTabShowsRoutesAndStartsRequest() {
        TestBackend.server().put("/v3/tripIndex/homeData?fix_data=1", "{\"code\":1,\"data\":{\"recommended_routes\":[{\"route_title\":\"京都五日\",\"days_total\":\"5\"}],"
                + "\"recommended_designers\":[{\"name\":\"林设计师\",\"designer_id\":\"d7\"}]}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment tab = customTab(home);
        // The tab's view and its section text exist only after the home data loads, so both are
        // polled.
        assertTrue(TestBackend.waitFor(() -> tab.getView() != null && UiFind.text(tab.getView(), "甄选行程参考") != null));
        View view = tab.getView();
        // one designer: the section and its big card show, without the pager of the others
        assertTrue(UiFind.text(view, "优秀设计师推荐") != null && UiFind.text(view, "林设计师") != null);
        UiFind.tap(view, "甄选行程参考");
        assertEquals(BestScheduleListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Each started intent is taken once, so this check sees the customize screen's intent and
        // not the route list's.
        view.findViewById(R.id.customize_text).performClick();
        assertEquals(SubmitRequirementActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
