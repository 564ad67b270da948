/*
 * Tests the download, install and open-app calls that the page makes through the bridge, using a
 * stub HTTP server. Before each test, setUpDownloads clears the download manager that DownLoadApi
 * and DownLoadService hold statically, then opens the user center. It then starts the service that
 * the channel requested by hand, so each test awaits a manager created by its own service start.
 * The first test takes one task through a permission refusal, a stop, a resume by progress polling
 * and an install, then tries a missing package and a bad URL. The second test covers opening an
 * installed app and the install broadcast.
 */
package com.evdelix.plugin_core.filedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.filedownloader.download.DownLoadApi;
import com.evdelix.plugin_core.filedownloader.download.DownLoadManager;
import com.evdelix.plugin_core.filedownloader.download.DownLoadService;
import com.evdelix.plugin_core.filedownloader.download.TaskInfo;
import com.evdelix.plugin_core.filedownloader.download.dbcontrol.FileHelper;
import com.evdelix.plugin_core.user_center.UserCenterTestBase;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.UnionStubServer;

/** The page's download, install and open-app calls through UserCenterJsInterface and DownLoadApi. */
public class DownloaderTest extends UserCenterTestBase {
    private DownLoadManager manager;

    /** The channel's init starts DownLoadService, whose manager DownLoadApi then takes. */
    @Before
    public void setUpDownloads() throws Exception {
        DownLoadApi.getInstance().manager = null; // an earlier test's, as in a new process
        // DownLoadService keeps its own static manager in a private field, set here by reflection.
        // Clearing it along with DownLoadApi's field means the await below can only pass on the
        // manager that this service start creates.
        Field held = DownLoadService.class.getDeclaredField("downLoadManager");
        held.setAccessible(true);
        held.set(null, null);
        openUserCenter();
        // Robolectric records the service start but does not run it, so the test takes the intent
        // and checks it names DownLoadService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        // This runs onCreate and onStartCommand with start id 1. The manager reaches DownLoadApi
        // afterwards, not during this call, hence the await.
        Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
        await(() -> DownLoadApi.getInstance().manager != null);
        manager = DownLoadApi.getInstance().manager;
    }

    private Intent awaitInstall() {
        // The one-element array lets the lambda both store the started intent and test it for
        // null, so the intent it found can be checked and returned.
        final Intent[] install = {null};
        await(() -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        return install[0];
    }

    @Test
    public void pageDownloadsStopsResumesAndInstalls() {
        String md5 = "m1";
        String url = UnionStubServer.httpBase() + "/download/x.apk";
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // taken back after the start
        js.addDownloadTask(md5, url);
        assertNull(manager.getTaskInfo(md5)); // asks for storage permission first
        // With the permission refused, the call starts the system permission request activity
        // instead of creating a task.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        js.addDownloadTask(md5, url);
        js.stopDownloadTask(md5);
        TaskInfo task = manager.getTaskInfo(md5);
        // Stopping is not instant, so the test waits until the task reports it is no longer
        // downloading before checking that no finished file exists.
        await(() -> !task.isOnDownloading());
        File apk = new File(FileHelper.getFileDefaultPath(game), "x.apk");
        assertFalse(apk.exists());
        assertFalse(js.hasDownloaded());

        assertTrue(js.getProgress(md5, "某游戏", url) < 100); // the page's poll resumes the stopped task
        // The finished download starts the package-install view intent by itself, with no install
        // call from the page.
        awaitInstall();
        assertEquals(UnionStubServer.DOWNLOAD_SIZE, apk.length());
        // The progress poll returns exactly 100 once the file is complete, after a value below 100
        // while the task was still running.
        assertEquals(100, js.getProgress(md5, "某游戏", url));
        assertTrue(js.hasDownloaded());

        js.install(md5, url);
        assertTrue(awaitInstall().getDataString().endsWith("/x.apk"));
        // An md5 and URL that have no downloaded file give the missing-package toast and start
        // nothing.
        js.install("m2", UnionStubServer.httpBase() + "/download/none.apk");
        assertEquals("安装包不存在，请重新下载", ShadowToast.getTextOfLatestToast());

        // A URL with an unknown scheme creates a task, but it stops at progress 0 and writes no
        // file.
        js.addDownloadTask("m3", "nohttp://host/y.apk");
        TaskInfo broken = manager.getTaskInfo("m3");
        await(() -> !broken.isOnDownloading());
        assertEquals(0, broken.getProgress());
        assertFalse(new File(FileHelper.getFileDefaultPath(game), "y.apk").exists());
    }

    @Test
    public void openInstalledAppAndReportInstall() {
        js.openApk("m1", "某游戏");
        // The toast is only shown once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());

        String pkg = "com.example.game";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "某游戏";
        // The package is registered under the same label the page passes to openApk, with a
        // launcher activity that can be resolved.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        js.openApk("m1", "某游戏");
        assertEquals(launcher, nextStarted().getComponent());
        // For an installed app, progress reads 101, one above the 100 of a finished download.
        assertEquals(101, js.getProgress("m1", "某游戏", UnionStubServer.httpBase() + "/download/x.apk"));

        // The log is cleared after the analytics proxy is initialised, so only the event from the
        // broadcast is counted.
        UmengProxyImpl.newInstance().init(app);
        ShadowLog.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("youmeng proxy event_id " + UmengProxyImpl.INSTALL_SUCCESS));
    }
}
