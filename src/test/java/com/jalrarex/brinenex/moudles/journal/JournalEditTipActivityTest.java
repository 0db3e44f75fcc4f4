/*
 * Robolectric tests for the tip editor used for a journal's summary. The open helper starts it
 * with a summary, a hint and a title, set the way the journal editor sets them. The tests cover
 * four cases: the prefilled field and the trimmed result handed back on save, the confirmation
 * dialog shown when back is pressed with changed text, the WORD_COUNT_LIMIT cap on typed text, and
 * a one-character text typed into an empty field.
 */
package com.jalrarex.brinenex.moudles.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JournalEditTipActivityTest {

    /** As the journal editor opens it for the summary of a journal that has one. */
    private static JournalEditTipActivity open(String summary) {
        // The extras are set by literal key: summary_text fills the field, tip_content becomes its
        // hint and tip_title the heading.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalEditTipActivity.class)
                .putExtra("summary_text", summary).putExtra("tip_content", "写下这次旅行的总结").putExtra("tip_title", "游记总结");
        return Robolectric.buildActivity(JournalEditTipActivity.class, intent).setup().get();
    }

    @Test
    public void theEditedSummaryIsHandedBack() {
        JournalEditTipActivity activity = open("很好玩");
        assertEquals("游记总结", ((TextView) activity.findViewById(R.id.journal_summary_dialog_title)).getText().toString());
        EditText text = activity.findViewById(R.id.journal_summary_edit_text);
        assertEquals("很好玩", text.getText().toString());
        assertEquals("写下这次旅行的总结", text.getHint().toString());

        // The leading and trailing spaces are there to show that the save trims them.
        text.setText("  樱花很美，下次再来  ");
        activity.findViewById(R.id.journal_summary_dialog_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("樱花很美，下次再来", shadowOf(activity).getResultIntent().getStringExtra("summary_text"));
    }

    @Test
    public void leavingWithUnsavedTextAsksFirstAndTextIsCappedAtTheLimit() {
        JournalEditTipActivity activity = open("很好玩");
        EditText text = activity.findViewById(R.id.journal_summary_edit_text);
        // One extra character after 很好玩 is enough to count as an unsaved change.
        text.setText("很好玩！");
        activity.onBackPressed();
        // Back does not finish while the confirmation dialog is up.
        assertFalse(activity.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.common_dialog_confirm_btn).performClick();
        assertTrue(activity.isFinishing());
        // Leaving through the dialog finishes the editor without a result intent.
        assertNull(shadowOf(activity).getResultIntent());

        // typing past the limit keeps the first 1000 characters
        activity = open("很好玩");
        text = activity.findViewById(R.id.journal_summary_edit_text);
        StringBuilder sb = new StringBuilder();
        // Fills the field exactly up to the limit before one more character is typed at the end.
        for (int i = 0; i < JournalEditTipActivity.WORD_COUNT_LIMIT; i++) {
            sb.append('字');
        }
        text.setText(sb);
        text.setSelection(text.length());
        text.append("多");
        // The appended 多 is dropped, so the length stays at WORD_COUNT_LIMIT.
        assertEquals(JournalEditTipActivity.WORD_COUNT_LIMIT, text.length());
    }

    @Test
    public void aOneCharacterNewTextIsNotDropped() {
        // A null summary leaves the field empty, so the single 好 is new text.
        JournalEditTipActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.journal_summary_edit_text)).setText("好");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Saving still works while the dialog is showing, and hands the single character back.
        activity.findViewById(R.id.journal_summary_dialog_save).performClick();
        assertEquals("好", shadowOf(activity).getResultIntent().getStringExtra("summary_text"));
    }
}
