/*
 * Per-task download callbacks that DownLoadManager posts to the main looper, each given the task's
 * SQLDownLoadInfo as it stands when the event runs.
 */
package com.evdelix.plugin_core.filedownloader.download;

import com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

/**
 * 下载任务回调，均在主线程
 */
public interface DownLoadListener {

    /**
     * Posted before the connection opens, so the sizes are still those of a previous run, or 0.
     */
    void onStart(SQLDownLoadInfo downLoadInfo);

    void onProgress(SQLDownLoadInfo downLoadInfo, boolean isOnDownloading);

    /**
     * The downloading flag is cleared before this is posted, so it reads false unless the task was
     * started again meanwhile.
     */
    void onStop(SQLDownLoadInfo downLoadInfo, boolean isOnDownloading);

    void onError(SQLDownLoadInfo downLoadInfo);

    void onSuccess(SQLDownLoadInfo downLoadInfo);
}
