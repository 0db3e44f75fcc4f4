/*
 * Walks a request through destination choice. It stubs every endpoint the submit screen and the
 * destination chooser call, then opens the submit screen and opens the chooser from its
 * destination field. It picks a hot domestic city on the first page and a foreign city on the
 * second page, then confirms. The submit screen's field must then list both names in pick order.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChooseDestinationActivityTest {
    @Test
    public void picksDomesticAndForeignPlacesForTheRequest() {
        BackendServer server = TestBackend.server();
        // Each stub is keyed by its path and query exactly as written, so the strings must match
        // what the screens request.
        server.put("/v3/triporder/pricing?designer_id=", SubmitRequirementActivityTest.PACKAGES);
        server.put("/v3/custom/hotPlace?type=6", "{\"code\":1,\"data\":[{\"place_id\":\"11\",\"place_name_cn\":\"杭州\"}]}");
        server.put("/v3/custom/getProvince", "{\"code\":1,\"data\":[{\"place_id\":\"2\",\"place_name_cn\":\"浙江\"}]}");
        // The province stub answers the domestic list, and this one answers the cities of the
        // stubbed province.
        server.put("/v3/custom/tripPlaceCity?page=1&place_name=浙江&size=40", "{\"code\":1,\"data\":[{\"place_id\":\"12\",\"place_name_cn\":\"宁波\"}]}");
        server.put("/v3/custom/TripPlace?data_version=2&studio_id=0&user_id=0", "{\"code\":1,\"data\":[{\"name\":\"亚洲\",\"area\":[{\"place_id\":\"3\",\"place_name_cn\":\"日本\"}]}]}");
        server.put("/v3/custom/TripPlaceCity?page=1&placeid=3&size=11", "{\"code\":1,\"data\":[{\"place_id\":\"31\",\"place_name_cn\":\"京都\"}]}");
        SubmitRequirementActivity submit = Robolectric.buildActivity(SubmitRequirementActivity.class).setup().get();
        // The destination field is looked up only after the submit screen has loaded, so its
        // presence is polled.
        assertTrue(TestBackend.waitFor(() -> submit.findViewById(R.id.destination_text) != null));
        submit.findViewById(R.id.destination_text).performClick();
        // The chooser is built from the activity the click started.
        ChooseDestinationActivity choose = SubmitRequirementActivityTest.next(submit, ChooseDestinationActivity.class);
        View root = choose.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> UiFind.text(root, "杭州") != null));
        UiFind.tap(root, "杭州");
        ((ViewPager) choose.findViewById(R.id.destination_pager)).setCurrentItem(1, false);
        // Page 1 is the foreign list; the pager is moved there without smooth scrolling, and its
        // city list loads asynchronously.
        assertTrue(TestBackend.waitFor(() -> UiFind.text(root, "京都") != null));
        UiFind.tap(root, "京都");
        choose.findViewById(R.id.confirm_text).performClick();
        // Runs posted main-thread work so that the chooser's finish and the update to the submit
        // screen happen before the assertions.
        ShadowLooper.idleMainLooper();
        assertTrue(choose.isFinishing());
        // Names are joined with a comma, domestic first and foreign second, in the order tapped.
        assertEquals("杭州,京都", ((TextView) submit.findViewById(R.id.destination_text)).getText().toString());
    }
}
