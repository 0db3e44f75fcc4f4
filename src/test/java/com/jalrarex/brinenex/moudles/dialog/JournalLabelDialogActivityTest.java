/*
 * Tests the journal label dialog. open starts it with labels joined by 、, and each
 * PlanTestData.clickText call toggles one label. Confirm and cancel both finish with result code
 * 107, and only confirm returns the chosen labels in EDIT_LABEL. The class runs with a screen
 * 1200dp high.
 */
package com.jalrarex.brinenex.moudles.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class JournalLabelDialogActivityTest {

    private static JournalLabelDialogActivity open(String labels) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalLabelDialogActivity.class)
                .putExtra(JournalLabelDialogActivity.LABEL_CONTENT, labels);
        return Robolectric.buildActivity(JournalLabelDialogActivity.class, intent).setup().get();
    }

    @Test
    public void theJournalsLabelsStartCheckedAndAtMostFiveAreKept() {
        // 徒步 and 美食 start checked, so the loop's first three clicks bring the count to five and
        // its fourth, 文艺, is the refused sixth.
        JournalLabelDialogActivity dialog = open("徒步、美食");
        View root = dialog.getWindow().getDecorView();
        for (String label : new String[]{"自驾", "海岛", "摄影", "文艺"}) {
            assertTrue(PlanTestData.clickText(root, label));
        }
        // the sixth is refused with a warning, until one is unchecked
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the main looper runs for a second, the warning's alpha is 1, within 0.01.
        assertEquals(1f, dialog.findViewById(R.id.journal_edit_dialog_warning).getAlpha(), 0.01f);
        // Unchecking 美食 drops the count to four, so clicking 文艺 again is accepted.
        assertTrue(PlanTestData.clickText(root, "美食"));
        assertTrue(PlanTestData.clickText(root, "文艺"));
        dialog.findViewById(R.id.journal_edit_dialog_confirm).performClick();
        assertEquals(107, shadowOf(dialog).getResultCode());
        // 徒步 comes second though it was checked first, so this result follows an order other than
        // the order of clicks.
        assertEquals("自驾、徒步、海岛、摄影、文艺",
                shadowOf(dialog).getResultIntent().getStringExtra(JournalLabelDialogActivity.EDIT_LABEL));

        dialog = open("徒步");
        dialog.findViewById(R.id.journal_edit_dialog_cancel).performClick();
        assertEquals(107, shadowOf(dialog).getResultCode());
        // Cancel gives the same code 107 but no result intent, which is what tells it apart from
        // confirm.
        assertNull(shadowOf(dialog).getResultIntent());
    }
}
