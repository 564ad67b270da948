package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;

/**
 * One analytics vendor (GDT, UC, Baidu) behind HostAnalysisProxyImpl.
 */
public interface IHostAnalysisPartners {
    void init(Context context);

    void active(Context context, boolean... switches);

    /**
     * args: the register type, then the new account.
     */
    void register(String... args);

    void login(String... args);

    void payComplete(PayInfo payInfo, UnionUserInfo userInfo);

    void createRole();

    void upgrade(int level);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onExit();

    void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults);
}
