/*
 * Opens four small dialogs in a Robolectric activity the way their callers do, and checks what
 * each hands back. The text dialog returns its trimmed input, and the slide-up menu reports the
 * tapped row's index and colours rows from a sparse map. The web dialog loads the URL it was
 * given, and the comment report dialog saves one report record and shows a toast. Each test drives
 * its dialog through clicks on the dialog's own views, and all but the web dialog test check that
 * the dialog has closed.
 */
package com.jalrarex.brinenex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.jalrarex.brinenex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The small dialogs, opened as their callers open them, in a plain host screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * One host per test instance; JUnit creates a new instance for each test method, so no two
     * tests share a host.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void editTextDialogHandsBackTrimmedText() {
        // A one-element array lets the lambda write back the text it receives.
        final String[] got = new String[1];
        EditTextDialog dialog = new EditTextDialog(host, "", "写点什么");
        dialog.setTextChangeCallBack(text -> got[0] = text);
        dialog.show();
        EditText field = (EditText) dialog.findViewById(R.id.edittext_dialog_content);
        assertEquals("写点什么", field.getHint().toString());
        // Spaces are put on both sides so the assertion below proves the callback receives the
        // text trimmed.
        field.setText("  第一天  ");
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals("第一天", got[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void slideUpMenuReportsTappedRow() {
        final int[] got = {-1};
        // Only row 1 gets a colour; the map is keyed by row index.
        SparseIntArray colors = new SparseIntArray();
        colors.put(1, Color.RED);
        SlideUpMenuDialog.show(host, new ArrayList<>(Arrays.asList("编辑", "删除")), colors, which -> got[0] = which);
        SlideUpMenuDialog dialog = (SlideUpMenuDialog) ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup container = (ViewGroup) rows.getChildAt(0);
        // Two menu rows give three children in the container, so it holds one child beyond the
        // rows.
        assertEquals(3, container.getChildCount());
        // Row 1 is a group whose first child is the label, and tapping that label reports index 1.
        TextView delete = (TextView) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        assertEquals(Color.RED, delete.getCurrentTextColor());
        delete.performClick();
        assertEquals(1, got[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webviewDialogLoadsItsPage() {
        WebviewDialog dialog = new WebviewDialog(host, "说明", "http://example.invalid/help");
        dialog.show();
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        WebView web = (WebView) content.getChildAt(0);
        assertEquals("http://example.invalid/help", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void commentReportSavesReasonForComment() {
        CommentReportDialog dialog = new CommentReportDialog(host);
        dialog.setCommentUUID("c-uuid-1");
        dialog.setUserId(42);
        dialog.show();
        dialog.findViewById(R.id.impression_report_spam).performClick();
        // Runs the main-thread work queued by the click, so the save and the toast have happened
        // before they are checked.
        ShadowLooper.idleMainLooper();
        List<AVObject> saved = new AVQuery<>("PoiCommentReport").whereEqualTo("commentUUID", "c-uuid-1").find();
        assertEquals(1, saved.size());
        // Tapping the spam option records reason type 3, alongside the user id set before showing.
        assertEquals(3, saved.get(0).get("reasonType"));
        assertEquals(42, saved.get(0).get("userId"));
        assertEquals(host.getString(R.string.impression_all_reported), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
