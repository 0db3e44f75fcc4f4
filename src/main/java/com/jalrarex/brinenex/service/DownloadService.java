/*
 * Downloads a file given by URL into a folder on external storage, showing percent progress in
 * notification 1 and announcing the outcome by local broadcast. Each enqueued intent reaches
 * onHandleWork on the JobIntentService worker thread. There the target file is chosen, progress is
 * reset, the notification is shown and a blocking SyncHttpClient request runs, whose callbacks
 * report progress, success or failure. Success registers DownloadBroadcastReceiver for the result
 * action, broadcasts the saved path and clears the notification. Failure deletes the partial file,
 * broadcasts the failure and turns the notification into a tap-to-retry entry; onDestroy
 * unregisters the receiver.
 */
package com.jalrarex.brinenex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.receiver.DownloadBroadcastReceiver;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * 下载Service
 *
 */
public class DownloadService extends JobIntentService {

    private static final String tag = "DownloadService";

    /**
     * intent中文件下载的资源地址的key
     */
    public static final String INTENT_EXTRA_DOWNLOAD_URL = tag + "_intent_extra_download_url";

    /**
     * intent中文件下载的资源默认名字
     */
    public static final String INTENT_EXTRA_DOWNLOAD_DEFAULT_NAME = tag + "_intent_extra_download_default_name";


    /**
     * 清单action存放的常量
     */
    public static final String INTENT_ACTION = tag + "_download_over";

    /**
     * 清单结果存放的常量
     */
    public static final String INTENT_EXTRA_DOWNLOAD_RESAULT = tag + "_intent_extra_download_result";

    /**
     * 清单下载的文件名存放的常量
     */
    public static final String INTENT_EXTRA_DOWNLOADED_FILE_NAME = tag + "_intent_extra_downloaded_filename";

    /**
     * 下载保存目录名字常量
     */
    public static final String DOWNLOAD_DIR_NAME = "Download";

    /**
     * 存放下载的url
     */
    private List<String> mDownloadingUrls;

    /**
     * 记录处理过的startId。
     */
    private List<StartIdObj> mStartIds;

    /**
     * 默认下载文件名
     */
    private String mDefaultName;

    /**
     * 通知栏
     */
    private NotificationManager mNotificationManager;

    /**
     * Rebuilt by showNotification for each download and reused by the update methods, all under
     * notification id 1.
     */
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * 记录上一次进度
     */
    private int mLastProgressValue = -1;

    /**
     * Registered on the first successful download and kept until onDestroy, so one service
     * instance registers it at most once.
     */
    private DownloadBroadcastReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both lists live as long as the service instance; mDownloadingUrls keeps a URL from being
        // started while it is already in the list.
        mDownloadingUrls = new LinkedList<>();
        mStartIds = new LinkedList<>();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Unregisters only if a successful download registered it.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    private Notification mNotification;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent != null) {
            final String url = intent.getStringExtra(INTENT_EXTRA_DOWNLOAD_URL);
            // Kept in a field because getSaveFile reads it when the URL ends without a file name.
            mDefaultName = intent.getStringExtra(INTENT_EXTRA_DOWNLOAD_DEFAULT_NAME);
            Logger.d(tag, "onStartCommand: " + url + ", " + mDefaultName);
            // An empty URL, or one already in the downloading list, is ignored.
            if (!StrUtils.isEmpty(url) && !mDownloadingUrls.contains(url)) {
                File savedFile = getSaveFile(url);
                Logger.d(tag, "onStartCommand | getSavedFile: " + savedFile);
                if (savedFile != null) {
                    // The static fileName exposes the target path of the latest download.
                    fileName = savedFile + "";
                    // Reset to -1 so the first progress value, 0%, is strictly larger and gets
                    // shown.
                    mLastProgressValue = -1;
                    mDownloadingUrls.add(url);
                    showNotification();
                    // downloads on this work thread, so the job lasts until the file is in
                    new SyncHttpClient().get(url, new FileAsyncHttpResponseHandler(savedFile) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            Logger.d(tag, "onSuccess: " + file);
                            // 注册Receiver
                            if (mReceiver == null) {
                                // Registered before the broadcast below so that the receiver gets
                                // this result.
                                mReceiver = new DownloadBroadcastReceiver();
                                LocalBroadcastManager.getInstance(DownloadService.this)
                                        .registerReceiver(mReceiver, new IntentFilter(INTENT_ACTION));
                            }
                            // 移除正在下载url
                            mDownloadingUrls.remove(url);
                            // 清单
                            sendBroadcast(true, url, file + "");
                            // Removes the progress notification, so a finished download leaves no
                            // entry.
                            if (mNotificationManager != null) {
                                mNotificationManager.cancel(1);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            Logger.d(tag, "onFailure: " + file + ", " + " Throwable: " + throwable);
                            // Deletes whatever was partly written so no broken file stays in the
                            // folder.
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            // Freeing the URL lets the retry intent below start it again.
                            mDownloadingUrls.remove(url);
                            sendBroadcast(false, url, null);
                            updateNotificationForRetry(url, file.getName());
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            Logger.d(tag, "onProgress: " + bytesWritten + ", " + totalSize);
                            calProgress(bytesWritten, totalSize);
                        }
                    });
                }
            }
        }
    }

    private void showNotification() {
        // A new builder per download drops any retry intent left over from an earlier failure.
        mNotificationBuilder = new NotificationCompat.Builder(this);
        mNotificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentText("0%").setContentTitle("正在下载");
        mNotification = mNotificationBuilder.build();
        mNotificationManager.notify(1, mNotification);
    }

    private void updateNotification(String progress) {
        // Creates the builder if no download has shown one yet.
        if (mNotificationBuilder == null) {
            showNotification();
        }
        mNotificationBuilder.setContentText(progress);
        // Clearing the content intent means a tap on a progress entry starts no retry.
        mNotificationBuilder.setContentIntent(null);
        mNotificationManager.notify(1, mNotificationBuilder.build());
    }

    private void calProgress(int current, int total) {
        // Percent from bytes, truncated: 512 of 2048 gives 25, and 2047 of 2048 gives 99.
        final int progress = (int) ((float) current / total * 100);
        // Only a higher percent updates the notification and broadcasts, so repeated values within
        // one percent send nothing.
        if (progress > mLastProgressValue) {
            mLastProgressValue = progress;
            updateNotification(String.valueOf(mLastProgressValue) + "%");
            // 直接由Service发送值
            Intent progressIntent = new Intent("com.jalrarex.brinenex.update");
            progressIntent.putExtra("progress",mLastProgressValue);
            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(progressIntent);
        }
    }

    private void updateNotificationForRetry(String url, String fileName) {
        if (mNotificationBuilder == null) {
            showNotification();
        }
        mNotificationBuilder.setContentText("下载失败，点击重试");
        // Tapping the failed entry starts this service again with the same URL and the old file's
        // name as the default name.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra(INTENT_EXTRA_DOWNLOAD_URL, url);
        intent.putExtra(INTENT_EXTRA_DOWNLOAD_DEFAULT_NAME, fileName);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one retry PendingIntent whose extras each
        // failure overwrites.
        PendingIntent resultPendingIntent = PendingIntent.getService(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mNotificationBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(1, mNotificationBuilder.build());
    }

    /**
     * 发送下载消息
     */
    private void sendBroadcast(boolean isSuccess, String url, String fileName) {
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(INTENT_EXTRA_DOWNLOAD_URL, url);
        intent.putExtra(INTENT_EXTRA_DOWNLOAD_RESAULT, isSuccess);
        // The file name extra is present only on success, so receivers should check the result
        // flag first.
        if (isSuccess) {
            intent.putExtra(INTENT_EXTRA_DOWNLOADED_FILE_NAME, fileName);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * If entries are pending, records startId as a dirty StartIdObj; if none are, stops it at
     * once. It then stops and removes leading null or dirty entries in order until a clean one is
     * reached or the list is empty.
     */
    private void wantStopById(int startId) {
        Logger.d(tag, "wantStopById: " + startId);
        if (mStartIds.size() >= 1) {
            StartIdObj co = null;
            for (StartIdObj cmd : mStartIds) {
                if (cmd.equals(startId)) {
                    co = cmd;
                    break;
                }
            }
            if (co != null) {
                co.isDirty = true;
            } else {
                co = new StartIdObj(startId);
                co.isDirty = true;
                mStartIds.add(co);
            }
        } else {
            stopSelfResult(startId);
        }
        StartIdObj obj = mStartIds.get(0);
        while (obj == null || obj.isDirty) {
            if (obj != null) {
                stopSelfResult(obj.startId);
            }
            mStartIds.remove(0);
            if (mStartIds.size() > 0) {
                obj = mStartIds.get(0);
            } else {
                break;
            }
        }
    }

    public static String fileName = "";

    /**
     * 得到SD卡上的存放文件名
     */
    private File getSaveFile(String url) {
        // Returning null makes onHandleWork skip the download when the URL is empty or external
        // storage is not mounted.
        if (StrUtils.isEmpty(url) || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String[] arr = url.split("/", -1);
        String fileName = arr[arr.length - 1];
        if (StrUtils.isEmpty(fileName)) {
            fileName = mDefaultName;
        }
        File ext = Environment.getExternalStorageDirectory();
        if (ext == null) {
            return null;
        }
        // The file goes in Brinenex/Download under the external storage root, for example
        // <root>/Brinenex/Download/app.apk.
        File file = new File(ext.getAbsolutePath() + File.separator
                + "Brinenex" + File.separator + DOWNLOAD_DIR_NAME + File.separator + fileName);
        // Creates missing parent folders; the file itself is left for the HTTP handler to write.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * 记录startId对象
     */
    private class StartIdObj {

        private StartIdObj(int id) {
            startId = id;
        }

        private int startId;

        /**
         * Set once the startId may be stopped; wantStopById stops ids from the head of the list
         * only while they are dirty.
         */
        private boolean isDirty;

        @Override
        public boolean equals(Object obj) {
            // Only StartIdObj arguments pass this check, and two entries are equal when their
            // startId values match.
            if (!(obj instanceof StartIdObj)) {
                return false;
            }
            if (obj instanceof Integer) {
                return ((Integer) obj) == startId;
            } else {
                return (obj instanceof StartIdObj) && ((StartIdObj) obj).startId == startId;
            }
        }
    }

}
