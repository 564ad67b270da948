/*
 * addTask builds a task's SQLDownLoadInfo, keys its DownLoader by task id and starts it;
 * startTask, stopTask, getTaskInfo and setSingleTaskListener look the id up and do nothing, or
 * return null, for an unknown one. Each DownLoader runs at most one thread at a time, guarded by
 * the TaskInfo downloading flag. Stopping only sets a flag that the read loop checks, and the temp
 * file is kept so the next start sends a Range request. Events go through post, which reads the
 * listener on the main thread when each message runs.
 */
package com.evdelix.plugin_core.filedownloader.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdelix.plugin_core.filedownloader.download.dbcontrol.FileHelper;
import com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.plugin_core.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载任务管理：每个任务一个后台线程，HttpURLConnection 下载到临时文件（停止后可续传），
 * 完成后移入 FileHelper.getFileDefaultPath；回调转到主线程。
 */
public class DownLoadManager {
    /**
     * Message kinds for post, one per DownLoadListener method.
     */
    private static final int START = 0;
    private static final int PROGRESS = 1;
    private static final int STOP = 2;
    private static final int ERROR = 3;
    private static final int SUCCESS = 4;

    private final Context mContext;
    /**
     * Concurrent map, since callers add and look up tasks while download threads run; a second
     * addTask with the same id replaces the entry, so later calls reach only the newer DownLoader.
     */
    private final Map<String, DownLoader> taskMap = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownLoadManager(Context context) {
        mContext = context;
    }

    public void addTask(String taskId, String url, String fileName) {
        LogUtil.d("DownLoadManager addTask " + taskId + " url = " + url);
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(taskId);
        info.setUrl(url);
        info.setFileName(fileName);
        // The finished file goes in the download directory under fileName; the temp file of the
        // same name lives in download_temp.
        info.setFilePath(FileHelper.getFileDefaultPath(mContext) + File.separator + fileName);
        DownLoader downLoader = new DownLoader(new TaskInfo(info));
        taskMap.put(taskId, downLoader);
        downLoader.start();
    }

    public void startTask(String taskId) {
        DownLoader downLoader = taskMap.get(taskId);
        if (downLoader != null) {
            downLoader.start();
        }
    }

    public void stopTask(String taskId) {
        DownLoader downLoader = taskMap.get(taskId);
        if (downLoader != null) {
            // Only raises the flag; the loop stops after its current chunk, and onStop follows
            // from the download thread.
            downLoader.stopped = true;
        }
    }

    public TaskInfo getTaskInfo(String taskId) {
        DownLoader downLoader = taskMap.get(taskId);
        return downLoader == null ? null : downLoader.taskInfo;
    }

    public void setSingleTaskListener(String taskId, DownLoadListener listener) {
        DownLoader downLoader = taskMap.get(taskId);
        if (downLoader != null) {
            // Read by post on the main thread when each event runs, so a listener set on the main
            // thread right after addTask still gets onStart.
            downLoader.listener = listener;
        }
    }

    private class DownLoader implements Runnable {
        private final TaskInfo taskInfo;
        private volatile DownLoadListener listener;
        /**
         * volatile so the download thread sees a stop set from another thread.
         */
        private volatile boolean stopped;

        DownLoader(TaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        /**
         * synchronized together with the downloading check, so two quick starts cannot launch two
         * threads for one task; the flag is set here, before the thread runs, and cleared by the
         * thread when it ends.
         */
        synchronized void start() {
            if (taskInfo.isOnDownloading()) {
                return;
            }
            // Undoes an earlier stop so a restart downloads again.
            stopped = false;
            taskInfo.setOnDownloading(true);
            new Thread(this, "DownLoadManager-" + taskInfo.getDownLoadInfo().getTaskID()).start();
        }

        @Override
        public void run() {
            SQLDownLoadInfo info = taskInfo.getDownLoadInfo();
            File tempFile = new File(FileHelper.getTempDirPath(mContext), info.getFileName());
            post(START);
            HttpURLConnection conn = null;
            try {
                // Bytes already in the temp file from a stopped or failed run; a resume asks only
                // for what follows them.
                long done = tempFile.exists() ? tempFile.length() : 0;
                conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Example: 4000 bytes on disk send Range bytes=4000-, asking for the rest of the
                // file.
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                // 200 means the server sent the whole file, so the count restarts at 0 and the
                // temp file is overwritten; 206 keeps the count and appends; any other code is an
                // error.
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("http code " + code);
                }
                // Total size is the bytes on disk plus this body: 4000 kept and a 6000-byte body
                // give 10000.
                info.setFileSize(done + conn.getContentLength());
                info.setDownloadSize(done);
                InputStream in = conn.getInputStream();
                // Appends only when resuming; with 0 the file starts fresh.
                OutputStream out = new FileOutputStream(tempFile, done > 0);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    // Starts at -1 so the first chunk always posts progress; after that a post
                    // goes out only when the whole percent changes, so at most once per percent.
                    int lastProgress = -1;
                    // stopped is checked before each read, so a stop lands between chunks and
                    // never cuts a write short.
                    while (!stopped && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        info.setDownloadSize(info.getDownloadSize() + len);
                        if (taskInfo.getProgress() != lastProgress) {
                            lastProgress = taskInfo.getProgress();
                            post(PROGRESS);
                        }
                    }
                } finally {
                    // Both streams are closed even when a read or write throws, and the exception
                    // then reaches the IOException handler.
                    out.close();
                    in.close();
                }
                // A stopped task keeps its temp file, so the next start resumes from its length.
                if (stopped) {
                    taskInfo.setOnDownloading(false);
                    post(STOP);
                    return;
                }
                File file = new File(info.getFilePath());
                // Removes an earlier file at the target path so the rename can take its place.
                file.delete();
                // A failed move counts as an error and leaves the temp file where it is.
                if (!tempFile.renameTo(file)) {
                    throw new IOException("move to " + file + " failed");
                }
                taskInfo.setOnDownloading(false);
                post(SUCCESS);
            } catch (IOException e) {
                LogUtil.e("DownLoadManager " + info.getTaskID() + " failed: " + e);
                taskInfo.setOnDownloading(false);
                post(ERROR);
            } finally {
                // Disconnect runs on every path, including stop and error.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Hands one event to the main thread; with no listener set at that moment the event is
         * dropped.
         */
        private void post(final int what) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownLoadListener l = listener;
                    if (l == null) {
                        return;
                    }
                    SQLDownLoadInfo info = taskInfo.getDownLoadInfo();
                    switch (what) {
                        case START:
                            l.onStart(info);
                            break;
                        case PROGRESS:
                            l.onProgress(info, taskInfo.isOnDownloading());
                            break;
                        case STOP:
                            l.onStop(info, taskInfo.isOnDownloading());
                            break;
                        case ERROR:
                            l.onError(info);
                            break;
                        case SUCCESS:
                            l.onSuccess(info);
                            break;
                    }
                }
            });
        }
    }
}
