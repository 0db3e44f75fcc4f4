/*
 * Uploads images in the background through one worker thread that owns a Looper and Handler, so
 * all bookkeeping happens on that thread: the running-task map, database status changes and the
 * per-type handler callbacks. The uploads themselves run on a thread pool. Most public methods
 * only post messages. The handler callback then copies the file into the upload cache directory,
 * marks the row PROCESSING and hands a Task to the executor. Each Task posts its result back as a
 * message: success deletes the row and the cached file, while failure increments attempts and
 * resets the row to INIT. A self-rescheduling 30-second message resubmits stored rows, and after
 * destroy() the thread quits once the table is empty.
 */
package com.jalrarex.brinenex.task;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jalrarex.brinenex.common.library.UpYun;
import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.common.logic.factory.SyncTaskTypeFactory;
import com.jalrarex.brinenex.model.SyncTask;
import com.jalrarex.brinenex.model.service.SyncTaskService;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.ThreadUtil;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageUploader {
    /**
     * Guards creation of the singleton in getInstance and its clearing in quitHandlerThread, so a
     * quitting instance is never handed out.
     */
    private static final Object mLock = new Object();
    /**
     * volatile so the unlocked first check in getInstance sees a fully constructed instance
     * written by another thread.
     */
    private static volatile ImageUploader mInstance;
    private final String mCacheDirectory;
    private final String mUserImageDirectory;
    private final Executor mThreadPoolExecutor;
    private final SyncTaskService mSyncTaskDbService;
    /**
     * Message codes for mThreadHandler; the callback below switches on msg.what, and each entry
     * point posts exactly one of these.
     */
    private final int mMsgHandleAllRemainedTask = 100;
    private final int mMsgHandleInitStateTaskInDb = 101;
    private final int mMsgHandleTask = 102;
    private final int mMsgTaskResult = 103;
    private final int mMsgDeleteTask = 104;
    private final int mMsgIgnoreWifiLimitationByOwnerUuid = 105;
    private final int mMaxConcurrenceCount = Runtime.getRuntime().availableProcessors();
    /**
     * Keyed by SyncTask.uuidName. It is a plain HashMap, so it must only be touched on the worker
     * thread, which is where every put and remove here happens.
     */
    private final Map<String, Task> mRunningTaskMap = new HashMap<>();
    private Handler mThreadHandler;
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Startup pass: every stored row, whatever its status, is reset to INIT and
                // resubmitted, so rows left PROCESSING when a previous instance stopped get
                // another try.
                case mMsgHandleAllRemainedTask:
                    List<SyncTask> all = mSyncTaskDbService.getAll();
                    if (!Utils.emptyCollection(all)) {
                        for (SyncTask syncTask : all) {
                            if (syncTask == null) {
                                continue;
                            }

                            if (syncTask.status != SyncTask.Status.INIT.value()) {
                                syncTask.status = SyncTask.Status.INIT.value();
                                mSyncTaskDbService.update(syncTask);
                            }

                            // Built with no origin file and userImage false, so handleTask takes
                            // the cache-directory branch and relies on the cached copy already
                            // being there.
                            handleTask(new Task(null, false, false, syncTask));
                        }
                    }
                    break;
                case mMsgHandleInitStateTaskInDb:
                    // Rescheduled before doing any work, so the 30-second poll keeps running
                    // whichever branch follows; quitHandlerThread clears it with
                    // removeCallbacksAndMessages.
                    mThreadHandler.sendEmptyMessageDelayed(mMsgHandleInitStateTaskInDb, 1000 * 30);
                    List<SyncTask> needToHandleTaskList = mSyncTaskDbService.getInitStateTaskOrderByAttempts();
                    if (needToHandleTaskList != null && needToHandleTaskList.size() > 0) {
                        for (SyncTask syncTask : needToHandleTaskList) {
                            Task task = new ImageUploader.Task(null, false, false, syncTask);
                            handleTask(task);
                        }
                    } else {
                        // Quitting needs both destroy() to have been called and an empty table;
                        // otherwise the thread keeps polling.
                        if (mCanQuit && mSyncTaskDbService.getCount() == 0) {
                            FileUtil.clearDirectory(ImageUtil.getImageUploadDirectory());
                            quitHandlerThread();
                        }
                    }
                    break;
                case mMsgHandleTask:
                    if (msg.obj instanceof Task) {
                        handleTask((Task) msg.obj);
                    }
                    break;
                case mMsgTaskResult:
                    // arg1 encodes the outcome: Task.run posts 1 on success and -1 on failure, and
                    // the rejection handler also posts -1.
                    Task task = (Task) msg.obj;
                    onTaskResult(task, msg.arg1 > 0);
                    break;
                case mMsgDeleteTask:
                    cancelTask((String) msg.obj);
                    break;
                case mMsgIgnoreWifiLimitationByOwnerUuid:
                    if (msg.obj != null) {
                        ignoreWifiLimitationForTask(msg.obj.toString());
                    }
                default:
                    break;
            }
            return true;
        }
    };
    private boolean mCanQuit = false;

    // Private Constructor
    private ImageUploader() {
        mSyncTaskDbService = new SyncTaskService();
        mCacheDirectory = ImageUtil.getImageUploadDirectory();
        mUserImageDirectory = ImageUtil.ForUser.getUserImageDirectory();

        // Two parties: the constructor thread and the worker. The constructor blocks until the
        // worker has created mThreadHandler, so the messages posted at the end of the constructor
        // never see a null handler.
        final CyclicBarrier barrier = new CyclicBarrier(2);
        new Thread("ImageUploader") {
            @Override
            public void run() {
                Logger.e("ImageUploader", "work thread start");
                // Must run before the Handler is created on this thread, because the Handler binds
                // to Looper.myLooper().
                Looper.prepare();
                mThreadHandler = new Handler(Looper.myLooper(), mHandlerCallback);
                try {
                    barrier.await();
                } catch (InterruptedException | BrokenBarrierException e) {
                }
                // Blocks here processing messages until quitHandlerThread stops the looper.
                Looper.loop();
                Logger.e("ImageUploader", "work thread quit");
            }
        }.start();
        try {
            barrier.await();
        } catch (InterruptedException | BrokenBarrierException e) {
        }
        Logger.e("ImageUploader", "work thread prepared");

        // A Task the pool refuses is reported as a failed result, so its row goes back to INIT
        // with one more attempt instead of staying PROCESSING.
        RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if (r instanceof Task) {
                    mThreadHandler.obtainMessage(mMsgTaskResult, -1, 0, r).sendToTarget();
                }
            }
        };

        mThreadPoolExecutor = ThreadUtil.generateThreadPoolExecutor(ImageUploader.class.getSimpleName(), rejectedExecutionHandler);

        // initialize work flow
        mThreadHandler.obtainMessage(mMsgHandleAllRemainedTask).sendToTarget();

        // The first INIT-state poll fires 30 seconds after construction, and each poll then
        // schedules the next.
        mThreadHandler.sendEmptyMessageDelayed(mMsgHandleInitStateTaskInDb, 1000 * 30);
    }

    /**
     * Only forces construction, which starts the worker thread and the startup pass.
     */
    public static void init() {
        getInstance();
    }

    /**
     * Double-checked locking. After quitHandlerThread sets mInstance to null, the next call builds
     * a fresh instance with a new worker thread.
     */
    public static ImageUploader getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new ImageUploader();
                }
            }
        }
        return mInstance;
    }

    /**
     * mInstance is cleared under mLock first, so a concurrent getInstance builds a new uploader
     * rather than posting to this dying one. All pending messages are then dropped. quitSafely on
     * API 18 and later lets messages already due finish; quit discards everything.
     */
    private void quitHandlerThread() {
        synchronized (mLock) {
            mInstance = null;
        }
        mThreadHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= 18) {
            mThreadHandler.getLooper().quitSafely();
        } else {
            mThreadHandler.getLooper().quit();
        }
    }

    /**
     * Runs on the worker thread. It makes sure the cache directory holds the file to upload, then
     * persists the row and queues the Task. Canceled or null tasks are ignored.
     */
    private void handleTask(Task task) {
        if (task == null) {
            return;
        }

        if (task.isCanceled()) {
            return;
        }

        // User images must end up both in the user image directory and in the upload cache.
        // Whichever copy exists is copied to the other. Only when neither exists is the origin
        // file used to create both.
        if (task.userImage) {
            String uuidFilename = mUserImageDirectory + task.syncTask.uuidName;
            String uuidFileNameInUploadDirectory = mCacheDirectory + task.syncTask.uuidName;
            String originFilePath = String.valueOf(task.originFilename);
            if (new File(uuidFilename).exists()) {
                if (!new File(uuidFileNameInUploadDirectory).exists()) {
                    FileUtil.copyFile(uuidFilename, uuidFileNameInUploadDirectory);
                }
            } else {
                if (new File(uuidFileNameInUploadDirectory).exists()) {
                    ImageUtil.ForUser.copyAsUserImage(uuidFileNameInUploadDirectory, task.syncTask.uuidName, false);
                } else {
                    if (!new File(originFilePath).exists()) {
                        // No user image, upload copy or origin file: the task fails
                        if (task.syncTask.mSyncTaskHandler == null) {
                            // The handler is created lazily from the numeric type when the
                            // SyncTask was built without one.
                            task.syncTask.mSyncTaskHandler = SyncTaskTypeFactory.create(task.syncTask.type);
                        }
                        task.syncTask.mSyncTaskHandler.onTaskFail(task.syncTask.ownerUuid, task.syncTask.uuidName);
                        mRunningTaskMap.remove(task.syncTask.uuidName);
                        return;
                    }

                    // Not user image, copy as user image and upload file
                    ImageUtil.ForUser.copyAsUserImage(originFilePath, task.syncTask.uuidName, false);
                    FileUtil.copyFile(uuidFilename, uuidFileNameInUploadDirectory);
                }
            }
        } else {
            // Non-user images only need the cached copy. If it is missing and copyAsUploadedImage
            // returns false, the task is dropped with no row written and no callback.
            String uuidFilename = mCacheDirectory + task.syncTask.uuidName;
            if (!new File(uuidFilename).exists()) {
                if (!ImageUtil.copyAsUploadedImage(task.originFilename, task.syncTask.uuidName)) {
                    mRunningTaskMap.remove(task.syncTask.uuidName);
                    return;
                }
            }
        }

        // Persisted before queuing, so the row records an upload in flight; onTaskResult later
        // deletes it or resets it to INIT.
        task.syncTask.status = SyncTask.Status.PROCESSING.value();
        mSyncTaskDbService.createOrUpdate(task.syncTask);

        // remove original file
        if (task.deleteOriginFileAfterUpload) {
            new File(String.valueOf(task.originFilename)).delete();
        }
        task.originFilename = null;
        // Registered before execute so cancelTask and ignoreWifiLimitationForTask can reach it
        // while it is queued or uploading.
        mRunningTaskMap.put(task.syncTask.uuidName, task);
        mThreadPoolExecutor.execute(task);
    }

    /**
     * Handles a result message on the worker thread. Canceled tasks are skipped because cancel()
     * has already removed the row and files and reported onCanceled.
     */
    private void onTaskResult(Task task, boolean succeed) {
        if (task == null) {
            return;
        }

        if (task.isCanceled()) {
            return;
        }

        if (task.syncTask.mSyncTaskHandler == null) {
            task.syncTask.mSyncTaskHandler = SyncTaskTypeFactory.create(task.syncTask.type);
        }

        // On success the row and the cached image are deleted before the owner's handler is told.
        if (succeed) {
            mSyncTaskDbService.deleteByUuidName(task.syncTask.uuidName);
            ImageUtil.deleteUploadedImage(String.valueOf(task.syncTask.uuidName));
            // remove original file
            if (task.deleteOriginFileAfterUpload) {
                new File(String.valueOf(task.originFilename)).delete();
            }

            task.syncTask.mSyncTaskHandler.onTaskSuccess(task.syncTask.ownerUuid, task.syncTask.uuidName);
        } else {
            // Set attempts
            task.syncTask.attempts++;
            // The row is written back as INIT with the incremented attempt count, so a later poll
            // or the next startup pass retries it.
            task.syncTask.status = SyncTask.Status.INIT.value();
            mSyncTaskDbService.createOrUpdate(task.syncTask);

            task.syncTask.mSyncTaskHandler.onTaskFail(task.syncTask.ownerUuid, task.syncTask.uuidName);
        }
        mRunningTaskMap.remove(task.syncTask.uuidName);
    }

    /**
     * A running task cancels itself. Otherwise any stored row is deleted, its handler is notified
     * if the row existed, and both image copies are removed.
     */
    private void cancelTask(String uuidName) {
        Task task = mRunningTaskMap.remove(uuidName);
        if (task != null) {
            task.cancel();
        } else {
            SyncTask syncTask = mSyncTaskDbService.getByFilename(uuidName);
            mSyncTaskDbService.deleteByUuidName(uuidName);
            if (syncTask != null) {
                syncTask.mSyncTaskHandler = SyncTaskTypeFactory.create(syncTask.type);
                syncTask.mSyncTaskHandler.onCanceled(syncTask.ownerUuid, uuidName);
            }

            ImageUtil.ForUser.deleteUserImage(uuidName);
            ImageUtil.deleteUploadedImage(uuidName);
        }
    }

    /**
     * Clears onlyWifi for this owner on in-memory tasks and on stored rows. A running Task reads
     * onlyWifi only once, at the start of run, so an upload already past that check is not
     * affected.
     */
    private void ignoreWifiLimitationForTask(String ownerUuid) {
        if (ownerUuid == null) {
            return;
        }

        Set<Map.Entry<String, Task>> entrySet = mRunningTaskMap.entrySet();
        for (Map.Entry<String, Task> entry : entrySet) {
            if (entry == null) {
                continue;
            }

            Task task = entry.getValue();
            if (task != null && task.syncTask != null && ownerUuid.equals(task.syncTask.ownerUuid)) {
                task.syncTask.onlyWifi = false;
            }
        }

        List<SyncTask> taskList = mSyncTaskDbService.getInitStateTaskOrderByAttempts();
        if (taskList == null) {
            return;
        }

        for (SyncTask syncTask : taskList) {
            if (syncTask == null) {
                continue;
            }

            if (!ownerUuid.equals(syncTask.ownerUuid)) {
                continue;
            }

            syncTask.onlyWifi = false;
            mSyncTaskDbService.update(syncTask);
        }

        // Replaces the pending poll with an immediate one; because each poll reschedules itself,
        // sending without removing would start a second 30-second cycle.
        mThreadHandler.removeMessages(mMsgHandleInitStateTaskInDb);
        mThreadHandler.sendEmptyMessage(mMsgHandleInitStateTaskInDb);
    }

    /**
     * Posts to the worker thread, so handleTask never runs on the caller's thread.
     */
    private void sendTask(Task task) {
        mThreadHandler.obtainMessage(mMsgHandleTask, task).sendToTarget();
    }

    /**
     * Upload user image to server
     * Image is saved in UserImage Directory
     *
     * @param type          task type
     * @param ownerUuid     SyncTask ownerUuid
     * @param uuidImageName saved image uuid file name
     */
    public void uploadSavedUserImage(int type, String ownerUuid, String uuidImageName) {
        SyncTask syncTask = new SyncTask();
        syncTask.type = type;
        syncTask.ownerUuid = ownerUuid;
        syncTask.uuidName = uuidImageName;
        // New uploads default to Wi-Fi only until ignoreWifiLimitationByTaskOwnerUuid clears the
        // flag.
        syncTask.onlyWifi = true;

        // userImage is true and there is no origin file, so the image must already exist in the
        // user image directory or the upload cache, or handleTask reports onTaskFail.
        Task task = new Task(null, false, true, syncTask);
        sendTask(task);
    }

    /**
     * Upload user image to server
     * Image is saved in UserImage Directory
     *
     * @param syncTaskHandler {@link com.jalrarex.brinenex.common.logic.ISyncTaskHandler} SyncTask handler interface
     * @param ownerUuid       SyncTask ownerUuid
     * @param uuidImageName   saved image uuid file name
     */
    public void uploadSavedUserImage(ISyncTaskHandler syncTaskHandler, String ownerUuid, String uuidImageName) {
        SyncTask syncTask = new SyncTask();
        // With a null handler the type stays -1, and the handler is later created from -1 by
        // SyncTaskTypeFactory.
        syncTask.type = -1;
        if (syncTaskHandler != null) {
            syncTask.type = syncTaskHandler.type();
            syncTask.mSyncTaskHandler = syncTaskHandler;
        }
        syncTask.ownerUuid = ownerUuid;
        syncTask.uuidName = uuidImageName;
        syncTask.onlyWifi = true;

        Task task = new Task(null, false, true, syncTask);
        sendTask(task);
    }

    /**
     * Delete user image related task
     *
     * @param uuidNames {@link java.util.List} image uuid file name list
     */
    public void deleteUserImage(List<String> uuidNames) {
        // Null or empty lists are ignored, and each non-null name is posted as its own delete
        // message.
        if (Utils.emptyCollection(uuidNames)) {
            return;
        }

        for (String uuidName : uuidNames) {
            if (uuidName == null) {
                continue;
            }

            deleteUserImage(uuidName);
        }
    }

    /**
     * Delete user image related task
     *
     * @param uuidName image uuid file name
     */
    public void deleteUserImage(String uuidName) {
        if (uuidName == null) {
            return;
        }

        // The cancellation itself happens later on the worker thread in cancelTask.
        mThreadHandler.obtainMessage(mMsgDeleteTask, uuidName).sendToTarget();
    }

    /**
     * Ignore wifi limitation for the imageUploader internal task with taskOwnerUuid
     *
     * @param taskOwnerUuid SyncTask ownerUuid
     */
    public void ignoreWifiLimitationByTaskOwnerUuid(String taskOwnerUuid) {
        // Null or empty owner ids are dropped before posting.
        if (TextUtils.isEmpty(taskOwnerUuid)) {
            return;
        }

        mThreadHandler.obtainMessage(mMsgIgnoreWifiLimitationByOwnerUuid, taskOwnerUuid).sendToTarget();
    }

    public void destroy() {
        // Only sets a flag; the thread actually quits on a later poll that finds no INIT rows and
        // a row count of zero.
        this.mCanQuit = true;
    }

    /**
     * One upload. run() executes on the pool thread, while cancel() and result handling run on the
     * worker thread.
     */
    private class Task implements Runnable {
        private final boolean deleteOriginFileAfterUpload;
        private final SyncTask syncTask;
        private boolean userImage = false;
        private String originFilename;
        private UpYun upYun;
        private boolean canceled = false;

        private Task(String originFilename, boolean deleteOriginFileAfterUpload, boolean userImage, SyncTask syncTask) {
            this.originFilename = originFilename;
            this.deleteOriginFileAfterUpload = deleteOriginFileAfterUpload;
            this.userImage = userImage;
            this.syncTask = syncTask;
        }

        /**
         * The flag is checked by run before and after the upload, so a canceled task posts no
         * result. The client is aborted, the stored row and both image copies are deleted, and
         * onCanceled is reported here.
         */
        private void cancel() {
            canceled = true;
            if (upYun != null) {
                upYun.cancel();
                upYun = null;
            }
            if (deleteOriginFileAfterUpload) {
                new File(String.valueOf(originFilename)).delete();
            }

            String canceledFilename = String.valueOf(this.syncTask.uuidName);
            if (this.syncTask.mSyncTaskHandler == null) {
                this.syncTask.mSyncTaskHandler = SyncTaskTypeFactory.create(this.syncTask.type);
            }
            this.syncTask.mSyncTaskHandler.onCanceled(this.syncTask.ownerUuid, this.syncTask.uuidName);

            mSyncTaskDbService.deleteByUuidName(canceledFilename);
            ImageUtil.ForUser.deleteUserImage(canceledFilename);
            ImageUtil.deleteUploadedImage(canceledFilename);
        }

        private boolean isCanceled() {
            return canceled;
        }

        @Override
        public void run() {
            if (isCanceled()) {
                return;
            }
            boolean succeed;
            // Always uploads the cached copy that handleTask placed in the upload directory, never
            // the origin file.
            File file = new File(mCacheDirectory + syncTask.uuidName);
            // An upload is only attempted when onlyWifi is false or NetWork.getNetType() returns
            // NETTYPE_WIFI. Otherwise the run counts as a failed attempt.
            if (!syncTask.onlyWifi || NetWork.getNetType() == NetWork.NETTYPE_WIFI) {
                UpYun client = new UpYun("usrimg", "ios", "UPYUN_PASSWORD_PLACEHOLDER");
                // Kept in a field so cancel() can abort this client mid-upload.
                upYun = client;
                try {
                    Map<String, String> uploadParams = new HashMap<>();
                    uploadParams.put(UpYun.PARAMS.KEY_X_GMKERL_EXIF_SWITCH.getValue(), "true");
                    uploadParams.put(UpYun.PARAMS.KEY_X_GMKERL_ROTATE.getValue(), UpYun.PARAMS.VALUE_ROTATE_AUTO.getValue());
                    // Remote path is the uuid name under the root, e.g. "a.jpg" is written to
                    // "/a.jpg"; an IOException counts as failure.
                    succeed = client.writeFile("/" + syncTask.uuidName, file, true, uploadParams);
                } catch (IOException e) {
                    succeed = false;
                }
            } else {
                succeed = false;
            }

            // Checked again because cancel() may run during the upload; cancel has already done
            // the cleanup, so no result is posted.
            if (isCanceled()) {
                return;
            }
            if (succeed) {
                mThreadHandler.obtainMessage(mMsgTaskResult, 1, 0, this).sendToTarget();
                // The cached file is deleted after the success message is posted; onTaskResult
                // also deletes it via deleteUploadedImage.
                file.delete();
            } else {
                mThreadHandler.obtainMessage(mMsgTaskResult, -1, 0, this).sendToTarget();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || syncTask == null) {
                return false;
            }

            if (o instanceof String) {
                return o.equals(syncTask.uuidName);
            }

            if (o instanceof Task) {
                Task target = (Task) o;
                return !(syncTask == null || syncTask.uuidName == null || target.syncTask == null || target.syncTask.uuidName == null)
                        && syncTask.uuidName.equals(target.syncTask.uuidName);
            }

            return false;
        }

        @Override
        public String toString() {
            // Shows the origin file and the uuid name only.
            return "Task{" +
                    "originFilename='" + originFilename + '\'' +
                    ", syncTask=" + syncTask.uuidName +
                    '}';
        }
    }
}
