/*
 * Background job that runs log syncs and broadcasts their status. Each onHandleWork starts one
 * sync and, on Wi-Fi, a main-thread handler loop that syncs again every SYNC_DURATION while Wi-Fi
 * stays available. doSync prevents overlap with the static isSyncinng flag, which SyncManager also
 * sets. It publishes SYNCING, then SUCCESS or FAILURE, in SYNC_ACTION broadcasts that carry a
 * refresh flag. After each round, or when there is no user or network, checkStopService stops the
 * service and drops pending rounds if the app is in the background.
 */
package com.jalrarex.brinenex.moudles.sync;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.SyncConnectionManager;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;

public class SyncService extends JobIntentService {

    public static final String SYNC_ACTION = "com.jalrarex.brinenex.moudles.sync.action";
    public static final String SYNC_STATUS = "sync_status";
    public static final String SYNC_REFRESH = "sync_refresh";

    /**
     * 60 * 1000 = 60000 ms, so Wi-Fi rounds run one minute apart.
     */
    public static final int SYNC_DURATION = 60 * 1000;

    /**
     * Values carried in the SYNC_STATUS extra of the broadcast.
     */
    public static final int SYNC_STATUS_NORMAL = 1;
    public static final int SYNC_STATUS_SYNCING = 2;
    public static final int SYNC_STATUS_FAILURE = 3;
    public static final int SYNC_STATUS_SUCCESS = 4;

    private static final String TAG = "SyncService";

    private final int MSG_SYNC = 101;

    private Handler mHandler = null;

    /**
     * Volatile so that a clear on one thread is seen by the next check on another; both this class
     * and SyncManager set and clear it.
     */
    public static volatile boolean isSyncinng = false;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        Log.i(TAG, "=========SyncService onHandleWork");
        Logger.w(TAG, " 启动同步中....");
        // The handler must exist before doSync, because checkStopService calls
        // mHandler.removeCallbacksAndMessages.
        initHandler();
        doSync();
        if (NetWork.isWifiAvailable()) {
            Logger.w(TAG, " 当起网络模式：WIFI ， 开启自动同步中....");
            // Removing any pending message first keeps at most one MSG_SYNC queued, so repeated
            // work requests do not start parallel loops.
            if (mHandler.hasMessages(MSG_SYNC)) {
                mHandler.removeMessages(MSG_SYNC);
            }
            mHandler.sendEmptyMessage(MSG_SYNC);
        }
    }


    private void initHandler() {
        // Reused across onHandleWork calls on the same instance.
        if (mHandler != null) return;
        // onHandleWork runs on a worker thread without a Looper
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SYNC) {
                    // Losing Wi-Fi ends the loop by not rescheduling, and only a new onHandleWork
                    // starts it again.
                    if (NetWork.isWifiAvailable()) {
                        Logger.w(TAG, "正在同步..." + Thread.currentThread().getName());
                        doSync();
                        if (hasMessages(MSG_SYNC)) {
                            removeMessages(MSG_SYNC);
                        }
                        // The next round is queued a minute later even if doSync returned early
                        // because a sync was still running.
                        sendEmptyMessageDelayed(MSG_SYNC, SYNC_DURATION);
                    } else {
                        Logger.w(TAG, "同步功能暂停..... ，非wifi或者app非活动状态！");
                    }
                }
            }
        };
    }

    private void doSync() {
        // checkStopService also runs on this early exit, so a background app stops here.
        if (BrinenexApplication.getUser_2() == null || !NetWork.isAvailable()) {
            checkStopService();
            return;
        }
        // Locking on the class makes the check and the set one step for callers that take the same
        // lock, such as the worker thread and the main handler.
        synchronized (SyncService.class) {
            if (isSyncinng) return;
            isSyncinng = true;
        }
        // SYNCING is broadcast before the request is started.
        publishResult(SYNC_STATUS_SYNCING, false);
        SyncConnectionManager.syncLog(getApplicationContext(), new SyncCallback() {
            @Override
            public void syncStart() {
                Log.i(TAG, "======syncStart");
            }

            @Override
            public void syncSaveDataSuccessed(boolean isRefresh) {
                Log.i(TAG, "======syncSaveDataSuccessed");
                publishResult(SYNC_STATUS_SUCCESS, isRefresh);
                // The flag is cleared only after SUCCESS has been broadcast.
                isSyncinng = false;
                checkStopService();
            }

            @Override
            public void syncGetDataSuccessed() {
                Log.i(TAG, "======syncGetDataSuccessed");
            }

            @Override
            public void syncFail() {
                Log.i(TAG, "======syncFail");
                publishResult(SYNC_STATUS_FAILURE, false);
                isSyncinng = false;
                checkStopService();
            }

            @Override
            public void syncCancel() {
                Log.i(TAG, "======syncCancel");
                // Cancellation clears the flag but broadcasts no status.
                isSyncinng = false;
                checkStopService();
            }
        });
    }

    /**
     * Stops the service and its queued sync rounds only while the app is in the background (a
     * resume of the home screen enqueues work again); returns whether it stopped.
     */
    private boolean checkStopService(){
        if (!BrinenexApplication.isAppInForeGround()) {
            // A null token removes every pending MSG_SYNC and posted callback at once.
            mHandler.removeCallbacksAndMessages(null);
            stopSelf();
            return true;
        }
        return false;
    }

    private void publishResult(int status, boolean refresh) {
        Intent intent = new Intent(SYNC_ACTION);
        intent.putExtra(SYNC_STATUS, status);
        intent.putExtra(SYNC_REFRESH,refresh);
        // An implicit broadcast identified only by the SYNC_ACTION string.
        sendBroadcast(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        mHandler.removeCallbacksAndMessages(null);
        publishResult(SYNC_STATUS_SUCCESS, false);
        isSyncinng = false;
        return super.stopService(name);
    }
}
