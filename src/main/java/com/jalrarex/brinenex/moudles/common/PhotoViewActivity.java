/*
 * Shows a list of photo names in a full-screen PhotoViewPager, starting at a given page, and
 * reports what the user did when it closes. The mode extra picks the menu: select mode toggles the
 * current page in a selected list, delete mode asks for confirmation and then closes with the
 * current page marked deleted, and any other mode shows only the base menu. A single tap closes
 * the screen. Each call to finish runs the override, which gathers the pager's indexs list, the
 * confirmed deletion and, in select mode, the selected list into one RESULT_OK intent.
 */
package com.jalrarex.brinenex.moudles.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.viewpager.PhotoViewPager;
import com.jalrarex.brinenex.moudles.base.BaseActivity;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity {

    public static final int MODE_SELECT = 1;

    public static final int MODE_DELETE = 2;

    public static final String EXTRA_PHOTOS_ARRAY_LIST = PhotoViewActivity.class.getSimpleName() + "_photos";

    public static final String EXTRA_CURRENT_INDEX = PhotoViewActivity.class.getSimpleName() + "_current_index";

    public static final String EXTRA_SELECTED_INDEX = PhotoViewActivity.class.getSimpleName() + "_selected_index";

    public static final String EXTRA_MODE = PhotoViewActivity.class.getSimpleName() + "_can_delete";

    public static final String IS_EDIT = PhotoViewActivity.class.getSimpleName() + "_is_edit";

    public static final String EXTRA_RESULT_DELETED_INDEX = PhotoViewActivity.class.getSimpleName() + "_deleted_index";

    public static final String EXTRA_RESULT_DELETED_INDEXS = PhotoViewActivity.class.getSimpleName() + "_deleted_indexs";

    private final ArrayList<String> mPhotoNames = new ArrayList<>();
    private final ArrayList<Integer> mSelectedIndexes = new ArrayList<>();
    private boolean mActionBarShown = false;
    private boolean isEdit = false;
    /**
     * Set only by the dialog's confirm button; finish reads it to add the deleted index to the
     * result.
     */
    private boolean mDeleteConfirmed = false;
    private int mCurrIndex;
    /**
     * MODE_SELECT, MODE_DELETE, or 0 when the extra is absent (as with enter), in which case only
     * the base menu is shown.
     */
    private int mMode;

    private PhotoViewPager viewPager;
    private CommonDialog mDeleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.photo_view_activity_title));
        setContentView(R.layout.photo_view_avtivity, true);

        isEdit = getIntent().getBooleanExtra(IS_EDIT, false);
        ArrayList<String> photoNames = getIntent().getStringArrayListExtra(EXTRA_PHOTOS_ARRAY_LIST);
        mCurrIndex = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
        mMode = getIntent().getIntExtra(EXTRA_MODE, 0);
        ArrayList<Integer> selectedIndex = getIntent().getIntegerArrayListExtra(EXTRA_SELECTED_INDEX);

        // After recreation the bundle overrides the intent for the list, page, mode and selection,
        // but isEdit still comes from the intent.
        if (savedInstanceState != null) {
            photoNames = savedInstanceState.getStringArrayList(EXTRA_PHOTOS_ARRAY_LIST);
            mCurrIndex = savedInstanceState.getInt(EXTRA_CURRENT_INDEX, 0);
            mMode = savedInstanceState.getInt(EXTRA_MODE, 0);
            selectedIndex = savedInstanceState.getIntegerArrayList(EXTRA_SELECTED_INDEX);
        }

        if (photoNames != null) {
            mPhotoNames.addAll(photoNames);
        }

        if (selectedIndex != null) {
            mSelectedIndexes.addAll(selectedIndex);
        }

        viewPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        viewPager.setIsEdit(isEdit);
        viewPager.setOnSingleTapListener(mSingleTapListener);
        viewPager.setPageChangeListener(mPageChangeListener);
        viewPager.showPhotos(mPhotoNames, mCurrIndex);

    }

    private PhotoViewPager.PageChangeListener mPageChangeListener = new PhotoViewPager.PageChangeListener() {
        @Override
        public void onPageChange(int index) {
            mCurrIndex = index;
        }
    };

    private PhotoViewPager.OnSingleTapListener mSingleTapListener = new PhotoViewPager.OnSingleTapListener() {
        @Override
        public void onSingleTap() {
            finish();
            System.gc();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        switch (mMode) {
            case MODE_SELECT:
                this.getMenuInflater().inflate(R.menu.select_menu, menu);
                return true;
            case MODE_DELETE:
                this.getMenuInflater().inflate(R.menu.single_delete_options_menu, menu);
                return true;
            default:
                return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (mMode) {
            case MODE_SELECT:
                if (item.getItemId() == R.id.select_menu_select) {
                    // Same value-based removal as in the preview: Integer.valueOf removes the
                    // element equal to the page index, not the element at that position. Select
                    // mode here has no upper limit.
                    if (mSelectedIndexes.contains(mCurrIndex)) {
                        mSelectedIndexes.remove(Integer.valueOf(mCurrIndex));
                        item.setIcon(R.drawable.destination_add_unchecked);
                    } else {
                        mSelectedIndexes.add(mCurrIndex);
                        item.setIcon(R.drawable.destination_add_checked);
                    }
                    return true;
                }
                break;
            case MODE_DELETE:
                if (item.getItemId() == R.id.single_delete_options_menu_delete) {
                    // The dialog is built on first use and reused for later delete taps, keeping
                    // its confirm listener.
                    if (mDeleteDialog == null) {
                        mDeleteDialog = new CommonDialog(this);
                        mDeleteDialog.setHasTitleBar(false);
                        mDeleteDialog.setTip(getString(R.string.photo_view_activity_delete_photo_alert));
                        mDeleteDialog.setConfirmButtonClickListener(mDeleteConfirmListener);
                    }
                    mDeleteDialog.show();
                    return true;
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private CommonDialog.OnClickListener mDeleteConfirmListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object data) {
            // Confirming marks the current page as deleted and closes. The result is built in
            // finish.
            mDeleteConfirmed = true;
            finish();
        }
    };

    @Override
    public void finish() {
        Intent intent = new Intent();
        // viewPager is null only if finish runs before onCreate has looked it up; the indexs extra
        // is then skipped.
        if (viewPager != null) {
            if (viewPager.indexs.size() > 0) {
                // Copies the pager's Integer list into an int array, e.g. [2, 5] becomes {2, 5};
                // the extra is added only when the list has entries.
                int[] indexs = new int[viewPager.indexs.size()];
                for (int i = 0; i < viewPager.indexs.size(); i++) {
                    indexs[i] = viewPager.indexs.get(i);
                    Log.w("index>", i + " ... ");
                }
                intent.putExtra(EXTRA_RESULT_DELETED_INDEXS, indexs);
            }
        }
        if (mDeleteConfirmed) {
            // Only the page shown when the dialog was confirmed is reported, as a single int under
            // a key separate from the array.
            intent.putExtra(EXTRA_RESULT_DELETED_INDEX, mCurrIndex);
        }
        if (mMode == MODE_SELECT) {
            intent.putIntegerArrayListExtra(EXTRA_SELECTED_INDEX, mSelectedIndexes);
        }
        // The result code is RESULT_OK on every path, so a caller can tell what happened only by
        // which extras are present.
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_PHOTOS_ARRAY_LIST, mPhotoNames);
        outState.putInt(EXTRA_CURRENT_INDEX, mCurrIndex);
        outState.putInt(EXTRA_MODE, mMode);
        outState.putIntegerArrayList(EXTRA_SELECTED_INDEX, mSelectedIndexes);
    }

    /**
     * Passes a start page and list but no mode, selection or IS_EDIT, and uses startActivity, so
     * the result built in finish does not reach this caller.
     */
    public static void enter(Context context, int position, ArrayList<String> urls) {
        Intent detail = new Intent(context, PhotoViewActivity.class);
        detail.putExtra(EXTRA_CURRENT_INDEX, position);
        detail.putExtra(EXTRA_PHOTOS_ARRAY_LIST, urls);
        context.startActivity(detail);
    }

}
