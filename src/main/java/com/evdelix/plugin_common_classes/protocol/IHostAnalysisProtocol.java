/*
 * Analytics events of the host game: app init, activation with switches, register and login with
 * string arguments, pay completion with the user, role creation, level-up, exit, and activity
 * pause, resume and permission results.
 */
package com.evdelix.plugin_common_classes.protocol;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;

/**
 * The host's analytics events, as HostAnalysisProxyImpl hands them to the chosen vendor.
 */
public interface IHostAnalysisProtocol {
    void init(Context context);

    void active(Context context, boolean... switches);

    void register(String... args);

    void login(String... args);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void payComplete(PayInfo payInfo, UnionUserInfo userInfo);

    void createRole();

    void upgrade(int level);

    void onExit();

    void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults);
}
