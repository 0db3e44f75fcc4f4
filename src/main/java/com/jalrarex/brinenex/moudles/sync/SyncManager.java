/*
 * Process-wide singleton that starts one log sync from any caller. doSync returns without doing
 * anything when no user is signed in, the network is unavailable, or the shared
 * SyncService.isSyncinng flag shows a sync in progress. Otherwise it sets the flag and hands
 * SyncConnectionManager.syncLog a callback that clears the flag on save, failure or cancel. Unlike
 * SyncService, it broadcasts no status.
 */
package com.jalrarex.brinenex.moudles.sync;

import android.util.Log;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.SyncConnectionManager;
import com.jalrarex.brinenex.util.NetWork;

public class SyncManager {

    private final String TAG = SyncManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SyncManager INSTANCE = new SyncManager();

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public void doSync() {
        // Logs the calling thread, since doSync can be reached from any thread.
        Log.i(TAG, "threadName====" + Thread.currentThread().getName());
        if (BrinenexApplication.getUser_2() == null) return;
        if (!NetWork.isAvailable()) return;
        // SyncService.isSyncinng is the flag every sync path shares; it is set before the request
        // starts, so a second doSync call while one is running returns silently.
        if (SyncService.isSyncinng) return;
        SyncService.isSyncinng = true;
        SyncConnectionManager.syncLog(BrinenexApplication.getContext(), new SyncCallback() {
            @Override
            public void syncStart() {
                Log.i(TAG, "======syncStart");
            }

            @Override
            public void syncSaveDataSuccessed(boolean isRefresh) {
                Log.i(TAG, "======syncSaveDataSuccessed");
                SyncService.isSyncinng = false;
            }

            @Override
            public void syncGetDataSuccessed() {
                // This only logs, so the flag stays set until a save, failure or cancel callback
                // arrives.
                Log.i(TAG, "======syncGetDataSuccessed");
            }

            @Override
            public void syncFail() {
                Log.i(TAG, "======syncFail");
                SyncService.isSyncinng = false;
            }

            @Override
            public void syncCancel() {
                Log.i(TAG, "======syncCancel");
                SyncService.isSyncinng = false;
            }
        });
    }

}
