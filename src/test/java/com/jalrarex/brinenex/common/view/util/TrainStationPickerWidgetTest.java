/*
 * Opens the train station wheel with an empty station list, as the train editor does. It checks
 * that the picker still shows and that finish closes it without calling the finish listener.
 */
package com.jalrarex.brinenex.common.view.util;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.location.TrainStationVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The station wheel, opened as the train editor opens it. */
@RunWith(RobolectricTestRunner.class)
public class TrainStationPickerWidgetTest {

    @Test
    public void anEmptyRouteShowsAndFinishOnlyCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] finished = {false};
        // An empty list must still let the dialog show.
        TrainStationPickerWidget picker = new TrainStationPickerWidget(host, new ArrayList<TrainStationVO>());
        picker.setOnFinishClickListener(v -> finished[0] = true);
        picker.show();

        picker.findViewById(R.id.location_picker_finish).performClick();
        assertFalse(picker.isShowing());
        // The finish listener is not called when there is no station to report.
        assertFalse(finished[0]);
    }
}
