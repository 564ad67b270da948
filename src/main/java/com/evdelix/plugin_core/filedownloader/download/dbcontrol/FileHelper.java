/*
 * Resolves the app's download and temp directories, preferring app-specific external storage and
 * falling back to internal files, and creates each one that is missing.
 */
package com.evdelix.plugin_core.filedownloader.download.dbcontrol;

import android.content.Context;

import java.io.File;

/**
 * 下载文件目录：下载完成的文件放在 download，下载中的临时文件放在同级的 download_temp
 */
public class FileHelper {
    private static final String DOWNLOAD_DIR = "download";
    private static final String TEMP_DIR = "download_temp";

    public static String getFileDefaultPath(Context context) {
        return getDir(context, DOWNLOAD_DIR);
    }

    public static String getTempDirPath(Context context) {
        return getDir(context, TEMP_DIR);
    }

    private static String getDir(Context context, String name) {
        // Returns null when shared storage is not available, hence the internal fallback.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
