package com.jalrarex.brinenex.common.filedownloader;

/**
 * Progress of a FileDownloaderManager download, told on the main thread.
 */
public interface DownloadProgressListener {

    /**
     * Bytes received so far, of fullSize (-1 when the server does not say).
     */
    void onDownloadSize(int downloadSize, int fullSize);

    void onDownloadFinish(String filePath);

    void onDownLoadFail();
}
