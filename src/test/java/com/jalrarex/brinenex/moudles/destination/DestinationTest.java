/*
 * Robolectric tests of the destination screens. Each test registers the JSON that TestBackend's
 * server answers for the paths a screen requests. It then builds the activity with the extras that
 * screen reads and waits through TestBackend.waitFor until the loaded data shows. Finally it
 * clicks and checks the next started activity. getNextStartedActivity removes each intent it
 * returns, so calls made one after another read launches in order.
 */
package com.jalrarex.brinenex.moudles.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DestinationTest {

    /**
     * One guide with id 7, used in three responses; two tests expect this id 7 in the intent a
     * click starts.
     */
    static final String GUIDE = "{\"id\":7,\"name\":\"京都\",\"nameEn\":\"Kyoto\",\"img\":\"kyoto.jpg\"}";

    /**
     * Looks only at the activity's top-level fragments, unlike Shown.fragment, which also searches
     * child managers. It throws AssertionError instead of returning null, so a missing fragment
     * fails the test with its class name.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void tabShowsHotGuidesAndOpensGuideAndMore() {
        // One abroad and one domestic guide; the test expects the list to reach three rows, with
        // row 1 holding the abroad guide and its more button.
        TestBackend.server().put("/v2/guides/hot", "{\"status\":\"ok\",\"data\":{\"abroad\":{\"total\":1,\"guides\":[" + GUIDE
                + "]},\"domestic\":{\"total\":1,\"guides\":[{\"id\":8,\"name\":\"杭州\",\"nameEn\":\"Hangzhou\"}]}}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = fragment(home, DestinationFragment.class).getView().findViewById(R.id.destination_list);
        // The adapter may still be null when setup returns, so the condition checks it before
        // reading the count.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // Asks the adapter for row 1 with no convert view instead of taking an on-screen child, so
        // no layout pass is needed.
        View abroad = list.getAdapter().getView(1, null, list);
        UiFind.tap(abroad, "京都");
        // Reading this intent removes it, which leaves the more button's launch as the next one
        // read below.
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(7, guide.getIntExtra(DestinationInfoActivity.DESTINATION_ID, 0));
        abroad.findViewById(R.id.view_destination_rela_more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(DetinationDetailActivity.class.getName(), more.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected tab index 0.
        assertEquals(0, more.getIntExtra(DetinationDetailActivity.TABLE_INDEX, -1));
    }

    @Test
    public void guideShowsDestinationAndStartsCustomRequest() {
        // The title checked below joins name and country as "京都  ,  日本", with two spaces on each
        // side of the comma.
        TestBackend.server().put("/v2/guides/show?id=7", "{\"status\":\"ok\",\"data\":{\"id\":7,\"name\":\"京都\",\"country\":\"日本\","
                + "\"name_en\":\"Kyoto\",\"intro\":\"古都\",\"poi_comments\":[],\"themes\":[],\"routes\":[]}}");
        // The city lookup is keyed by the guide name; its place_id 31 must come back inside the
        // DestinationBean handed on when the customize icon is clicked.
        TestBackend.server().put("/v3/place/cfbCitys?keywords=京都", "{\"code\":\"1\",\"data\":[{\"place_id\":\"31\",\"place_name_cn\":\"京都\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DestinationInfoActivity.class)
                .putExtra(DestinationInfoActivity.DESTINATION_ID, 7);
        DestinationInfoActivity activity = Robolectric.buildActivity(DestinationInfoActivity.class, intent).setup().get();
        TextView desc = activity.findViewById(R.id.destination_txt_desc);
        // The intro appearing marks that the guide response was applied, so the title can be
        // checked right after without another wait.
        assertTrue(TestBackend.waitFor(() -> "古都".contentEquals(desc.getText())));
        assertEquals("京都  ,  日本", ((TextView) activity.findViewById(R.id.destination_txt_title)).getText().toString());
        activity.findViewById(R.id.customize_icon).performClick();
        // The launch follows a further request, so the wait uses peekNextStartedActivity, which
        // leaves the intent queued for the get call below.
        assertTrue(TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        DestinationBean bean = (DestinationBean) shadowOf(activity).getNextStartedActivity().getSerializableExtra("destinationInfo");
        assertEquals("31", bean.data.get(0).place_id);
    }

    @Test
    public void strategySearchesGuidesAndOpensOne() {
        // The registered query puts all before cities while STRATEGY_URL passes cities first, and
        // the test still expects the list to fill from this path.
        TestBackend.server().put("/v2/guides/search?all=1&cities=京都", "{\"status\":\"ok\",\"data\":[" + GUIDE + "]}");
        Plan plan = new Plan();
        plan.id = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyActivity.class)
                .putExtra(StrategyActivity.DRAWEE_PLAN, plan).putExtra(StrategyActivity.STRATEGY_URL, "?cities=京都&all=1");
        StrategyActivity activity = Robolectric.buildActivity(StrategyActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.strategy_detail_recycler);
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        assertEquals(7, shadowOf(activity).getNextStartedActivity().getIntExtra(DestinationInfoActivity.DESTINATION_ID, 0));
    }

    @Test
    public void detailListsDomesticGuidesAndAbroadCountries() {
        // One domestic guide and two countries, 日本 with the one GUIDE entry and 泰国 with two, so
        // the guide list's count should go from 1 to 2 when the second country is picked.
        TestBackend.server().put("/v2/guides/domestic", "{\"status\":\"ok\",\"data\":{\"guides\":[{\"id\":8,\"name\":\"杭州\"}]}}");
        TestBackend.server().put("/v2/guides/abroad", "{\"status\":\"ok\",\"data\":{\"countries\":[{\"name\":\"日本\",\"guides\":["
                + GUIDE + "]},{\"name\":\"泰国\",\"guides\":[{\"id\":9,\"name\":\"曼谷\"},{\"id\":10,\"name\":\"清迈\"}]}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetinationDetailActivity.class)
                .putExtra(DetinationDetailActivity.TABLE_INDEX, 1);
        DetinationDetailActivity activity = Robolectric.buildActivity(DetinationDetailActivity.class, intent).setup().get();
        // Both fragments are looked up although the screen opens at tab index 1, so each must be
        // attached at once.
        RecyclerView domestic = fragment(activity, DomesticFragment.class).getView().findViewById(R.id.domestic_recycler);
        RecyclerView countries = fragment(activity, AbroadFragment.class).getView().findViewById(R.id.abroad_recycler_list);
        RecyclerView guides = fragment(activity, AbroadFragment.class).getView().findViewById(R.id.abroad_recycler_detail);
        assertTrue(TestBackend.waitFor(() -> domestic.getAdapter().getItemCount() == 1 && countries.getAdapter().getItemCount() == 2));
        assertEquals(1, guides.getAdapter().getItemCount());
        // A RecyclerView makes its child views only in layout, so it is measured and laid out at
        // 720 by 1280 pixels before getChildAt(1) can return the second country's row.
        countries.measure(0, 0);
        countries.layout(0, 0, 720, 1280);
        countries.getChildAt(1).performClick();
        assertEquals(2, guides.getAdapter().getItemCount());
    }

    @Test
    public void recentDestinationOpensItsGuide() {
        // Saved before the home screen starts, so row 0 holds the recent entry even though both
        // hot lists below are empty.
        BrinenexApplication.saveAndGetDestinationHistory("京都");
        TestBackend.server().put("/v2/guides/hot", "{\"status\":\"ok\",\"data\":{\"abroad\":{\"total\":0,\"guides\":[]},"
                + "\"domestic\":{\"total\":0,\"guides\":[]}}}");
        TestBackend.server().put("/v2/guides/search?all=1&cities=京都", "{\"status\":\"ok\",\"data\":[{\"id\":7,\"name\":\"京都\",\"intro\":\"古都\"}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = fragment(home, DestinationFragment.class).getView().findViewById(R.id.destination_list);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null));
        // The recent entry is tapped by its shown text, the name followed by 、.
        UiFind.tap(list.getAdapter().getView(0, null, list), "京都、");
        Intent guide = shadowOf(home).getNextStartedActivity();
        // The intent the home screen started is used as it is, so the guide screen loads from
        // exactly the extras the tap put in.
        DestinationInfoActivity activity = Robolectric.buildActivity(DestinationInfoActivity.class, guide).setup().get();
        TextView desc = activity.findViewById(R.id.destination_txt_desc);
        assertTrue(TestBackend.waitFor(() -> "古都".contentEquals(desc.getText())));
    }
}
