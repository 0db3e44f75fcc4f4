/*
 * Downloads URLs into files on one background thread and reports to a listener through the
 * main-thread handler. download queues a task that names the target from the URL, streams the body
 * into a ".tmp" file beside it, then renames that file into place. Progress is posted after every
 * chunk read; one finish or fail call ends each download. Because the executor has one thread,
 * downloads run one after another in the order they were queued.
 */
package com.jalrarex.brinenex.common.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalrarex.brinenex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files into a directory on a background thread.
 */
public class FileDownloaderManager {

    /**
     * Lazily created under the class lock, so every caller shares one executor and one queue.
     */
    private static FileDownloaderManager sInstance;

    /**
     * One thread, so a second download waits until the first one finishes or fails.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are posted here so the listener always runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized FileDownloaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloaderManager();
        }
        return sInstance;
    }

    /**
     * Fetches url into saveDir, named after the url's last path segment (prefixed with tag); a
     * finished file replaces an earlier one of that name. The listener hears progress and the
     * outcome on the main thread.
     */
    public void download(Context context, final String url, final String tag, final String saveDir,
                         final DownloadProgressListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File temp = null;
                try {
                    String name = url.substring(url.lastIndexOf('/') + 1);
                    int query = name.indexOf('?');
                    if (query >= 0) {
                        name = name.substring(0, query);
                    }
                    File target = new File(saveDir, tag + "_" + (name.isEmpty() ? Integer.toHexString(url.hashCode()) : name));
                    // Writing to a separate temp file means a half-written download never replaces
                    // the target.
                    temp = new File(target.getPath() + ".tmp");
                    target.getParentFile().mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    // Any status outside 200 to 299 fails the download; 404 / 100 gives 4.
                    if (conn.getResponseCode() / 100 != 2) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    // -1 when the server sends no length, passed to the listener unchanged.
                    final int fullSize = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        int total = 0;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                            total += len;
                            // A fresh final copy per chunk, so each posted callback reports the
                            // total at the time of its own chunk.
                            final int size = total;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloadSize(size, fullSize);
                                }
                            });
                        }
                    } finally {
                        // Both streams are closed even when a read or write throws.
                        out.close();
                        in.close();
                    }
                    if (target.exists()) {
                        target.delete();
                    }
                    // A failed rename is turned into an exception, so the caller gets
                    // onDownLoadFail instead of a path.
                    if (!temp.renameTo(target)) {
                        throw new java.io.IOException("cannot write " + target);
                    }
                    final String path = target.getAbsolutePath();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFinish(path);
                        }
                    });
                } catch (Exception e) {
                    Logger.e("FileDownloaderManager", url + ": " + e);
                    // temp is still null if the failure came before the temp file was named;
                    // otherwise the partial file is removed.
                    if (temp != null) {
                        temp.delete();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownLoadFail();
                        }
                    });
                } finally {
                    // Runs after success and after failure alike, releasing the connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
