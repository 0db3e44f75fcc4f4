/*
 * Background service that runs a sync task every 60 seconds on a Timer and reports sync status in
 * broadcasts. The timer is created only on the first start command, and both stop paths cancel the
 * task and the timer.
 */
package com.jalrarex.brinenex.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class SyncService extends Service {

    private final IBinder binder = new SyncBinder();

    public class SyncBinder extends Binder {
    }

    /**
     * Static and public, so other code can read it without binding; stopService sets it back to
     * false.
     */
    public static boolean isRunning = false;
    private TimerTask syncTask = new SyncTimerTask(SyncService.this);
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (syncTask != null)
            syncTask.cancel();
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * Status and refresh flag are sent on "com.jalrarex.brinenex.sync.action".
     */
    final void sendSyncStatus(int status, boolean refresh_view) {
        Intent intent = new Intent("com.jalrarex.brinenex.sync.action");
        intent.putExtra("sync_status", status);
        intent.putExtra("sync_refresh", refresh_view);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean stopService(Intent name) {
        if (syncTask != null)
            syncTask.cancel();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        // Receivers of the sync action get status 4 with no refresh request when the service is
        // stopped this way.
        sendSyncStatus(4, false);
        isRunning = false;
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeat start commands leave the running timer alone; the first run starts at once and
        // repeats every 60 000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(syncTask, 0, 60 * 1000);
        }
        return START_STICKY;
    }
}
