/*
 * Downloads the file behind a requested URL into external storage as a started, sticky service.
 * onStartCommand maps the URL to a file and, when the file is missing, starts an HTTP GET through
 * HttpClientHolder with a DownloadCallback. It also records the URL in downloadingUrls, so repeat
 * requests are ignored. Progress and failure share one notification. Results go out as
 * ACTION_DOWNLOAD_OVER local broadcasts carrying the URL, a result flag and, on success, the file
 * path. The service stops itself through stopSelfResult whenever no download is listed.
 */
package com.jalrarex.brinenex.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.connection.HttpClientHolder;
import com.jalrarex.brinenex.util.LogUtil;
import com.jalrarex.brinenex.util.StringUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DownloadService extends Service {

    final static String TAG = DownloadService.class.getSimpleName();
    public static final String EXTRA_DOWNLOAD_URL = TAG + "_intent_extra_download_url";
    public static final String EXTRA_DEFAULT_NAME = TAG + "_intent_extra_download_default_name";
    public static final String ACTION_DOWNLOAD_OVER = TAG + "_download_over";
    public static final String EXTRA_RESULT = TAG + "_intent_extra_download_result";
    public static final String EXTRA_DOWNLOADED_FILENAME = TAG + "_intent_extra_downloaded_filename";
    /**
     * URLs whose request has been started; a URL listed here is not requested again, and an empty
     * list lets onStartCommand stop the service.
     */
    List downloadingUrls;
    NotificationManager notificationManager;
    /**
     * Overwritten by each intent and read by getSavedFile, so it must be set before that call, as
     * onStartCommand does.
     */
    private String defaultFileName;
    private List pendingStartIds;
    /**
     * Starts at -1 so that the first computed percent, 0, is always shown.
     */
    private int lastPercent = -1;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadingUrls = new LinkedList();
        pendingStartIds = new LinkedList();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info(TAG, "onStartCommand: " + intent + ", startId = " + startId);
        pendingStartIds.add(new StartId(startId));
        if (intent != null) {
            String url = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
            defaultFileName = intent.getStringExtra(EXTRA_DEFAULT_NAME);
            LogUtil.info(TAG, "onStartCommand: " + url + ", " + defaultFileName);
            if (!StringUtil.isEmpty(url)) {
                if (!downloadingUrls.contains(url)) {
                    File file = getSavedFile(url);
                    LogUtil.info(TAG, "onStartCommand | getSavedFile: " + file);
                    // No external storage: reports a failed result and stops for this startId,
                    // unless an earlier download is still in flight.
                    if (file == null) {
                        sendResultBroadcast(false, url, null);
                        if (downloadingUrls.isEmpty()) {
                            stopSelfResult(startId);
                        }
                        return START_STICKY;
                    }
                    if (!file.exists()) {
                        // 新的下载任务
                        lastPercent = -1;
                        HttpClientHolder.client.get(url, new DownloadCallback(this, file, url));
                        // Added right after the request is issued; a second intent for this URL
                        // then finds it here and starts nothing.
                        downloadingUrls.add(url);
                        showProgressNotification();
                        return START_STICKY;
                    }
                    // 下载的文件已存在
                    sendResultBroadcast(true, url, String.valueOf(file));
                }
            }
        }
        // Reached for a null intent, an empty URL, a URL already downloading, or a file that
        // already exists. This startId is the newest, so stopping here would end a download still
        // in flight; the service then stays alive.
        if (downloadingUrls.isEmpty()) {
            stopSelfResult(startId);
        }
        return START_STICKY;
    }

    private void showProgressNotification() {
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText("0%")
                .setContentTitle("正在下载");
        notification = notificationBuilder.build();
        // Every download shares notification id 1, so a newer download replaces the older one's
        // notification.
        notificationManager.notify(1, notification);
    }

    private void updateNotificationText(String text) {
        if (notificationBuilder == null) {
            showProgressNotification();
        }
        notificationBuilder.setContentText(text);
        // Clears any retry target left by showFailedNotification, so tapping a progress
        // notification starts nothing.
        notificationBuilder.setContentIntent(null);
        notificationManager.notify(1, notificationBuilder.build());
    }

    private void updateProgress(int progress, int total) {
        // Float division, then truncation: for example, 512 of 2048 bytes gives 25. The
        // notification is reposted only when the percent rises, so at most about 101 times per
        // download.
        int newPercent = (int) (((float) progress / total) * 100);
        if (newPercent > lastPercent) {
            lastPercent = newPercent;
            updateNotificationText(lastPercent + "%");
        }
    }

    private void showFailedNotification(String url, String fileName) {
        if (notificationBuilder == null) {
            showProgressNotification();
        }
        notificationBuilder.setContentText("下载失败，点击重试");
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra(EXTRA_DOWNLOAD_URL, url);
        intent.putExtra(EXTRA_DEFAULT_NAME, fileName);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single retry PendingIntent, whose extras
        // are replaced by the latest failure; tapping it sends a new start command for that URL.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(1, notificationBuilder.build());
    }

    final void sendResultBroadcast(boolean result, String url, String filePath) {
        Intent intent = new Intent(ACTION_DOWNLOAD_OVER);
        intent.putExtra(EXTRA_DOWNLOAD_URL, url);
        intent.putExtra(EXTRA_RESULT, result);
        if (result) {
            // The path extra is present only on success; receivers tell downloads apart by the URL
            // extra.
            intent.putExtra(EXTRA_DOWNLOADED_FILENAME, filePath);
        }
        // Local broadcasts reach only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private File getSavedFile(String fromUrl) {
        if (StringUtil.isEmpty(fromUrl) || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String[] split = fromUrl.split("/", -1);
        String fileName = split[split.length - 1];
        if (StringUtil.isEmpty(fileName)) {
            fileName = defaultFileName;
        }

        File folder = Environment.getExternalStorageDirectory();
        if (folder == null) {
            return null;
        }

        // Files go to <external storage>/Brinenex/Download/<name>.
        File file = new File(folder.getAbsolutePath() + File.separator + "Brinenex" + File.separator + "Download" + File.separator + fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, not bind to it.
        return null;
    }

    /**
     * Wraps a start id; two StartId objects are equal when their wrapped ids match.
     */
    private class StartId {

        private int startId;

        private StartId(int id) {
            startId = id;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof StartId) {
                if (o instanceof Integer) {
                    return (Integer) o == startId;
                } else if (o instanceof StartId) {
                    return ((StartId) o).startId == startId;
                }
            }
            return false;
        }
    }
}
