/*
 * Five states a download task reports, compared by identity as enum constants.
 */
package com.vivo.upgradelibrary.download;

public enum DownloadTaskState {
    START, DONE, NET_FAILED, SD_LOW_SIZE, CANCEL_TASK
}
