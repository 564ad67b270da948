/*
 * Pairs a task's SQLDownLoadInfo with a downloading flag that DownLoadManager sets on start and
 * clears when its thread ends, and turns the byte counts into a percentage.
 */
package com.evdelix.plugin_core.filedownloader.download;

import com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

/**
 * 下载任务状态
 */
public class TaskInfo {
    private final SQLDownLoadInfo downLoadInfo;
    /**
     * volatile: set on the download thread and read on the main thread in callbacks.
     */
    private volatile boolean onDownloading;

    public TaskInfo(SQLDownLoadInfo downLoadInfo) {
        this.downLoadInfo = downLoadInfo;
    }

    public SQLDownLoadInfo getDownLoadInfo() {
        return downLoadInfo;
    }

    /**
     * 0-100，文件大小未知时为0
     */
    public int getProgress() {
        long fileSize = downLoadInfo.getFileSize();
        if (fileSize <= 0) {
            return 0;
        }
        // 100L makes the product a long, so large files do not overflow: 2500 of 10000 bytes gives
        // 250000 / 10000 = 25.
        return (int) (downLoadInfo.getDownloadSize() * 100L / fileSize);
    }

    public boolean isOnDownloading() {
        return onDownloading;
    }

    public void setOnDownloading(boolean onDownloading) {
        this.onDownloading = onDownloading;
    }
}
