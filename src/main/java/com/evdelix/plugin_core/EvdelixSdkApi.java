/*
 * Keeps the game activity, the last login answer, the union user and a logout callback in static
 * fields shared by every call. login stores the answer that onLoginRsp then uses to fill the
 * game's union user; pay and the analytics events read that user, and logout clears both. Account
 * calls go through RequestManager and answer through UnionCallBack, while each analytics event
 * goes through HostAnalysisProxyImpl.newInstance(). The lifecycle hooks forward to analytics,
 * Umeng and the user center dialog.
 */
package com.evdelix.plugin_core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.evdelix.core.Url;
import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.ExitCallBack;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.core.server.login.LoginResponse;
import com.evdelix.plugin_core.common.SdkUtils;
import com.evdelix.plugin_core.common.analysis.HostAnalysisProxyImpl;
import com.evdelix.plugin_core.common.analysis.PgyFeebackManager;
import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.filedownloader.download.DownLoadApi;
import com.evdelix.plugin_core.user_center.DialogManger;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.union.dl_common.common.DeviceInfo;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Facade of the plugin core: the account side (sign-in, billing, logout), the exit dialog, and the
 * hand-off of the game's events to analytics (HostAnalysisProxyImpl, Umeng), Pgyer feedback, the
 * downloader and the user center.
 */
public class EvdelixSdkApi {
    private static final String LOGIN_URL = "https://authorize.sdkhost.example/v1/account/login";
    private static final String PAY_URL = "https://authorize.sdkhost.example/v1/account/pay";
    /**
     * Preferences key under which uploadUserData keeps the latest role JSON.
     */
    private static final String ROLE_INFO_KEY = "dl_roleInfo";
    /**
     * First argument of the analytics register event sent for a new account.
     */
    private static final String REGISTER_TYPE = "fast_register";

    /**
     * The activity passed to init; DownLoadService takes its application context to build the
     * download manager when the service is not yet created.
     */
    private static Context sContext;
    private static UnionCallBack sLogoutCallBack;
    /**
     * Last accepted login answer; login sets it only when the user id and authorize code are
     * non-empty, and logout clears it.
     */
    private static LoginResponse sLoginResponse;
    /**
     * Set by onLoginRsp and cleared by logout; pay passes it to payComplete, which therefore gets
     * null before onLoginRsp or after logout.
     */
    private static UnionUserInfo sUnionUserInfo;

    /**
     * Keeps the game activity; GdtHostPartners casts getContext() to Activity.
     */
    public static void init(Activity activity) {
        sContext = activity;
        LogUtil.d("EvdelixSdkApi init");
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Told with onSuccess on a logout the game did not ask for, such as the user center's.
     */
    public static void setLogoutCallBack(UnionCallBack callBack) {
        sLogoutCallBack = callBack;
    }

    /**
     * Takes only the Application, so analytics init and Pgyer feedback can start before any
     * activity exists.
     */
    public static void onApplicationCreate(Application application) {
        LogUtil.d("EvdelixSdkApi onApplicationCreate");
        HostAnalysisProxyImpl.newInstance().init(application);
        PgyFeebackManager.getInstance().register(application);
    }

    public static void initSdk(Activity activity, UnionCallBack callBack) {
        // If either step throws, init ends as a failure carrying the exception message, which may
        // be null; the success call with a null result comes only after both steps ran.
        try {
            HostAnalysisProxyImpl.newInstance().active(activity);
            DownLoadApi.getInstance().init(activity);
        } catch (Exception e) {
            LogUtil.e("EvdelixSdkApi initSdk failed: " + e.getMessage());
            callBack.onFailure(e.getMessage());
            return;
        }
        LogUtil.d("EvdelixSdkApi initSdk success");
        callBack.onSuccess(null);
    }

    /**
     * Signs this device in on the account server. A new account is reported to analytics as a
     * registration before the login.
     */
    public static void login(Activity activity, final UnionCallBack<LoginResponse> callBack) {
        Map<String, Object> params = new HashMap<>();
        // The device id is the only sign-in parameter; no user name or password is sent.
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(activity));
        RequestManager.request(LOGIN_URL, params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LoginResponse response = new LoginResponse();
                // optString gives an empty string for a missing key and optBoolean gives false, so
                // an answer without is_new_user counts as an existing account.
                response.setUnionUserId(data.optString("union_user_id"));
                response.setUnionUserAccount(data.optString("union_user_account"));
                response.setUserShowName(data.optString("user_show_name"));
                response.setAuthorizeCode(data.optString("authorize_code"));
                response.setAutoLoginToken(data.optString("auto_login_token"));
                response.setNewUser(data.optBoolean("is_new_user"));
                // TextUtils.isEmpty is true for null or empty; such an answer fails and leaves the
                // previous sLoginResponse in place.
                if (TextUtils.isEmpty(response.getUnionUserId()) || TextUtils.isEmpty(response.getAuthorizeCode())) {
                    LogUtil.e("EvdelixSdkApi login answer without user or authorize code");
                    callBack.onFailure("login answer without user or authorize code");
                    return;
                }
                sLoginResponse = response;
                LogUtil.i("EvdelixSdkApi login success, new user = " + response.isNewUser());
                // Register goes before login so analytics sees the new account first; register
                // gets the type and the account, login only the user id.
                if (response.isNewUser()) {
                    HostAnalysisProxyImpl.newInstance().register(REGISTER_TYPE, response.getUnionUserAccount());
                }
                HostAnalysisProxyImpl.newInstance().login(response.getUnionUserId());
                callBack.onSuccess(response);
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.e("EvdelixSdkApi login fail code = " + code + " msg = " + msg);
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Keeps the union user for the user center and opens the anti-addiction page.
     */
    public static void onLoginRsp(Activity activity, UnionUserInfo unionUserInfo) {
        // Copies the account only when the game's user is the one last signed in; the stored id is
        // never null, since login keeps only answers with a non-empty id. Example: login kept user
        // 42 and the game reports 42, so the account is filled in; for user 43 it stays as the
        // game set it.
        if (sLoginResponse != null && sLoginResponse.getUnionUserId().equals(unionUserInfo.getUnion_user_id())) {
            unionUserInfo.setUnion_user_account(sLoginResponse.getUnionUserAccount());
        }
        // App id and channel are always overwritten from the channel configuration, whatever the
        // game put there.
        unionUserInfo.setUnion_app_id(SdkUtils.getAppId(activity));
        unionUserInfo.setUnion_channel(ChannelUtils.getChannal(activity));
        sUnionUserInfo = unionUserInfo;
        LogUtil.d("EvdelixSdkApi onLoginRsp " + unionUserInfo.getUnion_user_id());
        DialogManger.showUserCenterDialog(activity, unionUserInfo, Url.ADDICTION_URL);
    }

    /**
     * The kept union user, or null before onLoginRsp and after logout.
     */
    public static UnionUserInfo getUnionUserInfo() {
        return sUnionUserInfo;
    }

    /**
     * Bills through the account server; only a paid answer is a success.
     */
    public static void pay(Activity activity, final PayInfo payInfo, final UnionCallBack<Void> callBack) {
        Map<String, Object> params = new HashMap<>();
        // Seven PayInfo fields go to the server, each under a key equal to its field name.
        params.put("out_trade_no", payInfo.getOut_trade_no());
        params.put("total_charge", payInfo.getTotal_charge());
        params.put("product_id", payInfo.getProduct_id());
        params.put("product_name", payInfo.getProduct_name());
        params.put("access_token", payInfo.getAccess_token());
        params.put("role_id", payInfo.getRole_id());
        params.put("server_id", payInfo.getServer_id());
        RequestManager.request(PAY_URL, params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A request that succeeds is not enough: only paid true counts, and a missing flag
                // reads as false and ends in onFailure with the message unpaid.
                if (data.optBoolean("paid")) {
                    LogUtil.d("EvdelixSdkApi pay paid " + payInfo.getOut_trade_no());
                    // Analytics hears of the payment before the game's callback runs.
                    HostAnalysisProxyImpl.newInstance().payComplete(payInfo, sUnionUserInfo);
                    callBack.onSuccess(null);
                } else {
                    LogUtil.d("EvdelixSdkApi pay unpaid " + payInfo.getOut_trade_no());
                    callBack.onFailure("unpaid");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.e("EvdelixSdkApi pay fail code = " + code + " msg = " + msg);
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Asks the player to go on or to quit.
     */
    public static void exit(Activity activity, final ExitCallBack callBack) {
        // Not cancelable, so back or a tap outside cannot close it; the player must pick one of
        // the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callBack.onContinueGame();
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Analytics hears onExit before the game is told to quit.
                        HostAnalysisProxyImpl.newInstance().onExit();
                        callBack.onExitGame();
                    }
                })
                .show();
    }

    /**
     * Ends the session. The game's own logout hears it through callBack; a logout the game did not
     * ask for (callBack null, as from the user center) goes to the logout callback.
     */
    public static void logout(Activity activity, UnionCallBack callBack) {
        LogUtil.d("EvdelixSdkApi logout");
        // Cleared first, so the callbacks already see no user, and a later onLoginRsp finds no
        // login to copy the account from until login succeeds again.
        sLoginResponse = null;
        sUnionUserInfo = null;
        if (callBack != null) {
            callBack.onSuccess(null);
        } else if (sLogoutCallBack != null) {
            sLogoutCallBack.onSuccess(null);
        }
    }

    /**
     * Keeps the role JSON for the user center; action 2 is a new role, action 3 a level-up.
     */
    public static void uploadUserData(Activity activity, JSONObject roleInfo) {
        // The whole JSON is kept for every action, before the action is checked, so each call
        // overwrites the previous role.
        PreferenceUtil.putString(activity, ROLE_INFO_KEY, roleInfo.toString());
        // optInt gives 0 when action is missing or not a number, and any action other than 2 or 3
        // sends no event.
        int action = roleInfo.optInt("action");
        LogUtil.d("EvdelixSdkApi uploadUserData action = " + action);
        if (action == 2) {
            HostAnalysisProxyImpl.newInstance().createRole();
        } else if (action == 3) {
            // A missing roleLevel is reported as level 0.
            HostAnalysisProxyImpl.newInstance().upgrade(roleInfo.optInt("roleLevel"));
        }
    }

    public static void onResume(Activity activity) {
        HostAnalysisProxyImpl.newInstance().onResume(activity);
        UmengProxyImpl.newInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        HostAnalysisProxyImpl.newInstance().onPause(activity);
        UmengProxyImpl.newInstance().onPause(activity);
    }

    /**
     * Only logs; start, stop and destroy reach no other component.
     */
    public static void onStart(Activity activity) {
        LogUtil.d("EvdelixSdkApi onStart");
    }

    public static void onStop(Activity activity) {
        LogUtil.d("EvdelixSdkApi onStop");
    }

    public static void onDestroy(Activity activity) {
        LogUtil.d("EvdelixSdkApi onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d("EvdelixSdkApi onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // The result reaches the user center dialog only while one exists; otherwise it is only
        // logged.
        if (DialogManger.getUserCenterDialog() != null) {
            DialogManger.getUserCenterDialog().onActivityResult(requestCode, resultCode, intent);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        HostAnalysisProxyImpl.newInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
