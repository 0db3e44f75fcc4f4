/*
 * Covers the other request flow screen by screen, stubbing each endpoint by its exact path.
 * Results between screens are not delivered by Robolectric, so each child's result code and intent
 * are passed back to its parent by hand with receiveResult. Saved orders are checked by reading
 * recorded request bodies from the stub server. Shared helpers from SubmitRequirementActivityTest
 * build the next started activity, supply a Kyoto destination and handle sign-in.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.custom.fragment.ChooseCountryListFragment;
import com.jalrarex.brinenex.moudles.custom.model.DateBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.view.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** The other request flow: mode, theme and people, start city, destinations by area, and the older submit screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeFlowTest {

    /**
     * Builds a real row view from the adapter and passes the adapter's id, so item listeners that
     * read the view or id get real values.
     */
    static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void themedRequestGoesFromModeToSubmit() {
        BackendServer server = TestBackend.server();
        // The city-letter list for place id 8 holds one letter group with one city; it feeds the
        // start-city screen opened later.
        server.put("/v3/place/getCityLetter?id=8", "{\"code\":1,\"data\":[{\"label\":\"H\",\"list\":[{\"place_id\":\"11\",\"place_name\":\"杭州\"}]}]}");
        DestinationBean days = SubmitRequirementActivityTest.kyoto();
        // The Kyoto bean is given a day count of 5 before the mode screen sees it.
        days.dayCount = "5";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCustomizeModeActivity.class)
                .putExtra("destinationBean", days);
        SelectCustomizeModeActivity mode = Robolectric.buildActivity(SelectCustomizeModeActivity.class, intent).setup().get();
        // The pack mode must be chosen before next moves on to the theme and people screen.
        mode.findViewById(R.id.select_customize_mode_pack_rl).performClick();
        mode.findViewById(R.id.choose_customize_title_next_ll).performClick();
        SelectCustomizeTitleActivity title = SubmitRequirementActivityTest.next(mode, SelectCustomizeTitleActivity.class);
        assertTrue(TestBackend.waitFor(() -> title.findViewById(R.id.select_customize_title_grid_view) != null));
        GridView themes = title.findViewById(R.id.select_customize_title_grid_view);
        // Picks the theme at position 1, with its own row view and id 1.
        themes.performItemClick(themes.getAdapter().getView(1, null, themes), 1, 1);
        // One more adult is added, which affects the people count sent with the order.
        title.findViewById(R.id.select_customize_title_adult_increase_iv).performClick();
        title.findViewById(R.id.select_customize_title_start_city_tv).performClick();
        // peek leaves the request queued so next() can still build the city screen, and the intent
        // is kept for receiveResult.
        Intent cityRequest = shadowOf(title).peekNextStartedActivityForResult().intent;
        ChooseLocateCityActivity locate = SubmitRequirementActivityTest.next(title, ChooseLocateCityActivity.class);
        assertTrue(TestBackend.waitFor(() -> locate.findViewById(R.id.city_list) != null
                && ((ListView) locate.findViewById(R.id.city_list)).getAdapter().getCount() == 3));
        pick(locate.findViewById(R.id.city_list), 2);
        assertTrue(locate.isFinishing());
        // Hands the finished city screen's result back by hand; only then does the start-city
        // field show the name.
        shadowOf(title).receiveResult(cityRequest, shadowOf(locate).getResultCode(), shadowOf(locate).getResultIntent());
        assertEquals("杭州", ((TextView) title.findViewById(R.id.select_customize_title_start_city_tv)).getText().toString());

        title.findViewById(R.id.choose_customize_title_next_ll).performClick();
        CustomizeRequirementSubmitActivity submit = SubmitRequirementActivityTest.next(title, CustomizeRequirementSubmitActivity.class);
        assertTrue(TestBackend.waitFor(() -> submit.findViewById(R.id.customize_requirement_submit_next) != null));
        // The submit click opens a confirm dialog, and the order is sent from that dialog's
        // button.
        submit.findViewById(R.id.choose_customize_title_submit_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_text).performClick();
        SubmitRequirementActivityTest.signIn(submit, () -> server.records("/v3/tripapi/saveorder").size() == 1);
        JsonObject order = server.records("/v3/tripapi/saveorder").get(0).getAsJsonObject();
        // The themed flow posts order_type 8.
        assertEquals("8", order.get("order_type").getAsString());
        String demand = order.get("order_demand").getAsString();
        // The demand text must carry both the chosen theme and the start city, and the message
        // shows the whole text if it fails.
        assertTrue(demand, demand.contains("朋友约伴") && demand.contains("杭州"));
    }

    @Test
    public void startCityFromAbroadCountryList() {
        TestBackend.server().put("/v3/place/getCountry", "{\"code\":1,\"data\":[{\"name\":\"亚洲\",\"area\":[{\"place_id\":\"3\",\"place_name_cn\":\"日本\"}]}]}");
        TestBackend.server().put("/v3/place/getCityLetter?id=3", "{\"code\":1,\"data\":[{\"label\":\"J\",\"list\":[{\"place_id\":\"31\",\"place_name\":\"京都\"}]}]}");
        ChooseLocateCityActivity locate = Robolectric.buildActivity(ChooseLocateCityActivity.class).setup().get();
        // Switching to abroad shows a country list fragment, found below by type among those the
        // manager holds.
        locate.findViewById(R.id.abroad_country_text).performClick();
        Fragment countries = null;
        for (Fragment f : locate.getSupportFragmentManager().getFragments()) if (f instanceof ChooseCountryListFragment) countries = f;
        // countries is reassigned in the loop, so it is copied into a variable the lambda may
        // capture.
        Fragment page = countries;
        assertTrue(TestBackend.waitFor(() -> page.getView().findViewById(R.id.city_list) != null
                && ((ListView) page.getView().findViewById(R.id.city_list)).getAdapter().getCount() == 2));
        ListView list = page.getView().findViewById(R.id.city_list);
        // Clicks item_layout in a freshly made row view. The row's own click listener, not the
        // list's item listener, opens the city screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_layout).performClick();
        Intent cityRequest = shadowOf(locate).peekNextStartedActivityForResult().intent;
        ChooseCityListActivity cities = SubmitRequirementActivityTest.next(locate, ChooseCityListActivity.class);
        assertTrue(TestBackend.waitFor(() -> cities.findViewById(R.id.city_list) != null
                && ((ListView) cities.findViewById(R.id.city_list)).getAdapter().getCount() == 2));
        pick(cities.findViewById(R.id.city_list), 1);
        // The city screen's result is passed back by hand, and the locate screen then finishes
        // with city and country together.
        shadowOf(locate).receiveResult(cityRequest, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(locate.isFinishing());
        assertEquals("京都", shadowOf(locate).getResultIntent().getStringExtra("cityName"));
        // countryId comes from the country row (place_id 3) and cityName from the city picked on
        // the next screen.
        assertEquals("3", shadowOf(locate).getResultIntent().getStringExtra("countryId"));
    }

    @Test
    public void destinationsByAreaGoOnToDates() {
        // The first area's entry carries place_id 0. The city only appears in the recommendplace
        // stub, so finding it on the pager shows that the first page uses that list.
        TestBackend.server().put("/v3/custom/TripPlace?user_id=0", "{\"code\":1,\"data\":[{\"name\":\"推荐\",\"area\":[{\"place_id\":\"0\"}]},"
                + "{\"name\":\"亚洲\",\"area\":[{\"place_id\":\"3\",\"place_name_cn\":\"日本\"}]}]}");
        TestBackend.server().put("/v3/custom/recommendplace", "{\"code\":1,\"data\":[{\"title\":\"热门\",\"area\":[{\"place_id\":\"31\",\"place_name_cn\":\"京都\"}]}]}");
        SelectDestinationActivity select = Robolectric.buildActivity(SelectDestinationActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> UiFind.text(select.findViewById(R.id.select_destination_pager), "京都") != null));
        UiFind.tap(select.findViewById(R.id.select_destination_pager), "京都");
        select.findViewById(R.id.next_step_ll).performClick();
        // next step starts the calendar without asking for a result, carrying the chosen
        // destinations in the bean.
        Intent calendar = shadowOf(select).getNextStartedActivity();
        DestinationBean chosen = (DestinationBean) calendar.getSerializableExtra("destination_bean");
        assertEquals("京都", chosen.data.get(0).place_name_cn);
    }

    @Test
    public void aSingleAreaShowsItsCitiesOnTheSecondPage() {
        // With a single area, the pager is expected to hold 2 pages, and the area's cities are on
        // page 1.
        TestBackend.server().put("/v3/custom/TripPlace?user_id=0", "{\"code\":1,\"data\":[{\"name\":\"亚洲\",\"area\":[{\"place_id\":\"3\",\"place_name_cn\":\"日本\"}]}]}");
        TestBackend.server().put("/v3/custom/TripPlaceCity?page=1&placeid=3", "{\"code\":1,\"data\":[{\"place_id\":\"31\",\"place_name_cn\":\"京都\"}]}");
        SelectDestinationActivity select = Robolectric.buildActivity(SelectDestinationActivity.class).setup().get();
        ViewPager pager = select.findViewById(R.id.select_destination_pager);
        assertTrue(TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        pager.setCurrentItem(1, false);
        assertTrue(TestBackend.waitFor(() -> UiFind.text(pager, "京都") != null));
        View cell = UiFind.text(pager, "京都");
        while (!(cell.getParent() instanceof AbsListView)) cell = (View) cell.getParent();
        AbsListView grid = (AbsListView) cell.getParent();
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        select.findViewById(R.id.next_step_ll).performClick();
        DestinationBean chosen = (DestinationBean) shadowOf(select).getNextStartedActivity().getSerializableExtra("destination_bean");
        assertEquals("京都", chosen.data.get(0).place_name_cn);
    }

    @Test
    public void olderSubmitScreenPostsOrderAfterPhone() {
        DestinationBean bean = SubmitRequirementActivityTest.kyoto();
        // Index 0 and two dates 172800000 ms apart, a 48-hour span, are set before the older
        // screen reads the bean.
        bean.index = 0;
        bean.dateBean = new DateBean(Arrays.asList(new Date(1893456000000L), new Date(1893628800000L)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequirementSubmitActivity.class).putExtra("destinationBean", bean);
        RequirementSubmitActivity submit = Robolectric.buildActivity(RequirementSubmitActivity.class, intent).setup().get();
        submit.findViewById(R.id.btn_submit).performClick();
        // The condition idles the main looper 100 ms on each poll, so delayed work posted after
        // sign-in can run before the dialog check.
        SubmitRequirementActivityTest.signIn(submit, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the dialog opens 300 ms after the number comes back
            return ShadowDialog.getLatestDialog() instanceof CommonDialog;
        });
        // The confirm text sits inside the dialog's own window, so the search starts from that
        // decor view.
        UiFind.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认提交");
        assertTrue(TestBackend.waitFor(() -> TestBackend.server().records("/v3/tripapi/saveorder").size() == 1));
        JsonObject order = TestBackend.server().records("/v3/tripapi/saveorder").get(0).getAsJsonObject();
        // The destination is sent as place id 31, and the phone comes from the sign-in step.
        assertEquals("31", order.get("destination").getAsString());
        assertEquals("13800138000", order.get("order_phone").getAsString());
    }

    @Test
    public void studioRouteWithoutStudioIdStillShowsTheSubmitScreen() {
        DestinationBean route = SubmitRequirementActivityTest.kyoto();
        // Route type 2 with an empty studio id. The test only checks that the submit screen still
        // builds its content.
        route.setItemCustomizeType(2);
        route.setCustomizeType(2);
        route.routeInfoBean = new HomeDataBean.RouteInfoBean("京都五日");
        route.routeInfoBean.studio_id = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizeRequirementSubmitActivity.class)
                .putExtra("destinationBean", route);
        CustomizeRequirementSubmitActivity submit = Robolectric.buildActivity(CustomizeRequirementSubmitActivity.class, intent).setup().get();
        assertTrue(TestBackend.waitFor(() -> submit.findViewById(R.id.customize_requirement_submit_next) != null));
    }
}
