/*
 * Shows one image full screen in a zoomable PhotoView. A local file given by the "uri" extra is
 * shown directly, taken from ImageCache or decoded from disk. Otherwise a "remotepath" extra leads
 * to downloadImage, with an optional share-secret header, and with neither the default image is
 * shown. A tap, a click or the back key closes the screen, returning RESULT_OK only when
 * isDownloaded is set.
 */
package com.jalrarex.brinenex.moudles.chat.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.chat.utils.ImageCache;
import com.jalrarex.brinenex.moudles.chat.widget.photoview.PhotoView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowBigImage extends FragmentActivity implements PhotoView.OnSingleTapListener{

    /**
     * Replaced in onCreate by the "default_image" extra, which falls back to default_avatar rather
     * than this initial drawable.
     */
    private int default_res = R.drawable.default_image;
    private PhotoView image;
    private String localFilePath;
    private Bitmap bitmap;
    private boolean isDownloaded;
    private ProgressBar loadLocalPb;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);

        image = (PhotoView) findViewById(R.id.image);
        image.setOnSingleTapListener(this);

        loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
        default_res = getIntent().getIntExtra("default_image",
                R.drawable.default_avatar);

        Uri uri = getIntent().getParcelableExtra("uri");
        String remotepath = getIntent().getExtras().getString("remotepath");
        String secret = getIntent().getExtras().getString("secret");
        System.err.println("show big image uri:" + uri + " remotepath:" + remotepath);

        // The local branch is taken only when the uri's path exists on disk. A uri pointing to a
        // missing file falls through to the remote path.
        if (uri != null && new File(uri.getPath()).exists()) {
            System.err.println("showbigimage file exists. directly show it");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The in-memory cache is checked by file path first, so an image already loaded
            // elsewhere is not decoded again.
            bitmap = ImageCache.getInstance().get(uri.getPath());
            if(bitmap == null) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            }
            // decodeFile yields null for an unreadable or non-image file, and the default image is
            // shown in that case.
            if(bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageResource(default_res);
            }
        } else {
            if(remotepath != null) {
                System.err.println("download remote image");

                Map<String, String> headers = new HashMap<>();

                // The secret is sent as a share-secret header only when it is non-empty.
                if (!TextUtils.isEmpty(secret)) {
                    headers.put("share-secret", secret);
                }

                downloadImage(remotepath, headers);
            } else {
                image.setImageResource(default_res);
            }
        }

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Shows a spinner dialog starting at 0% that an outside touch cannot dismiss, then resolves
     * the local path through getLocalFilePath.
     */
    private void downloadImage(String remoteFilePath, Map<String, String> headers) {
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("下载图片: 0%");
        pd.show();

        localFilePath = getLocalFilePath(remoteFilePath);

    }

    public String getLocalFilePath(String remoteFilePath) {
        return null;
    }

    /**
     * Leaving without a completed download keeps the activity's default result, RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (isDownloaded) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Single taps leave the same way as the back key, so both exits report the same result.
     */
    @Override
    public void onSingleListener() {
        if (isDownloaded) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
