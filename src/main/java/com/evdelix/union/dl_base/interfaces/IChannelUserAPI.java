/*
 * Declares the account side a channel must implement: configuration and init, guest and normal
 * login, logout, account switching, a user center, role data upload and exit, plus one hook for
 * each activity lifecycle and result event. Asynchronous outcomes come back through the
 * IDispatcherCb passed to each call. Getters such as getUid, getToken and isLogined expose the
 * current account state.
 */
package com.evdelix.union.dl_base.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;

import org.json.JSONObject;

/**
 * 渠道用户接口：初始化、登录、账号与生命周期
 */
public interface IChannelUserAPI {

    void initCfg();

    void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    void onApplicationEvent(int code, Object... params);

    DLUserInfo getUserInfo();

    String getUid();

    String getToken();

    boolean isLogined();

    String getZeusUserId();

    String getGameChannelId();

    String hasUserCenter();

    /**
     * The two login overloads differ only in the extra loginNetworkId; both take a dispatcher
     * callback for the result and an IAccountActionListener for account actions.
     */
    void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener);

    void login(Activity activity, String loginNetworkId, IDispatcherCb cb, IAccountActionListener listener);

    void loginGuest(Activity activity, IDispatcherCb cb, IAccountActionListener listener);

    boolean registGuest(Activity activity, String s, IDispatcherCb cb);

    boolean onLoginRsp(String rsp);

    void logout(Activity activity, IDispatcherCb cb);

    boolean isSupportSwitchAccount();

    boolean switchAccount(Activity activity, IDispatcherCb cb);

    void openUserCenter(Activity activity, IDispatcherCb cb);

    void uploadUserData(Activity activity, JSONObject userData);

    void exit(Activity activity, IDispatcherCb cb);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    /**
     * Unlike the other lifecycle hooks, onResume and onWindowFocusChanged also receive a callback
     * through which a result can be reported.
     */
    void onResume(Activity activity, IDispatcherCb cb);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
