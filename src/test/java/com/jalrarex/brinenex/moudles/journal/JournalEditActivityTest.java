/*
 * Robolectric tests drive the journal editor for a plan that PlanTestData builds, with a user on
 * main account 7 signed in through BrinenexApplication. Each test clicks a field and catches the
 * activity the editor starts. It then feeds a result back with receiveResult and checks three
 * things: the screen, the rows read back through JournalService or PlanService, and the attributes
 * of the newest ChangeLog for account 7. The shared setup waits until the second day's place is on
 * screen, so the list has loaded before any click. The user is cleared after every test.
 */
package com.jalrarex.brinenex.moudles.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.moudles.dialog.JournalLabelDialogActivity;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.plan.PlanTestData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class JournalEditActivityTest {

    /**
     * Rebuilt for every test by openEditor; the tests read its id and uuid to look up stored rows.
     */
    private Plan plan;
    private JournalEditActivity activity;

    /** A signed-in user's 2-day plan, opened in the editor as the profile's journal list opens it. */
    @Before
    public void openEditor() {
        // The account number must match the 7 that lastLog and the wait loops read logs for.
        User user = new User();
        user.main_account = 7;
        BrinenexApplication.setUser(user);
        // Day 1 holds 浅草寺 and a memo entry, and day 2 holds 东京塔.
        plan = PlanTestData.plan(new String[]{"浅草寺", "memo:早起"}, new String[]{"东京塔"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalEditActivity.class)
                .putExtra("plan_entity", plan).putExtra("plan_id", plan.id)
                .putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, false)
                .putExtra(JournalEditActivity.JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, true);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait below.
        activity = Robolectric.buildActivity(JournalEditActivity.class, intent).setup().get();
        // 东京塔 is the only place on day 2, so seeing it means the list has rows for both days.
        assertTrue(TestBackend.waitFor(() -> PlanTestData.shows(activity.getWindow().getDecorView(), "东京塔")));
    }

    @After
    public void logOut() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Parses the attributes of the newest change log of account 7 as JSON; with no logs, size() -
     * 1 is -1 and get throws, failing the test.
     */
    private static JSONObject lastLog() throws Exception {
        List<ChangeLog> logs = new ChangeLogService().getLogs(7);
        return new JSONObject(logs.get(logs.size() - 1).attributes);
    }

    @Test
    public void introAndPlaceImpressionAreWrittenAndStored() throws Exception {
        activity.findViewById(R.id.journal_edit_intro_text).performClick();
        Intent tip = shadowOf(activity).getNextStartedActivity();
        assertEquals(JournalEditTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("游记前言", tip.getStringExtra(JournalEditTipActivity.TIP_TITLE));
        // The result carries the same summary_text key that the tip editor hands back on save.
        shadowOf(activity).receiveResult(tip, Activity.RESULT_OK, new Intent().putExtra("summary_text", "樱花季"));
        assertEquals("樱花季", ((TextView) activity.findViewById(R.id.journal_edit_intro_text)).getText().toString());
        assertEquals("樱花季", new JournalService().getJournal(plan.uuid).intro);
        // The intro must reach the screen, the journal row and the sync log, in that order of
        // checks.
        assertEquals("樱花季", lastLog().getString("intro"));

        // the first place of day 1: a new impression of it is written in the impression editor
        ListView list = activity.findViewById(R.id.journal_edit_list_view);
        // ListView positions count header views first, so offset 1 past them is the row the
        // assertion on poi_name below proves to be 浅草寺.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoiCommentEditActivity.class.getName(), write.getComponent().getClassName());
        PoiComment comment = write.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
        assertEquals("浅草寺", comment.poi_name);
        assertEquals(plan.uuid, comment.plan_uuid);
        comment.desc = "人很多";
        // Two image names in the JSON array are what make the row show 2P further down.
        comment.images = "[\"a.jpg\",\"b.jpg\"]";
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, new Intent()
                .putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, comment)
                .putExtra(PoiCommentEditActivity.EXTRA_EXTRA_SERIALIZABLE_USER_DATA, 1));
        // Runs the UI work posted while the result was handled, so the row's text is current when
        // checked.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        assertTrue(PlanTestData.shows(root, "人很多"));
        assertTrue(PlanTestData.shows(root, "2P"));

        activity.finish();
        // After an edit, finishing reports RESULT_OK back to the screen that opened the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void labelsPickedInTheDialogAreStoredAndLoggedForSync() throws Exception {
        activity.findViewById(R.id.journal_edit_intro_label).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The dialog is built from the exact intent the editor started, so it sees the editor's
        // extras.
        JournalLabelDialogActivity dialog = Robolectric.buildActivity(JournalLabelDialogActivity.class, pick).setup().get();
        View labels = dialog.getWindow().getDecorView();
        // clickText returns false when no view with that text is found, so a missing label fails
        // here.
        assertTrue(PlanTestData.clickText(labels, "徒步"));
        assertTrue(PlanTestData.clickText(labels, "美食"));
        dialog.findViewById(R.id.journal_edit_dialog_confirm).performClick();
        // The dialog answers with JOURNAL_EDIT_LABEL instead of RESULT_OK, and that code is
        // forwarded unchanged below.
        assertEquals(JournalEditActivity.JOURNAL_EDIT_LABEL, shadowOf(dialog).getResultCode());
        shadowOf(activity).receiveResult(pick, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The picked labels show in click order, joined by 、.
        assertEquals("徒步、美食", ((TextView) activity.findViewById(R.id.journal_edit_text_label)).getText().toString());

        activity.finish();
        // The plan row and its sync log are checked only after finish().
        assertEquals("徒步、美食", new PlanService().getPlan(plan.id).plan_label);
        assertEquals("徒步、美食", lastLog().getString("label"));
    }

    @Test
    public void newCoverIsUploadedThenStoredAndLoggedForSync() throws Exception {
        // Reading the picked file needs this permission in the test application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the editor an active, connected Wi-Fi network, since the cover goes through an
        // upload.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.pull_zoom_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(activity.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40 by 30 PNG, so the picked path points at a decodable image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS, picked));

        // the upload's thread stores the plan's row before its change log
        assertTrue(TestBackend.waitFor(() -> {
            // cover_name is null until the background thread stores it, so both parts of the
            // condition guard on it.
            String cover = new PlanService().getPlan(plan.id).cover_name;
            List<ChangeLog> logs = new ChangeLogService().getLogs(7);
            // Waits for both the usercover_ name and a newest log that mentions it, since the row
            // is written first.
            return cover != null && cover.startsWith("usercover_")
                    && !logs.isEmpty() && logs.get(logs.size() - 1).attributes.contains(cover);
        }));
        String cover = new PlanService().getPlan(plan.id).cover_name;
        assertEquals(cover, lastLog().getString("cover"));
    }

    @Test
    public void aLoneDecimalPointAsSpendingLeavesItUnset() {
        // Opens the spending input; the confirm click stores what was typed.
        activity.findViewById(R.id.journal_edit_intro_spending).performClick();
        ((EditText) activity.findViewById(R.id.journal_edit_edit_spending)).setText(".");
        activity.findViewById(R.id.journal_edit_txt_confirm).performClick();
        // A lone "." is not taken as an amount, so the field keeps showing 未设置.
        assertEquals("未设置", ((TextView) activity.findViewById(R.id.journal_edit_text_spending)).getText().toString());
    }

    @Test
    public void aNewCoverStaysWhenTheEditorIsLeft() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.pull_zoom_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File photo = new File(activity.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS, picked));
        // String.valueOf turns a still-null cover_name into "null", so the wait keeps polling
        // instead of throwing.
        assertTrue(TestBackend.waitFor(() -> String.valueOf(new PlanService().getPlan(plan.id).cover_name).startsWith("usercover_")));
        String cover = new PlanService().getPlan(plan.id).cover_name;

        activity.finish();
        // Leaving the editor must not put back the cover the plan had before.
        assertEquals(cover, new PlanService().getPlan(plan.id).cover_name);
    }
}
