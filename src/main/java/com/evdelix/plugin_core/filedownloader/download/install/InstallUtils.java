/*
 * Starts the system package installer for an APK kept in the downloader's default folder, and
 * launches an installed app found by its visible label. install turns the file into a URI and
 * hands it to an ACTION_VIEW intent with the package-archive type. The URI is a provider URI on
 * Android 7.0 and later and a plain file URI before that. openApp scans every installed
 * application and starts the first one whose label matches and that has a launch intent.
 */
package com.evdelix.plugin_core.filedownloader.download.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.evdelix.plugin_core.filedownloader.download.dbcontrol.FileHelper;
import com.evdelix.plugin_core.utils.LogUtil;

import java.io.File;

/**
 * 安装下载好的apk、打开已安装的应用
 */
public class InstallUtils {

    public static void install(String taskId, String fileName, Context context) {
        File apk = new File(FileHelper.getFileDefaultPath(context), fileName);
        LogUtil.d("InstallUtils install taskId = " + taskId + " apk = " + apk);
        // A missing file stops here with a toast, so no installer is opened for a path that is
        // gone.
        if (!apk.exists()) {
            Toast.makeText(context, "安装包不存在，请重新下载", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri;
        // From Android 7.0 a file URI passed to another app throws, so the APK is shared through
        // the FileProvider whose authority is the package name plus ".fileprovider". That
        // authority must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the provider URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void openApp(final Activity activity, String appName) {
        PackageManager pm = activity.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Labels must match exactly. A match with no launch intent is skipped, and the search
            // goes on.
            if (info.loadLabel(pm).toString().equals(appName)) {
                Intent intent = pm.getLaunchIntentForPackage(info.packageName);
                if (intent != null) {
                    LogUtil.d("InstallUtils openApp " + info.packageName);
                    activity.startActivity(intent);
                    return;
                }
            }
        }
        // Reached only when no match could be launched. The toast is posted to the activity's UI
        // thread, so it shows even when openApp runs off that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "应用未安装", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
