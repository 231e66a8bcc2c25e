package com.vivo.upgradelibrary.download;

/**
 * What DownloadAsyncTask tells its owner, on the main thread.
 */
public interface OnDownloadTaskListener {
    void onDownloadTaskPrepare();

    void onDownloadTaskProgressUpdate(float progress);

    void onDownloadTaskNetWorkFailed(int retryMax);

    void onDownloadTaskLowDisk(long size);

    void onDownloadTaskCanceled();

    void onDownloadTaskDone(String filepath);
}
