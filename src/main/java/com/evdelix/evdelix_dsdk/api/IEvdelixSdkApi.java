/*
 * Declares what a channel backend provides to the game: init from the splash activity, onCreate,
 * login, payment, logout and exit, plus application, activity-result, permission and lifecycle
 * hooks. Results return through IDispatcherCb and InnerInitCallback. DlogSdkApi implements it, and
 * EvdelixDsdk9570Api extends DlogSdkApi.
 */
package com.evdelix.evdelix_dsdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evdelix.evdelix_dsdk.InnerInitCallback;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

import org.json.JSONObject;

public interface IEvdelixSdkApi {

    void init(Activity splashActivity, IDispatcherCb initCb, InnerInitCallback agentCallBack);

    void onCreate(Activity activity, IDispatcherCb logoutCb, IAccountActionListener accountActionListener, InnerInitCallback callBack);

    void login(Activity activity, DLUserInfo dLUserInfo, String mChannelId, IDispatcherCb cb);

    /**
     * Fifteen arguments in a fixed order that implementations read by position. Many are Strings,
     * so swapping two of them still compiles but sends wrong values.
     */
    void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel, String serverId
            , String serverName, String productName, String productId, String productDesc, int productAmount, int totalCharge, String payCallbackUrl, String extraData, IDispatcherCb cb);

    void exit(Activity activity, IDispatcherCb cb);

    void onApplicationCreate(Application application);

    void logout(Activity activity, IDispatcherCb cb);

    /**
     * Receives the server's login reply as a raw JSON string. EvdelixDsdk9570Api reads
     * loginInfo.token and loginInfo.uid from it, and DlogSdkApi ignores it.
     */
    void onLoginRsp(Activity activity, String loginRsp);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    //---------------------------------------- 生命周期
    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity, IDispatcherCb cb);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void uploadUserData(Activity activity, JSONObject object);

    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);


}
