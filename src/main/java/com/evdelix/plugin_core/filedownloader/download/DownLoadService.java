/*
 * A foreground service that owns the process-wide DownLoadManager. The manager is built by
 * whichever runs first, getDownLoadManager or the service's onCreate; both lock the class, so only
 * one is ever built and the other reuses it.
 */
package com.evdelix.plugin_core.filedownloader.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.evdelix.plugin_core.EvdelixSdkApi;

/**
 * 下载前台服务，持有唯一的 DownLoadManager
 */
public class DownLoadService extends Service {
    private static final String CHANNEL_ID = "evdelix_download";
    private static final int NOTIFICATION_ID = 9570;
    /**
     * Shared static, guarded by the DownLoadService class lock in both getDownLoadManager and
     * onCreate.
     */
    private static DownLoadManager downLoadManager;

    /**
     * 服务尚未创建时（如刚调用 startService）用 SDK 的 Context 建立
     */
    public static synchronized DownLoadManager getDownLoadManager() {
        // Returns null while neither the service was created nor EvdelixSdkApi.init ran, since the
        // SDK context is then null.
        if (downLoadManager == null) {
            Context context = EvdelixSdkApi.getContext();
            if (context != null) {
                // The application context, so the manager does not hold on to the game activity.
                downLoadManager = new DownLoadManager(context.getApplicationContext());
            }
        }
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same lock as the static synchronized method, so a manager already built there is
        // reused here.
        synchronized (DownLoadService.class) {
            if (downLoadManager == null) {
                downLoadManager = new DownLoadManager(getApplicationContext());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below Android O the service runs without a notification; from O on, a low-importance
        // channel and notification are made first and the service moves to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating the channel again with the same id does not make a second one, so repeated
            // start commands are fine.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("游戏下载服务")
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers reach the manager through the static getDownLoadManager.
        return null;
    }
}
