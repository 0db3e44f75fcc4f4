/*
 * Drives the destination search through the real screens. The request screen opens the destination
 * chooser, and the chooser's right navigation icon opens the search screen. The search screen
 * queries the place-city endpoint with the typed name. The test backend serves a package list and
 * one Kyoto result, and records the query so the sent place_name can be checked. Picking the
 * result and confirming must finish both the search and chooser screens and put the name into the
 * request screen's destination field.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchActivityTest {
    @Test
    public void searchesPlacesAndChoosesOne() {
        BackendServer server = TestBackend.server();
        // The request screen loads its packages on start, so this reply is registered before the
        // screen is built.
        server.put("/v3/triporder/pricing?designer_id=", SubmitRequirementActivityTest.PACKAGES);
        server.put("/v3/custom/TripPlaceCity", "{\"code\":1,\"data\":[{\"place_id\":\"31\",\"place_name_cn\":\"京都\",\"country_id\":\"3\"}]}");
        SubmitRequirementActivity submit = Robolectric.buildActivity(SubmitRequirementActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> submit.findViewById(R.id.destination_text) != null));
        submit.findViewById(R.id.destination_text).performClick();
        ChooseDestinationActivity choose = SubmitRequirementActivityTest.next(submit, ChooseDestinationActivity.class);
        // Runs the chooser's pending main-looper tasks before its navigation bar icon is used.
        ShadowLooper.idleMainLooper();
        choose.navigationBar.getRightIcon().performClick();
        PlaceSearchActivity search = SubmitRequirementActivityTest.next(choose, PlaceSearchActivity.class);
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("京都");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.search_result_grid)).getRefreshableView();
        assertTrue(TestBackend.waitFor(() -> grid.getCount() == 1));
        // The search sends the typed text under place_name, and the first recorded request holds
        // it.
        assertEquals("京都", server.records("/v3/custom/TripPlaceCity").get(0).getAsJsonObject().get("place_name").getAsString());
        grid.getAdapter().getView(0, null, grid).performClick();
        search.findViewById(R.id.confirm_text).performClick();
        // Drains the main looper so the results passed back by the closing screens reach the
        // request screen before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(search.isFinishing() && choose.isFinishing());
        assertEquals("京都", ((TextView) submit.findViewById(R.id.destination_text)).getText().toString());
    }
}
