/*
 * Full-screen viewer for one chat image. onCreate picks a source in this order: first a local file
 * named by the "uri" extra, taken from ImageCache or else decoded by LoadLocalBigImageTask; then a
 * download of the "remotepath" extra, run on a new thread by ImageDownloadRunnable and reported to
 * ShowBigImageDownloadCallback; and last a default drawable. downloadImage shows a spinner dialog
 * and records in localPath where the file is expected in the image directory, a path built by
 * getLocalImagePath. Pressing back sets RESULT_OK only when shouldReturnResult is set.
 */
package com.jalrarex.brinenex.chat.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.PathUtil;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.chat.cache.ImageCache;
import com.jalrarex.brinenex.chat.task.LoadLocalBigImageTask;
import com.jalrarex.brinenex.chat.widget.photoview.PhotoView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowBigImage extends FragmentActivity {

    PhotoView photoView;

    private ProgressBar progressBar;
    ProgressDialog progressDialog;

    String localPath;
    Bitmap bitmap;
    boolean shouldReturnResult;
    /**
     * Replaced in onCreate by the "default_image" extra; when that extra is absent the value
     * becomes default_avatar, not this initial default_image.
     */
    int defaultImageRes = R.drawable.default_image;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);

        photoView = ((PhotoView) findViewById(R.id.image));
        progressBar = (ProgressBar) findViewById(R.id.pb_load_local);

        defaultImageRes = getIntent().getIntExtra("default_image", R.drawable.default_avatar);
        Uri uri = getIntent().getParcelableExtra("uri");

        String remotePath = getIntent().getExtras().getString("remotepath");
        String secret = getIntent().getExtras().getString("secret");
        System.err.println("show big image uri:" + uri + " remotepath:" + remotePath);

        //show the image if it exist in local path
        if (uri != null && new File(uri.getPath()).exists()) {
            System.err.println("showbigimage file exists. directly show it");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The cache is keyed by the file path, so a hit skips decoding and shows the bitmap at
            // once.
            bitmap = ImageCache.getInstance().get(uri.getPath());
            if (bitmap == null) {
                // On a cache miss the file is decoded off the main thread at 640 by 960, and the
                // task is handed photoView and progressBar.
                LoadLocalBigImageTask task = new LoadLocalBigImageTask(ShowBigImage.this, uri.getPath(), photoView,
                        progressBar, 640, 960);

                // executeOnExecutor only exists from API 11, so systems at API 10 or lower fall
                // back to execute().
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }

            } else {
                photoView.setImageBitmap(bitmap);
            }
        } else if (remotePath != null) { // download from server
            System.err.println("download remote image");
            Map<String, String> maps = new HashMap<>();
            // The secret is added under "share-secret" only when it is non-empty; otherwise the
            // download gets an empty map.
            if (!TextUtils.isEmpty(secret)) {
                maps.put("share-secret", secret);
            }
            downloadImage(remotePath, maps);

        } else {
            photoView.setImageResource(defaultImageRes);
        }

        // The click listener is attached on every branch, including the default-image case.
        photoView.setOnClickListener(new ShowBigImageClickListener(this));

    }

    /**
     * Keeps only the text after the last "/", so "a/b/c.jpg" gives <imageDir>/c.jpg and a string
     * with no "/" is appended whole; a trailing "/" leaves just the directory plus "/".
     */
    public String getLocalImagePath(String remoteUrl) {
        String path;
        if (remoteUrl.contains("/")) {
            String remoteFileName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
            path = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteFileName;
        } else {
            path = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl;
        }
        return path;
    }

    /**
     * download image
     *
     * @param remoteFilePath
     */
    private void downloadImage(final String remoteFilePath, final Map<String, String> maps) {
        progressDialog = new ProgressDialog(ShowBigImage.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog starts at 0% and cannot be closed by a touch outside it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("下载图片: " + 0 + "%");
        progressDialog.show();
        // localPath is assigned before the worker thread starts; the runnable and the callback
        // receive this activity, not the path.
        localPath = getLocalImagePath(remoteFilePath);
        final HttpFileManager httpFileMgr = new HttpFileManager(ShowBigImage.this, EMChatConfig.getInstance().getStorageUrl());
        final ShowBigImageDownloadCallback callback = new ShowBigImageDownloadCallback(this);
        new Thread(new ImageDownloadRunnable(this, httpFileMgr, remoteFilePath, maps, callback)).start();

    }

    @Override
    public void onBackPressed() {
        // Without shouldReturnResult no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (shouldReturnResult) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
