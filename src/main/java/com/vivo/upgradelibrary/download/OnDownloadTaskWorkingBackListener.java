package com.vivo.upgradelibrary.download;

/**
 * Told the progress (0 to 100) or a state code (UpgradeWorkingBack.NOTIFY_*) of a download that
 * runs in the background.
 */
public interface OnDownloadTaskWorkingBackListener {
    void OnDownloadTaskWorkingBack(int state);
}
