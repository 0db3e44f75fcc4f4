/*
 * Shows a swipeable full-screen preview of the photos in PhotoPickActivity.pathList and lets the
 * user tick or untick each one, up to a maximum count. onCreate reads the start page, the ticked
 * indexes and the maximum from the intent, or from the saved bundle after recreation, and hands
 * the names to a PhotoViewPager. A page change updates the current index and rebuilds the menu so
 * its tick icon matches the new page. The menu action edits the ticked list, raises a
 * selection-changed event through the main controller and refreshes the confirm button's count. A
 * single tap slides the action bar and the confirm button in or out together.
 */
package com.jalrarex.brinenex.moudles.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.view.viewpager.PhotoViewPager;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickPreviewActivity extends BaseActivity {

    public static final String EXTRA_PHOTOS_ARRAY_LIST = PhotoPickPreviewActivity.class.getSimpleName() + "_photos";

    public static final String EXTRA_CURRENT_INDEX = PhotoPickPreviewActivity.class.getSimpleName() + "_current_index";

    public static final String EXTRA_SELECTED_INDEX = PhotoPickPreviewActivity.class.getSimpleName() + "_selected_index";

    public static final String EXTRA_MAX_SELECT_COUNT = PhotoPickPreviewActivity.class.getSimpleName() + "_max";

    private final ArrayList<String> mPhotoNames = new ArrayList<>();
    private final ArrayList<Integer> mSelectedIndexes = new ArrayList<>();
    /**
     * Starts false, so the first single tap shows the action bar and the confirm button.
     */
    private boolean mActionBarShown = false;
    /**
     * The page the pager is showing, kept in step by mPageChangeListener; the menu action ticks or
     * unticks this index.
     */
    private int mCurrIndex;
    private int mMaxSelectCount;
    private Button mConfirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_pick_preview_avtivity);

        setTitle(getString(R.string.photo_view_activity_title));

        // The intent carries no photo list, so the names come from the static list on
        // PhotoPickActivity; only a recreated activity reads them from the bundle instead.
        List<String> photoNames = PhotoPickActivity.pathList;
        mCurrIndex = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
        ArrayList<Integer> selectedIndex = getIntent().getIntegerArrayListExtra(EXTRA_SELECTED_INDEX);
        mMaxSelectCount = getIntent().getIntExtra(EXTRA_MAX_SELECT_COUNT, -1);

        if (savedInstanceState != null) {
            photoNames = savedInstanceState.getStringArrayList(EXTRA_PHOTOS_ARRAY_LIST);
            mCurrIndex = savedInstanceState.getInt(EXTRA_CURRENT_INDEX, 0);
            selectedIndex = savedInstanceState.getIntegerArrayList(EXTRA_SELECTED_INDEX);
            mMaxSelectCount = savedInstanceState.getInt(EXTRA_MAX_SELECT_COUNT, -1);
        }

        if (!ListUtils.isEmpty(photoNames)) {
            mPhotoNames.addAll(photoNames);
        }

        if (selectedIndex != null) {
            mSelectedIndexes.addAll(selectedIndex);
        }

        PhotoViewPager photoViewPager = (PhotoViewPager) findViewById(R.id.photo_pick_preview_pager);
        photoViewPager.hasIndicator(false);
        photoViewPager.setOnSingleTapListener(mSingleTapListener);
        photoViewPager.setPageChangeListener(mPageChangeListener);
        photoViewPager.showPhotos(mPhotoNames, mCurrIndex);
        mConfirmButton = (Button) findViewById(R.id.photo_pick_preview_save_button);
        mConfirmButton.setOnClickListener(mSaveButtonClickListener);

        // The label shows ticked over maximum, e.g. 2 ticked of 9 gives "(2/9) 确定", and it is
        // rebuilt after every tick change.
        mConfirmButton.setText("(" + mSelectedIndexes.size() + "/" + mMaxSelectCount + ") 确定");
    }

    private PhotoViewPager.PageChangeListener mPageChangeListener = new PhotoViewPager.PageChangeListener() {
        @Override
        public void onPageChange(int index) {
            mCurrIndex = index;
            // Makes onCreateOptionsMenu run again so the tick icon shows whether the new page is
            // ticked.
            invalidateOptionsMenu();
        }
    };

    private PhotoViewPager.OnSingleTapListener mSingleTapListener = new PhotoViewPager.OnSingleTapListener() {
        @Override
        public void onSingleTap() {
            // The flag is flipped first because toggleConfirmButton and its animation-end callback
            // both read it to pick a direction.
            mActionBarShown = !mActionBarShown;
            toggleActionBar(mActionBarShown);
            toggleConfirmButton();
        }
    };

    /**
     * Slides the button vertically by its own height, e.g. for a 120 px button from 120 to 0 over
     * 250 ms when showing and from 0 to 120 when hiding. It is set GONE only when the animation
     * ends and the flag is still false, so a second tap during the slide leaves it shown.
     */
    private void toggleConfirmButton() {
        TranslateAnimation animation;
        if (mActionBarShown) {
            animation = new TranslateAnimation(0, 0, mConfirmButton.getHeight(), 0);
        } else {
            animation = new TranslateAnimation(0, 0, 0, mConfirmButton.getHeight());
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mActionBarShown) {
                    mConfirmButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(250);
        mConfirmButton.startAnimation(animation);
        mConfirmButton.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener mSaveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes with RESULT_OK and no data, and only when at least one photo is ticked; each
            // tick was already passed on through its own selection event.
            if (mSelectedIndexes.size() > 0) {
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.select_menu, menu);
        MenuItem actionItem = menu.findItem(R.id.select_menu_select);
        if (mSelectedIndexes.contains(mCurrIndex)) {
            actionItem.setIcon(R.drawable.destination_add_checked);
        } else {
            actionItem.setIcon(R.drawable.destination_add_unchecked);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_menu_select) {
            if (mSelectedIndexes.contains(mCurrIndex)) {
                // The event is raised before the list changes and carries false for an untick or
                // true for a tick, plus the page index.
                MainContext.sController.raiseEvent(MainContext.MainEvent.PHOTO_SELECTION_CHANGED, false, mCurrIndex);
                // Integer.valueOf makes remove match by value: with ticked list [3, 0] and current
                // page 0, remove(0) as an int would drop the 3 at position 0 instead.
                mSelectedIndexes.remove(Integer.valueOf(mCurrIndex));
                item.setIcon(R.drawable.destination_add_unchecked);
            } else {
                // At the limit, e.g. 9 ticked with a maximum of 9, a new tick is refused with a
                // toast and nothing changes.
                if (mSelectedIndexes.size() >= mMaxSelectCount) {
                    Toast.show("最多选择" + mMaxSelectCount + "张图片");
                    return true;
                }
                MainContext.sController.raiseEvent(MainContext.MainEvent.PHOTO_SELECTION_CHANGED, true, mCurrIndex);
                mSelectedIndexes.add(mCurrIndex);
                item.setIcon(R.drawable.destination_add_checked);
            }
            mConfirmButton.setText("(" + mSelectedIndexes.size() + "/" + mMaxSelectCount + ") 确定");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The photo list is saved as well, so a recreated activity does not depend on the static
        // list.
        outState.putStringArrayList(EXTRA_PHOTOS_ARRAY_LIST, mPhotoNames);
        outState.putInt(EXTRA_CURRENT_INDEX, mCurrIndex);
        outState.putIntegerArrayList(EXTRA_SELECTED_INDEX, mSelectedIndexes);
        outState.putInt(EXTRA_MAX_SELECT_COUNT, mMaxSelectCount);
    }
}
