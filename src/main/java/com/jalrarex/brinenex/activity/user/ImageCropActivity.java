/*
 * Shows the image at the source path in a zoomable DraweePhotoView with the action bar hidden.
 * Both the source and destination paths come from intent extras. Title and menu clicks go to one
 * CropClickListener built with this activity, which can reach the package-private destinationPath
 * and photoView.
 */
package com.jalrarex.brinenex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.util.ImageHelper.ImageLoader;
import com.jalrarex.brinenex.view.photoview.DraweePhotoView;

public class ImageCropActivity extends BaseActivity {

    /**
     * Both keys carry the class name as a prefix, so they differ from other activities' extra
     * keys.
     */
    public static final String SOURCE_EXTRA = ImageCropActivity.class.getName() + "_source";
    public static final String DESTINATION_EXTRA = ImageCropActivity.class.getName() + "_destination";
    private String sourcePath;
    String destinationPath;

    DraweePhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            sourcePath = intent.getStringExtra(SOURCE_EXTRA);
            destinationPath = intent.getStringExtra(DESTINATION_EXTRA);
        }

        // Without both paths the activity finishes before any layout is set.
        if (sourcePath == null || destinationPath == null) {
            finish();
            return;
        }

        setActionBarVisible(false);
        setContentView(R.layout.image_crop_activity_layout);

        findViewById(R.id.image_crop_actionbar_title_layout).setOnClickListener(clickListener);
        findViewById(R.id.image_crop_actionbar_menu).setOnClickListener(clickListener);

        photoView = (DraweePhotoView) findViewById(R.id.image_crop_photo_view);
        // Lets parent views intercept touch events from the photo view.
        photoView.setAllowParentIntercept(true);
        ImageLoader.displayImage(sourcePath, photoView, true);
    }

    private View.OnClickListener clickListener = new CropClickListener(this);
}
