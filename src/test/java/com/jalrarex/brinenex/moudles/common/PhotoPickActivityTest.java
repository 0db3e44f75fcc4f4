/*
 * Drives the photo picker through Robolectric against an emulated media store. Before each test,
 * fillGallery inserts three images and creates their files, so the picker has real rows and paths
 * to show. Each test then opens the picker with a maximum, taps grid positions and reads the
 * result left by the finishing screen. Grid position 0 is the camera tile, so photos.get(i) is
 * shown at position i + 1. That holds because the dates make the newest-first order a, b, c.
 */
package com.jalrarex.brinenex.moudles.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.jalrarex.brinenex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Picking photos as the edit screens open the picker (for a result, with a maximum). */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickActivityTest {

    /**
     * Paths in insertion order, a, b, c, filled by fillGallery and compared against the picker's
     * result list.
     */
    private final List<String> photos = new ArrayList<>();

    /** Three photos in the device gallery (the media store), newest first: a, b, c. */
    @Before
    public void fillGallery() throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Counts down 3, 2, 1, so a gets the largest DATE_ADDED and comes first in a newest-first
        // order.
        int added = 3;
        for (String name : Arrays.asList("a.jpg", "b.jpg", "c.jpg")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
            // The returned row uri is used twice: to overwrite the date and to read back the path
            // the store assigned.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // the store stamps an insert with the clock's second: the order is set afterwards
            ContentValues date = new ContentValues();
            // Post-decrement: a is stamped 3, b is stamped 2 and c is stamped 1.
            date.put(MediaStore.Images.Media.DATE_ADDED, added--);
            resolver.update(uri, date, null, null);
            // The store holds only the row, so the file at its DATA path is created here, parent
            // folders first.
            try (Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = new File(row.getString(0));
                file.getParentFile().mkdirs();
                file.createNewFile();
                photos.add(file.getPath());
            }
        }
    }

    /**
     * setup() takes the picker through create, start and resume, so its grid is ready to tap when
     * this returns.
     */
    private static PhotoPickActivity open(int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickActivity.class)
                .putExtra(PhotoPickActivity.EXTRA_MAX_PHOTO_NUMBER, max);
        return Robolectric.buildActivity(PhotoPickActivity.class, intent).setup().get();
    }

    private static void tap(Activity screen, int position) {
        GridView grid = (GridView) screen.findViewById(R.id.photo_pick_grid);
        // Passes a null view and uses the position as the id, which reaches the grid's item
        // listener as a tap would.
        grid.performItemClick(null, position, position);
    }

    private static ArrayList<String> picked(Activity screen) {
        // Fails unless the picker has finished with RESULT_OK, so calling it also checks that the
        // screen answered.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS);
    }

    @Test
    public void picksSeveralPhotos() {
        PhotoPickActivity screen = open(9);
        tap(screen, 1);
        tap(screen, 3);
        Button confirm = (Button) screen.findViewById(R.id.photo_pick_confirm_button);
        // The confirm label counts picked photos against the maximum: 2 of 9.
        assertEquals("(2/9) 确定", confirm.getText().toString());
        confirm.performClick();
        // Positions 1 and 3 map to photos 0 and 2, and the list keeps tap order.
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), picked(screen));
        // The default is true, so this passes only if the extra is present and set to false.
        assertEquals(false, shadowOf(screen).getResultIntent().getBooleanExtra(PhotoPickActivity.RESULT_EXTRA_RESULT_NEW_PHOTO, true));
    }

    @Test
    public void previewSelectsAndConfirms() {
        PhotoPickActivity screen = open(9);
        GridView grid = (GridView) screen.findViewById(R.id.photo_pick_grid);
        // A long click opens the preview for a result. The started intent is kept so the preview
        // can be built from it and its answer replayed later.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();

        PhotoPickPreviewActivity preview = Robolectric.buildActivity(PhotoPickPreviewActivity.class, started.intent).setup().get();
        // After one select in the preview, both the preview's button and the still-open picker's
        // button read 1/9. The picker's count therefore changes before any result comes back.
        assertTrue(shadowOf(preview).clickMenuItem(R.id.select_menu_select));
        assertEquals("(1/9) 确定", ((Button) preview.findViewById(R.id.photo_pick_preview_save_button)).getText().toString());
        assertEquals("(1/9) 确定", ((Button) screen.findViewById(R.id.photo_pick_confirm_button)).getText().toString());
        preview.findViewById(R.id.photo_pick_preview_save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // Robolectric does not deliver the preview's result by itself. It is passed here with null
        // data, so the picked list must come from the picker's own selection state.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(photos.get(1)), picked(screen));
    }

    @Test
    public void onePhotoPickerAnswersOnFirstTap() {
        // With a maximum of 1, a single tap finishes the picker with no confirm click.
        PhotoPickActivity screen = open(1);
        tap(screen, 2);
        assertEquals(Arrays.asList(photos.get(1)), picked(screen));
    }

    @Test
    public void refusesPhotosBeyondTheMaximum() {
        // Trace with a maximum of 2: positions 1 and 2 pick a and b, and position 3 is refused
        // with a toast. Tapping 1 again drops a, then 3 adds c, which leaves b and c in that
        // order.
        PhotoPickActivity screen = open(2);
        tap(screen, 1);
        tap(screen, 2);
        tap(screen, 3);
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        tap(screen, 1);
        tap(screen, 3);
        screen.findViewById(R.id.photo_pick_confirm_button).performClick();
        assertEquals(Arrays.asList(photos.get(1), photos.get(2)), picked(screen));
    }

    @Test
    public void cameraShotComesBackAsNewPhoto() {
        PhotoPickActivity screen = open(9);
        // Position 0 starts an image capture for a result instead of toggling a photo.
        tap(screen, 0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers with an empty intent, so the returned path can only come from the
        // output uri the picker put on the capture request.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ArrayList<String> shot = picked(screen);
        assertEquals(1, shot.size());
        assertEquals(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath(), shot.get(0));
        // The default is false, so this passes only when the result explicitly marks the photo as
        // new.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(PhotoPickActivity.RESULT_EXTRA_RESULT_NEW_PHOTO, false));
    }
}
