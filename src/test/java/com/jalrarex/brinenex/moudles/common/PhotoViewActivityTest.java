/*
 * Opens the two photo viewers the way their callers do and checks what each hands back when
 * finished. The plain viewer, opened at index 1 with IS_EDIT, deletes the shown photo after a
 * dialog confirm and reports the deleted index. The edit viewer is given captions as JSON keyed by
 * path; it shows the caption for the current photo and returns edited captions as PoiImageDesc
 * items. Each test calls finish itself and reads the result through the shadow.
 */
package com.jalrarex.brinenex.moudles.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.PoiImageDesc;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Viewing photos: deleting from the viewer, captioning in the edit viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    /**
     * Paths for the list extra. The tests only check text and indexes, never images.
     */
    private static final ArrayList<String> PHOTOS = new ArrayList<>(Arrays.asList("/p/a.jpg", "/p/b.jpg", "/p/c.jpg"));

    @Test
    public void deletesShownPhotoAndReportsIt() {
        // as the impression editor opens it on a tapped photo
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putStringArrayListExtra(PhotoViewActivity.EXTRA_PHOTOS_ARRAY_LIST, PHOTOS)
                .putExtra(PhotoViewActivity.EXTRA_CURRENT_INDEX, 1)
                .putExtra(PhotoViewActivity.IS_EDIT, true);
        PhotoViewActivity screen = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        // Child 1 of this group is the counter, reading index + 1 over total: index 1 of 3 shows
        // 2/3.
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.photo_view_pager);
        assertEquals("2/3", ((TextView) pager.getChildAt(1)).getText().toString());

        // The group's last child is the delete control. Clicking it opens a dialog, and the delete
        // only happens on that dialog's confirm button.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn).performClick();
        // With b gone, the shown index stays 1 and the total drops to 2, hence 2/2.
        assertEquals("2/2", ((TextView) pager.getChildAt(1)).getText().toString());
        screen.finish(); // back, as from a screen above others

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Deleted photos are reported as indexes into the list that was passed in, here [1].
        assertArrayEquals(new int[]{1}, shadowOf(screen).getResultIntent().getIntArrayExtra(PhotoViewActivity.EXTRA_RESULT_DELETED_INDEXS));
    }

    @Test
    public void editViewerSavesCaption() {
        // as the postcard screen opens it: captions editable
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditViewActivity.class)
                .putStringArrayListExtra(PhotoEditViewActivity.EXTRA_PHOTOS_ARRAY_LIST, PHOTOS)
                .putExtra(PhotoEditViewActivity.EXTRA_CURRENT_INDEX, 0)
                .putExtra(PhotoEditViewActivity.EXTRA_MODE, true)
                .putExtra(PhotoEditViewActivity.EXTRA_EDIT, true)
                .putExtra(PhotoEditViewActivity.EXTRA_INFO, "{\"/p/a.jpg\":{\"intro\":\"海边\",\"w\":4,\"h\":3}}");
        // EXTRA_INFO maps each path to an object whose intro is the caption, with w and h
        // alongside.
        PhotoEditViewActivity screen = Robolectric.buildActivity(PhotoEditViewActivity.class, intent).setup().get();
        EditText caption = (EditText) screen.findViewById(R.id.photo_edit_edit_describe);
        // With the mode and edit flags set, the caption field is shown and prefilled from intro
        // for the path at index 0.
        assertTrue(caption.isShown());
        assertEquals("海边", caption.getText().toString());
        assertEquals("1/3", ((TextView) screen.findViewById(R.id.photo_edit_txt_number)).getText().toString());

        caption.setText("日落的海边");
        // The confirm button stores the caption for the current path and shows a toast.
        screen.findViewById(R.id.photo_edit_btn_confirm).performClick();
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        screen.finish(); // back, as from a screen above others

        // The same EXTRA_INFO key now carries a parcelable list of path-caption pairs, not the
        // JSON string the screen was opened with.
        ArrayList<PoiImageDesc> captions = shadowOf(screen).getResultIntent().getParcelableArrayListExtra(PhotoEditViewActivity.EXTRA_INFO);
        assertEquals("/p/a.jpg", captions.get(0).getKey());
        assertEquals("日落的海边", captions.get(0).getValue());
    }
}
