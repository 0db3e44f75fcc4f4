/*
 * Polls for notifications every five minutes through NotificationLoadTask while a service instance
 * lives, and also loads once for each enqueued work item. onCreate hands the polling loop from any
 * earlier instance to the new one, starts it with an immediate message and creates the task. The
 * handler re-posts itself before each load, and the loop stops when stopService clears the
 * handler's queue.
 */
package com.jalrarex.brinenex.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.task.NotificationLoadTask;
import com.jalrarex.brinenex.util.NetWork;

/**
 * 轮询用的Service
 *
 */
public class NotificationGetService extends JobIntentService {

    private NotificationLoadTask mNotificationLoadTask;

    private final IBinder mBinder = new MyLocalBinder();

    /**
     * 300000 ms is five minutes.
     */
    public static final int LOAD_DURATION = 300000; // 每五分钟运行一次

    private final int MSG_GET = 101;
    /**
     * Re-posting before loading measures the interval from the start of each load rather than its
     * end.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET) {
                sendEmptyMessageDelayed(MSG_GET, LOAD_DURATION);
                doNotificationLoading();
            }
        }
    };

    /** The instance whose loop polls; a new creation takes the loop over from it. */
    private static NotificationGetService sPolling;

    @Override
    public void onCreate() {
        super.onCreate();
        // Clearing the old instance's queue keeps two loops from polling at once.
        if (sPolling != null) {
            sPolling.mHandler.removeCallbacksAndMessages(null);
        }
        sPolling = this;
        // The message is handled only after onCreate returns on the same thread, so
        // mNotificationLoadTask is set by then.
        mHandler.sendEmptyMessage(MSG_GET);
        mNotificationLoadTask = new NotificationLoadTask(BrinenexApplication.getContext(),
                BrinenexApplication.getUser_2());
    }

    private void doNotificationLoading() {
        // With no network or no application context this round is skipped; the next timed message
        // is already queued.
        if (!NetWork.isAvailable() || BrinenexApplication.getContext() == null) {
            return;
        }
        mNotificationLoadTask.excute(0, null);
    }

    /**
     * 绑定时返回当前Service实例
     */
    public class MyLocalBinder extends Binder {
        public NotificationGetService getService() {
            return NotificationGetService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean stopService(Intent name) {
        mHandler.removeCallbacksAndMessages(null);
        return super.stopService(name);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        doNotificationLoading();
    }
}
