/*
 * Tests the route-optimise settings screen. It takes a mixed list of places and memos, lets the
 * user pick a start and an end in a NumberPicker dialog, and returns their positions in the list
 * when optimise is pressed. Memos get no wheel row, and row 0 means no constraint. Picking a place
 * without coordinates shows a refusal tip and leaves the picker open. The second test checks that
 * a chosen start survives recreate.
 */
package com.jalrarex.brinenex.moudles.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.impl.LocationMemo;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationOptimizeSettingActivityTest {

    /**
     * A latitude of zero makes a place without coordinates; its longitude is then zero too, and
     * otherwise it is 139.7.
     */
    private static Location place(String name, int seq, double lat) {
        Location location = new Location();
        location.name = name;
        location.seqofday = seq;
        location.latitude = lat;
        location.longitude = lat == 0 ? 0 : 139.7;
        return location;
    }

    /** Turns the picker's wheel to row and taps its finish button. */
    private static void pick(Dialog picker, int row) {
        ((NumberPicker) picker.findViewById(R.id.location_picker)).setValueAndNotify(row);
        // Finish applies the row the wheel was turned to and closes the picker, unless that row is
        // refused.
        picker.findViewById(R.id.location_picker_finish).performClick();
    }

    @Test
    public void picksStartAndEndAmongPlacesWithCoordinatesAndReturnsTheirOrder() {
        ArrayList<Parcelable> items = new ArrayList<>();
        items.add(place("浅草寺", 0, 35.71));
        // The memo takes list position 1, so wheel rows and list positions differ: row 1 is 浅草寺 at
        // position 0, and row 2 is 银座 at position 2.
        items.add(new LocationMemo());
        items.add(place("银座", 2, 35.67));
        items.add(place("无名小店", 3, 0));
        Activity activity = Robolectric.buildActivity(LocationOptimizeSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationOptimizeSettingActivity.class)
                        .putParcelableArrayListExtra(LocationOptimizeSettingActivity.LOCATION_LIST_ENTITY, items)).setup().get();

        activity.findViewById(R.id.location_optimize_setting_start).performClick();
        // The same dialog object is used again below for the end pick.
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, 2); // 银座 (row 0 is "不限定")
        assertEquals("银座", ((TextView) activity.findViewById(R.id.location_optimize_setting_start)).getText().toString());
        activity.findViewById(R.id.location_optimize_setting_end).performClick();
        pick(picker, 3); // a place without coordinates is refused
        assertTrue(picker.isShowing());
        // The tip comes in a newer dialog, while the picker itself stays open.
        assertEquals("这个地点没有坐标，不能设为起点或终点",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_tip)).getText().toString());
        // Row 1 is 浅草寺, at list position 0, which becomes the end.
        pick(picker, 1);
        activity.findViewById(R.id.location_optimize_setting_optimize).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Both results are positions in the intent's list, not wheel rows.
        assertEquals(2, result.getIntExtra("location_list_start_point", -1));
        assertEquals(0, result.getIntExtra("location_list_end_point", -1));
    }

    @Test
    public void keepsThePickedStartOverARotation() {
        ArrayList<Parcelable> items = new ArrayList<>();
        items.add(place("浅草寺", 0, 35.71));
        items.add(new LocationMemo());
        items.add(place("银座", 2, 35.67));
        ActivityController<LocationOptimizeSettingActivity> controller = Robolectric.buildActivity(LocationOptimizeSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationOptimizeSettingActivity.class)
                        .putParcelableArrayListExtra(LocationOptimizeSettingActivity.LOCATION_LIST_ENTITY, items)).setup();
        controller.get().findViewById(R.id.location_optimize_setting_start).performClick();
        pick(ShadowDialog.getLatestDialog(), 2); // 银座
        // The start label and the chosen position have to come through the destroy and create
        // cycle.
        Activity activity = controller.recreate().get();

        assertEquals("银座", ((TextView) activity.findViewById(R.id.location_optimize_setting_start)).getText().toString());
        activity.findViewById(R.id.location_optimize_setting_optimize).performClick();
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("location_list_start_point", -1));
    }
}
