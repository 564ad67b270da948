/*
 * Data of one download task: id, URL, file name and final path, set once in addTask before the
 * thread starts, and byte counts that the download thread updates.
 */
package com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean;

/**
 * 下载任务信息
 */
public class SQLDownLoadInfo {
    private String taskID;
    private String url;
    private String fileName;
    private String filePath;
    /**
     * volatile since the download thread writes the counts while main-thread callbacks and
     * getProgress read them.
     */
    private volatile long downloadSize;
    /**
     * The resumed byte count plus the response length; 0 before the first response, which
     * getProgress reads as 0 percent.
     */
    private volatile long fileSize;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
