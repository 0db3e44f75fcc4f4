/*
 * Shows the device gallery in a grid headed by a camera cell, tracks the chosen photos as indexes
 * into the static pathList, and returns their paths to the caller. Selection changes come from two
 * sides: taps here go through togglePhoto, and changes made in PhotoPickPreviewActivity arrive as
 * PHOTO_SELECTION_CHANGED events handled by mSelectionChangedHandler. Both end in
 * refreshSelection, which redraws the grid and the confirm button. Results leave through
 * finishWithPhotos, from the confirm button, a single-photo tap, a confirmed preview or a finished
 * capture. The selection and the pending capture path survive recreation through the saved
 * instance state.
 */
package com.jalrarex.brinenex.moudles.common;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the device's gallery, or takes a new one with the camera. The first cell of
 * the grid opens the camera; the others toggle a photo's selection, or with a maximum of one
 * return it at once. A long press previews the photos from that one (PhotoPickPreviewActivity),
 * where the selection can also change. The result carries the picked paths and whether the photo
 * was just taken.
 */
public class PhotoPickActivity extends BaseActivity {

    /** How many photos may be picked; missing or not positive means DEFAULT_MAX_PHOTO_NUMBER. */
    public static final String EXTRA_MAX_PHOTO_NUMBER = PhotoPickActivity.class.getSimpleName() + "_max_photo_number";

    /** ArrayList of the picked file paths. */
    public static final String RESULT_EXTRA_PICKED_PHOTOS = PhotoPickActivity.class.getSimpleName() + "_picked_photos";

    /** true when the result is a photo just taken with the camera. */
    public static final String RESULT_EXTRA_RESULT_NEW_PHOTO = PhotoPickActivity.class.getSimpleName() + "_new_photo";

    /**
     * Keys for the saved selection and capture path, read back in onCreate.
     */
    private static final String STATE_SELECTED_INDEX = "selected_index";
    private static final String STATE_CAPTURE_FILE = "capture_file";

    public static final int DEFAULT_MAX_PHOTO_NUMBER = 9;

    /**
     * These codes tell camera results apart from preview results in onActivityResult.
     */
    private static final int REQUEST_CODE_CAPTURE = 1;
    private static final int REQUEST_CODE_PREVIEW = 2;

    /** The gallery's photo paths, newest first; PhotoPickPreviewActivity pages through them. */
    public static List<String> pathList = new ArrayList<>();

    /**
     * Gallery indexes (grid position minus one) in the order they were picked; that order is the
     * order of the returned paths.
     */
    private final ArrayList<Integer> mSelectedIndexes = new ArrayList<>();
    private int mMaxPhotoNumber;
    /**
     * Path the camera was asked to write to; it is kept across recreation so the capture result
     * can still be returned.
     */
    private String mCaptureFile;
    private PhotoGridAdapter mAdapter;
    private Button mConfirmButton;

    /**
     * Registered under the name "PhotoPickActivity" on MainContext.sController in onCreate and
     * removed in onDestroy.
     */
    private final EventHandler mSelectionChangedHandler = new EventHandler(MainContext.MainEvent.PHOTO_SELECTION_CHANGED,
            "PhotoPickActivity") {
        @Override
        public void handle(Object... objects) {
            // raised by the preview with (selected, index)
            if (objects == null || objects.length < 2) {
                return;
            }
            // The casts assume the preview sends a Boolean and an Integer.
            boolean selected = (Boolean) objects[0];
            Integer index = (Integer) objects[1];
            // remove(Object) with the boxed Integer removes by value, not by position. Removing
            // first and then adding again keeps the index listed once and moves it to the end; for
            // example, a selection of [4, 7] and the event (true, 4) gives [7, 4].
            mSelectedIndexes.remove(index);
            if (selected) {
                mSelectedIndexes.add(index);
            }
            refreshSelection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_pick_activity);
        setTitle(getString(R.string.photo_pick_activity_title));

        // For example, a caller passing 0 or -1 gets 9.
        mMaxPhotoNumber = getIntent().getIntExtra(EXTRA_MAX_PHOTO_NUMBER, DEFAULT_MAX_PHOTO_NUMBER);
        if (mMaxPhotoNumber <= 0) {
            mMaxPhotoNumber = DEFAULT_MAX_PHOTO_NUMBER;
        }
        // State is restored before the grid is built, so the check marks show at once.
        if (savedInstanceState != null) {
            ArrayList<Integer> selected = savedInstanceState.getIntegerArrayList(STATE_SELECTED_INDEX);
            if (selected != null) {
                mSelectedIndexes.addAll(selected);
            }
            mCaptureFile = savedInstanceState.getString(STATE_CAPTURE_FILE);
        }

        // The list is reloaded on every creation; the restored indexes refer to it, and
        // selectedPaths drops any that no longer fall inside it.
        pathList = loadGalleryPhotos();

        GridView gridView = (GridView) findViewById(R.id.photo_pick_grid);
        mAdapter = new PhotoGridAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera cell, so the gallery index is the position minus one;
                // for example, position 5 toggles pathList.get(4).
                if (position == 0) {
                    takePhoto();
                } else {
                    togglePhoto(position - 1);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Returning false on the camera cell leaves the long press unhandled, so no
                    // preview opens.
                    return false;
                }
                preview(position - 1);
                return true;
            }
        });

        mConfirmButton = (Button) findViewById(R.id.photo_pick_confirm_button);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard matches the disabled state set in refreshSelection.
                if (!mSelectedIndexes.isEmpty()) {
                    finishWithPhotos(selectedPaths(), false);
                }
            }
        });

        // initial() is called before the handler is added to sController.
        MainContext.initial();
        MainContext.sController.addEventHandler(mSelectionChangedHandler);
        refreshSelection();
    }

    /** Paths of the gallery's images, newest first; empty when the gallery can't be read. */
    private List<String> loadGalleryPhotos() {
        List<String> paths = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the DATA column (the file path) is read, newest first by DATE_ADDED.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Media store rows can outlive their files, so missing files are skipped and never
                // shown.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no permission or no media store: nothing to pick from
        } finally {
            // The cursor is closed in finally, so it is released on success and on a caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    private void takePhoto() {
        // The path is stored before launching so that onActivityResult and a saved state know
        // where the photo went.
        mCaptureFile = FileUtil.getCaptureSavedFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCaptureFile)));
        try {
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        } catch (android.content.ActivityNotFoundException e) {
            // When no app answers the capture intent, a toast shows and the picker stays open.
            Toast.show(getString(R.string.photo_pick_no_camera));
        }
    }

    private void togglePhoto(int index) {
        // With a maximum of one there is nothing to toggle: the tapped photo is returned at once
        // and any selection is ignored.
        if (mMaxPhotoNumber == 1) {
            // one photo only: it is the answer
            ArrayList<String> picked = new ArrayList<>();
            picked.add(pathList.get(index));
            finishWithPhotos(picked, false);
            return;
        }
        if (mSelectedIndexes.contains(index)) {
            // Integer.valueOf forces remove(Object); remove(int) would instead drop the entry at
            // that list position.
            mSelectedIndexes.remove(Integer.valueOf(index));
        } else if (mSelectedIndexes.size() >= mMaxPhotoNumber) {
            Toast.show("最多选择" + mMaxPhotoNumber + "张图片");
            return;
        } else {
            mSelectedIndexes.add(index);
        }
        refreshSelection();
    }

    private void preview(int index) {
        Intent intent = new Intent(this, PhotoPickPreviewActivity.class);
        intent.putExtra(PhotoPickPreviewActivity.EXTRA_CURRENT_INDEX, index);
        // A copy is sent, so the preview cannot change mSelectedIndexes directly; its changes come
        // back as events.
        intent.putIntegerArrayListExtra(PhotoPickPreviewActivity.EXTRA_SELECTED_INDEX, new ArrayList<>(mSelectedIndexes));
        intent.putExtra(PhotoPickPreviewActivity.EXTRA_MAX_SELECT_COUNT, mMaxPhotoNumber);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    private ArrayList<String> selectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Integer index : mSelectedIndexes) {
            // The bounds check skips indexes that no longer fit the reloaded list, and the
            // selection order is kept.
            if (index >= 0 && index < pathList.size()) {
                paths.add(pathList.get(index));
            }
        }
        return paths;
    }

    private void refreshSelection() {
        // For example, two picked with a maximum of 9 reads "(2/9) 确定"; the button stays disabled
        // while nothing is picked.
        mConfirmButton.setText("(" + mSelectedIndexes.size() + "/" + mMaxPhotoNumber + ") 确定");
        mConfirmButton.setEnabled(!mSelectedIndexes.isEmpty());
        // Every cell is redrawn, so the check marks follow the selection.
        mAdapter.notifyDataSetChanged();
    }

    private void finishWithPhotos(ArrayList<String> photos, boolean newPhoto) {
        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_EXTRA_PICKED_PHOTOS, photos);
        data.putExtra(RESULT_EXTRA_RESULT_NEW_PHOTO, newPhoto);
        // RESULT_OK and the data intent carry the paths and the new-photo flag back to the caller.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or preview leaves the picker open with its selection unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A capture returns only the captured file, flagged as new, whatever was selected in the
        // grid.
        if (requestCode == REQUEST_CODE_CAPTURE && mCaptureFile != null) {
            ArrayList<String> photos = new ArrayList<>();
            photos.add(mCaptureFile);
            finishWithPhotos(photos, true);
        } else if (requestCode == REQUEST_CODE_PREVIEW && !mSelectedIndexes.isEmpty()) {
            // confirmed in the preview; the selection came back through the events
            finishWithPhotos(selectedPaths(), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live list is stored; it is read back in onCreate together with the capture path.
        outState.putIntegerArrayList(STATE_SELECTED_INDEX, mSelectedIndexes);
        outState.putString(STATE_CAPTURE_FILE, mCaptureFile);
    }

    @Override
    protected void onDestroy() {
        // The handler is unregistered before teardown, so later preview events do not reach a
        // destroyed activity.
        MainContext.sController.removeEventHandler(mSelectionChangedHandler);
        super.onDestroy();
    }

    private class PhotoGridAdapter extends BaseAdapter {

        /**
         * The count is one more than pathList, so an empty gallery still shows the camera cell.
         */
        @Override
        public int getCount() {
            // the camera cell comes first
            return pathList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 maps to null and every other position to pathList at position minus one.
            return position == 0 ? null : pathList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so every visibility is set in both branches below.
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotoPickActivity.this).inflate(R.layout.photo_pick_grid_item, parent, false);
            }
            BaseSimpleDraweeView image = (BaseSimpleDraweeView) convertView.findViewById(R.id.photo_pick_item_image);
            ImageView check = (ImageView) convertView.findViewById(R.id.photo_pick_item_check);
            View camera = convertView.findViewById(R.id.photo_pick_item_camera);
            if (position == 0) {
                camera.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
            } else {
                camera.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                ImageUtil.displayImage(pathList.get(position - 1), image);
                // Check marks are hidden when a tap returns the photo at once.
                check.setVisibility(mMaxPhotoNumber == 1 ? View.GONE : View.VISIBLE);
                check.setImageResource(mSelectedIndexes.contains(position - 1)
                        ? R.drawable.destination_add_checked : R.drawable.destination_add_unchecked);
            }
            return convertView;
        }
    }
}
