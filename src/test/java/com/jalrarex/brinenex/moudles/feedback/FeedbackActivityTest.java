/*
 * Tests the form for reporting a place the search missed, opened with a queryText extra. Submit
 * stays off while the city is empty or the place is cleared and turns on once both hold text. A
 * submit that matches the registered path leads to the success toast.
 */
package com.jalrarex.brinenex.moudles.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void reportsAPlaceThatTheSearchDidNotFind() {
        // the place is only found at this address when both name and city are sent
        TestBackend.server().put("/pois/submit_request?city=东京&name=小店", "{\"status\":\"ok\"}");
        // as the place search opens it, with what was searched for
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("queryText", "小店")).setup().get();
        // The place field is filled in from queryText.
        assertEquals("小店", ((EditText) activity.findViewById(R.id.feedback_location)).getText().toString());
        // Submit starts off because the city field is still empty.
        assertFalse(activity.findViewById(R.id.submit).isEnabled());

        ((EditText) activity.findViewById(R.id.feedback_city)).setText(" 东京 ");
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        // The city was typed with a space on each side, while the registered path carries 东京
        // without them. The test waits for the success toast 提交反馈成功 after this submit.
        activity.findViewById(R.id.submit).performClick();
        assertTrue(TestBackend.waitFor(() -> "提交反馈成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void clearingThePlaceNameTurnsSubmitOff() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("queryText", "小店")).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_city)).setText("东京");
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        ((EditText) activity.findViewById(R.id.feedback_location)).setText("");
        // Clearing the place after both were filled turns submit off again, so the button follows
        // later edits and not only the starting state.
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
    }
}
