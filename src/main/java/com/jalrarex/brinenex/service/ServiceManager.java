/*
 * Static helpers that start background work by enqueuing intents to JobIntentService subclasses,
 * each class under its own fixed job id from 257 to 260.
 */
package com.jalrarex.brinenex.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalrarex.brinenex.moudles.custom.model.StatisticsBean;
import com.jalrarex.brinenex.moudles.custom.service.StatisticsService;
import com.jalrarex.brinenex.moudles.sync.SyncManager;
import com.jalrarex.brinenex.moudles.sync.SyncService;

public class ServiceManager {

    /**
     * 记录本地用户行为数据发送到服务器
     */
    public static void startStatisticsService(Context context, StatisticsBean eventInfo) {
        Log.i("out","=========StatisticsService");
        Intent intent = new Intent();
        // The statistics event travels as the "eventInfo" extra.
        intent.putExtra("eventInfo",eventInfo);
        StatisticsService.enqueueWork(context, StatisticsService.class, 257, intent);
    }

    /**
     * 开启数据同步服务
     */
    public static void startSyncService(Context context) {
        Log.i("SyncService","=========SyncService");
        // doSync is called directly before the service is enqueued.
        SyncManager.getInstance().doSync();
        // The service repeats the sync every SYNC_DURATION while on Wi-Fi.
        SyncService.enqueueWork(context, SyncService.class, 258, new Intent());

    }

    /**
     * 开启下载新版本的下载任务
     */
    public static void startDownloadService(Context context, String downUrl) {
        Intent service = new Intent();
        service.putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_URL, downUrl);
        // This name is used only when the URL has no file name after its last '/'.
        service.putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_DEFAULT_NAME, "Brinenex_default.apk");
        DownloadService.enqueueWork(context, DownloadService.class, 259, service);
    }

    /**
     * 开启获取通知信息的任务
     */
    public static void startNotificationService(Context context) {
        // Each call enqueues one immediate load; the five-minute loop starts when the service is
        // created.
        NotificationGetService.enqueueWork(context, NotificationGetService.class, 260, new Intent());
    }

}
