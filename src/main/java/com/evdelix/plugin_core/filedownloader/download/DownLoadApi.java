/*
 * Front end for APK downloads built on DownLoadManager. init starts DownLoadService, registers a
 * receiver for package added, replaced and removed broadcasts, and fetches the service's manager
 * after a short delay. startDownLoad checks the storage permission and the md5, then resumes or
 * adds a task keyed by md5 and registers this object as its listener. getProgress folds install,
 * file and task state into a single number. On success the listener installs the file, sends a
 * Umeng download event and sets a persisted DOWNLOADED flag, which getDownloaded combines with the
 * contents of the download directory.
 */
package com.evdelix.plugin_core.filedownloader.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.filedownloader.download.dbcontrol.FileHelper;
import com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.plugin_core.filedownloader.download.install.InstallUtils;
import com.evdelix.plugin_core.filedownloader.download.receiver.InstallApkBroadCastReceiver;
import com.evdelix.plugin_core.utils.FileUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;

import java.io.File;
import java.util.List;

public class DownLoadApi implements DownLoadListener {
    private static DownLoadApi instance;
    public String  DOWNLOADED ="DOWNLOADED";
    /**
     * Taken from DownLoadService and may be null until setManager runs; stop, startDownLoad and
     * getProgress each call setManager before using it.
     */
    public  DownLoadManager manager;
    /**
     * Context saved by init, which the listener callbacks use to install the file and record
     * state.
     */
    private Context mContext;

    private DownLoadApi(){}

    public static DownLoadApi getInstance(){
        if (instance == null){
            instance = new DownLoadApi();
        }
        return instance;
    }

    public void init(Context context){
        this.mContext = context;
        startDownloadService(context);
        registerInstallReceiver(context);
        // The manager lookup is posted through the handler 100 ms after the service start request
        // instead of running inline; later entry points retry it if it still came back null.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = context;
        handler.sendMessageDelayed(msg,100L);
    }
    private  void startDownloadService(Context context) {
        // From Android O on, services started from the background must be started as foreground
        // services.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, DownLoadService.class));
        } else {
            context.startService(new Intent(context, DownLoadService.class));
        }
    }
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that first creates
     * this singleton, and that thread must have one.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 carrying a Context payload triggers the manager lookup.
            if(msg.what == 0){
                if (msg.obj instanceof Context){
                    setManager();
                }
            }
        }
    };

    private void setManager(){
        if (manager == null) {
            manager = DownLoadService.getDownLoadManager();
        }
    }

    private void registerInstallReceiver(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(new InstallApkBroadCastReceiver(),filter);
    }

    public void stop(String md5){
        setManager();
        // Stops the task by its md5 ID.
        manager.stopTask(md5);
    }

    public void startDownLoad(final Context context, final String md5, String url){
        // The context must be an Activity, because the cast is needed to request permission and to
        // post toasts on the UI thread.
        final Activity activity = (Activity) context;
        // Without write permission, the request is shown with code 1 and the method returns.
        // Nothing is queued here, so the caller has to call again once permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("下载申请存储权限");
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            });
            return;
        }
        setManager();

        if(TextUtils.isEmpty(md5)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "获取下载任务失败，md5为空，请稍后", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        int start = url.lastIndexOf("/");
        String fileName = url.substring(start + 1);
        String savePath = FileHelper.getFileDefaultPath(context) + File.separator + "(" + md5 + ")" + fileName;

        // An existing task for this md5 is resumed rather than added again; the listener is
        // reattached in both cases.
        if (manager.getTaskInfo(md5) != null){
            manager.startTask(md5);
        }else
            manager.addTask(md5,url,fileName);
        manager.setSingleTaskListener(md5,this);
    }

    /**
     * Stores the progress in preferences, using the given name as the key.
     */
    private void saveProgress(Context context,String name,int progress){
        LogUtil.d("md5 "+name + "保存进度："+progress);
        PreferenceUtil.putInt(context,name,progress);
    }



    /**
     * Matches by the user-visible app label rather than the package name, so appName must equal
     * the label exactly; a null or empty name never matches.
     */
    private boolean checkAppInstalled(Context ctx,String appName){
        if (appName == null || appName.isEmpty())
            return false;
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> pInfos = pm.getInstalledPackages(0);
        if (pInfos == null || pInfos.isEmpty())
            return false;
        for (int i = 0; i < pInfos.size(); i++) {
            String name = pInfos.get(i).applicationInfo.loadLabel(pm).toString();
            if (appName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 101 when an app with that label is installed, and 100 when the file exists in the
     * download directory, which also sets the DOWNLOADED flag. Otherwise it returns the task's
     * progress when a task exists, or -1 when none does. For example, a stopped task at 40 returns
     * 40 and is restarted.
     */
    public int getProgress(Context context,String md5,String appName,String url){
        setManager();
        int start = url.lastIndexOf("/");
        String fileName = url.substring(start + 1);
        if (checkAppInstalled(context,appName))
            return 101;
        String savePath = FileHelper.getFileDefaultPath(context) + File.separator + "/" + fileName;
        File file = new File(savePath);
        if (file.exists()){
            DownLoadApi.getInstance().setDownloaded(context,true);
            return 100;
        }
        TaskInfo taskInfo = manager.getTaskInfo(md5);
        if (taskInfo!=null){
            // A task whose progress is between 0 and 100 and is not downloading is restarted
            // through startDownLoad, so the context here must be an Activity as well.
            if (taskInfo.getProgress()>=0&&taskInfo.getProgress()<=100&&!taskInfo.isOnDownloading()){
                startDownLoad(context,md5,url);
                manager.setSingleTaskListener(md5,this);
            }
            return taskInfo.getProgress();
        }
        return -1;
    }

    @Override
    public void onStart(SQLDownLoadInfo downLoadInfo) {
        LogUtil.d("downLoadManager 开始下载");
    }

    @Override
    public void onProgress(SQLDownLoadInfo downLoadInfo, boolean isOnDownloading) {
        // Logs a whole percentage; for example, 512 of 2048 bytes gives 25.
        LogUtil.d("downLoadManager 1 更新进度 "+downLoadInfo.getDownloadSize()*100L/downLoadInfo.getFileSize());
    }

    @Override
    public void onStop(SQLDownLoadInfo downLoadInfo, boolean isOnDownloading) {
        LogUtil.d("downLoadManager 停止下载");
    }

    @Override
    public void onError(SQLDownLoadInfo downLoadInfo) {
       LogUtil.d("downLoadManager 下载出错");
    }

    @Override
    public void onSuccess(SQLDownLoadInfo downLoadInfo) {
        LogUtil.d("downLoadManager 下载成功");
        // Uses the context saved by init, so init must have run before any download completes.
        InstallUtils.install(downLoadInfo.getTaskID(),downLoadInfo.getFileName(),mContext);
        UmengProxyImpl.newInstance().onEvent(mContext, UmengProxyImpl.DOWNLOAD_SUCCESS,null);
        setDownloaded(mContext,true);
    }

    /**
     * Persists the flag in preferences under the DOWNLOADED key.
     */
    public void setDownloaded(Context context,boolean state){
        PreferenceUtil.putBoolean(context,DOWNLOADED,state);
    }

    /**
     * True only when the download directory lists at least one file and the DOWNLOADED flag is
     * set; a null file list counts as false.
     */
    public boolean getDownloaded(Context context){
        String savePath = FileHelper.getFileDefaultPath(context) ;
        List<String> files =  FileUtils.getFilesAllName(savePath);
        if (files !=null && files.size()>=1 && PreferenceUtil.getBoolean(context,DOWNLOADED,false))
            return true;
        return false;
    }
}
