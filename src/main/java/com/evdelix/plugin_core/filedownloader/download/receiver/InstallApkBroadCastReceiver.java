/*
 * Sends an install-success analytics event for every package-added broadcast. The package name is
 * only logged and is not checked against any download.
 */
package com.evdelix.plugin_core.filedownloader.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.utils.LogUtil;

/**
 * 监听应用安装，安装（含覆盖安装）成功时上报友盟事件
 */
public class InstallApkBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI has the form package:name, so its scheme-specific part is the package name.
        // Without data the name is empty.
        String packageName = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
        LogUtil.d("InstallApkBroadCastReceiver " + intent.getAction() + " " + packageName);
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            UmengProxyImpl.newInstance().onEvent(context, UmengProxyImpl.INSTALL_SUCCESS, null);
        }
    }
}
