/*
 * Lets the user pan and zoom a photo and saves whatever part of it is visible as the crop. The
 * caller passes source and destination file paths as intent extras, and without both the screen
 * closes at once. The menu action copies the photo view's visible rectangle into a bitmap, writes
 * it to the destination path and returns RESULT_OK. The title area closes the screen without
 * setting a result.
 */
package com.jalrarex.brinenex.moudles.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.photoview.DraweePhotoView;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.image.ImageUtil;

/**
 * 照片的缩放裁剪页面逻辑
 */

public class ImageCropActivity extends BaseActivity {
    /**
     * Extra keys are prefixed with the class name so they cannot collide with other extras in the
     * same intent.
     */
    public final static String EXTRA_SOURCE_FILE = ImageCropActivity.class
            .getName() + "_source";
    public final static String EXTRA_DESTINATION_FILE = ImageCropActivity.class
            .getName() + "_destination";

    private DraweePhotoView mPhotoView;

    private String mSourceFile;
    private String mDestFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mSourceFile = intent.getStringExtra(EXTRA_SOURCE_FILE);
            mDestFile = intent.getStringExtra(EXTRA_DESTINATION_FILE);
        }
        // Checked before setContentView, so a bad launch never builds the layout and the caller
        // sees the default canceled result.
        if (mSourceFile == null || mDestFile == null) {
            finish();
            return;
        }
        toggleActionBarWithNoAnimation(false);
        setContentView(R.layout.image_crop_activity_layout);

        findViewById(R.id.image_crop_actionbar_title_layout).setOnClickListener(
                mOnClickListener);
        findViewById(R.id.image_crop_actionbar_menu).setOnClickListener(
                mOnClickListener);

        mPhotoView = getViewById(R.id.image_crop_photo_view);
        mPhotoView.alwaysSwallowTouchEvent(true);
        ImageUtil.displayPhotoView(mSourceFile, mPhotoView, true);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_crop_actionbar_title_layout:
                    finish();
                    break;
                case R.id.image_crop_actionbar_menu:
                    // The saved image is exactly what is on screen, so the user's zoom and pan
                    // decide the crop region.
                    Bitmap bitmap = mPhotoView.getVisibleRectangleBitmap();
                    ImageUtil.saveBitmapToFile(bitmap, mDestFile, true);
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
