/*
 * Acts as a static facade between the game and a channel implementation that `loadChannelImp`
 * loads by reflection into `_channelAPI`, which must happen before `init`, because the init path
 * calls into it. `init` records the activity and sets up `DeviceInfo`, then asks for phone
 * permission and then storage permission. Either outcome of each moves to the next step, ending in
 * `initChannel` and `toInit`, which run the channel's own init on the UI thread. Two shared flags
 * come out of that chain: `isInit` gates most user and pay calls, and `isRequestPermission` gates
 * `onResume` and `onPause`. Login, casual login and `buy` add server requests around channel calls
 * and report results as codes such as 0, 4 and 11, while lifecycle, permission and ad calls are
 * forwarded.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evdelix.ad.interfaces.AdLoadListener;
import com.evdelix.ad.interfaces.AdShowListener;
import com.evdelix.ad.interfaces.AppDownloadListener;
import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_base.utils.IPermissionCallback;
import com.evdelix.union.dl_base.utils.PermissionTools;
import com.evdelix.union.dl_common.common.DeviceInfo;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInterface {

    /**
     * Set to true only when the channel's init reports retCode 0, and never set back to false
     * here. Until then, the guarded calls below throw `EvdelixRuntimeException`.
     */
    private static boolean isInit;
    private static boolean isDebug = false;
    /**
     * Assigned only by `loadChannelImp` and stays null if that never ran or reflection failed. The
     * lifecycle forwarders and `exit` check it for null, while the other methods call it directly.
     */
    private static ChannelAPI _channelAPI;
    /**
     * Holds the activity passed to `init`. It is public and static, and here it is only used to
     * initialise `DeviceInfo`.
     */
    public static Activity sActivity;
    /**
     * Becomes true once the storage-permission step has finished, whether it was granted or not.
     * Until then, `onResume` and `onPause` return without forwarding.
     */
    public static boolean isRequestPermission= false;

    /**
     * Returns as soon as the phone-permission request is issued. The caller's `cb` is called later
     * from `toInit`, on the UI thread, with the channel's init result.
     */
    public static void init(final Activity activity,final boolean isDebug,final IDispatcherCb cb) {
        LogUtil.d("ChannelInterface AgentSDK init");
        LogUtil.d("ChannelInterface DEBUG MODE: " + isDebug);
        sActivity = activity;
        DeviceInfo.getInstance().init(sActivity);
        // 申请电话权限
        PermissionTools.getInstance().requestReadPhonePermission(activity, new IPermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                LogUtil.d("requestReadPhonePermission onPermissionSuccess");
                requestStoragePermission(activity,isDebug,cb);
            }

            @Override
            public void onPermissionFail() {
                LogUtil.d("requestReadPhonePermission onPermissionFail");
                requestStoragePermission(activity,isDebug,cb);
            }
        });
    }

    /**
     * Second permission step. Whatever the result, it starts `initChannel` and then marks the
     * permission chain as finished for `onResume` and `onPause`.
     */
    private static void requestStoragePermission(final Activity activity, final boolean isDebug, final IDispatcherCb cb) {
        // 申请存储权限
        PermissionTools.getInstance().requestStoragePermission(activity, new IPermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                initChannel(activity,isDebug,cb);
                isRequestPermission = true;
            }

            @Override
            public void onPermissionFail() {
                initChannel(activity,isDebug,cb);
                isRequestPermission = true;
            }
        });
    }

    /**
     * Sends a request with an empty parameter map whose callbacks only log. `toInit` is called
     * straight after `request` returns, without waiting for a response, so channel init does not
     * depend on that request succeeding.
     */
    private static void initChannel(final Activity activity,final boolean isDebug,final IDispatcherCb cb) {
        LogUtil.e("initChannel");
        final String url = "https://api.union.example/v1/device/info";
        Map<String, Object> params = new HashMap<>();
        RequestManager.request(url, params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                if (object != null) {
                    LogUtil.d("init onSuccess" + object.toString());
                }
            }

            @Override
            public void onFail(int code, String error) {
                LogUtil.d("init onFail code:"+code+",error"+error);
            }
        });

        Log.e("_update_", "===>OFF");
        toInit(activity,isDebug,cb);
    }


    /**
     * The channel init runs on the UI thread. Its result sets `isInit` first, so guarded calls
     * work by the time the caller hears about success. A non-zero retCode leaves `isInit` false.
     */
    private static void toInit(final Activity activity,final boolean isDebug,final IDispatcherCb cb){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.init(activity, isDebug, new IDispatcherCb() {
                    @Override
                    public void onFinished(final int retCode, final JSONObject data) {
                        LogUtil.d("ChannelInterface AgentSDK init retCode = " + retCode);
                        if (retCode == 0) {
                            isInit = true;
                        }

                        // Posting again means the caller's callback runs on the UI thread,
                        // whatever thread the channel reports from.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                LogUtil.d("ChannelInterface  init onFinished");
                                cb.onFinished(retCode, data);
                            }
                        });


                    }
                });
            }
        });
    }


    /**
     * Unlike the methods around it, this has no `isInit` check and reads the uid straight from the
     * channel's user API. `buy` uses it to fill `user_id`.
     */
    public static String getUid() {
        LogUtil.d("ChannelInterface getUid");
        return _channelAPI.getUserAPI().getUid();
    }

    public static boolean isLogined() {
        LogUtil.d("ChannelInterface isLogined");

        // The same guard appears in most public calls: they throw EvdelixRuntimeException until
        // channel init has reported 0.
        if (!isInit) throw new EvdelixRuntimeException("invoke isLogined, sdk not init");

        return _channelAPI.getUserAPI().isLogined();

    }

    public static String getToken() {
        LogUtil.d("ChannelInterface  getToken");

        if (!isInit) throw new EvdelixRuntimeException("invoke getToken, sdk not init");

        return _channelAPI.getUserAPI().getToken();
    }

    /**
     * The payment token comes from the pay API, not the user API like the neighbouring getters.
     */
    public static String getPayToken() {
        LogUtil.d("ChannelInterface getPayToken");

        if (!isInit) throw new EvdelixRuntimeException("invoke getPayToken, sdk not init");

        return _channelAPI.getPayAPI().getPayToken();
    }

    /**
     * Passes a raw JSON string to the channel's user API. Both casual-login flows call this with a
     * response they have rebuilt to carry code and `loginInfo`.
     */
    public static boolean onLoginRsp(String rsp) {
        LogUtil.d("ChannelInterface onLoginRsp, rsp=" + rsp);

        if (!isInit) throw new EvdelixRuntimeException("invoke onLoginRsp, sdk not init");

        return _channelAPI.getUserAPI().onLoginRsp(rsp);
    }

    /**
     * No `isInit` check here. `cb` receives the channel's code and data unchanged. The logout
     * listener marks the stored user info as logged out before telling the game's listener, so
     * `isLogined` state is already false when the game reacts.
     */
    public static void login(final Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("ChannelInterface login");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        _channelAPI.getUserAPI().login(activity, new IDispatcherCb() {
                            @Override
                            public void onFinished(int code, JSONObject ret) {
                                cb.onFinished(code, ret);
                            }
                        }, new ActionListenerAdapter() {
                            @Override
                            public void onAccountLogout() {
                                if (null != _channelAPI.getUserAPI().getUserInfo()) {
                                    // 用户登出时将userInfo中的是否已经登录值改为false
                                    LogUtil.d("setIsLogined for false");
                                    _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                                }
                                accountActionListener.onAccountLogout();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same channel login as `login`, but a successful result goes through a second server step
     * chosen by the guest flag. Any non-zero channel code is reported as 4 with the channel's
     * data.
     */
    public static void casualGameLogin(final Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("ChannelInterface login");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        _channelAPI.getUserAPI().login(activity, new IDispatcherCb() {

                            @Override
                            public void onFinished(int code, JSONObject ret) {
                                if (0 == code) {
                                    LogUtil.d("登录成功");
                                    // `guest` defaults to 1 when absent. For example,
                                    // `{"guest":0}` goes to `casualSecondLogin`, while
                                    // `{"guest":1}` or no key goes to `casualLoginLog`.
                                    int guest = ret.optInt("guest", 1);
                                    boolean isGuest = (guest == 1);
                                    if(isGuest){
                                        casualLoginLog(ret,cb);
                                    }else{
                                        casualSecondLogin(ret,cb);
                                    }

                                } else {
                                    LogUtil.d("登录失败");
                                    cb.onFinished(4, ret);
                                }
                            }
                        }, new ActionListenerAdapter() {
                            @Override
                            public void onAccountLogout() {
                                if (null != _channelAPI.getUserAPI().getUserInfo()) {
                                    // 用户登出时将userInfo中的是否已经登录值改为false
                                    LogUtil.d("setIsLogined for false");
                                    _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                                }
                                accountActionListener.onAccountLogout();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Handles the guest path by posting the login's uid with the `login_log` flag, then turning
     * the server response into a login result for the channel. A failed request gives code 4 with
     * null data.
     */
    private static void casualLoginLog(final JSONObject ret,final IDispatcherCb cb){
        Map<String,Object> headerParams = new HashMap<>();
        headerParams.put("uid",ret.optString("uid"));
        headerParams.put("session_id",ret.optString("uid"));
        headerParams.put("login_log",true);
        RequestManager.request("https://api.union.example/v1/leisure/log", headerParams, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                LogUtil.d("init onSuccess" + object.toString());
                try {
                    LogUtil.e("onSuccess 二次校验成功");
                    // Example: a response `{"user_id":"u1","access_token":"t1"}` gains
                    // `"code":"0"` and `"loginInfo":{"uid":"u1","token":"t1"}`. A missing key
                    // becomes an empty string through `optString`.
                    JSONObject loginInfo = new JSONObject();
                    loginInfo.put("uid", object.optString("user_id"));
                    loginInfo.put("token", object.optString("access_token"));

                    object.put("code", "0");
                    object.put("loginInfo", loginInfo);
                    // onLoginRsp throws EvdelixRuntimeException if isInit is false; the catch below
                    // only covers JSONException.
                    ChannelInterface.onLoginRsp(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so the caller gets code 0 with the response even
                // if building `loginInfo` threw `JSONException`.
                cb.onFinished(0, object);
            }

            @Override
            public void onFail(int code, String error) {
                cb.onFinished(4, null);
            }
        });
    }

    /**
     * 登录二次校验
     *
     * @param params 登录返回的数据
     * @param cb     回调
     */
    private static void casualSecondLogin(final JSONObject params, final IDispatcherCb cb) {

        // The uid and session_id come from the channel login result and are sent to the server for
        // a second check of the non-guest login.
        Map<String, Object> headerParams = new HashMap<>();
        headerParams.put("uid", params.optString("uid"));
        headerParams.put("session_id", params.optString("session_id"));

        RequestManager.request("https://api.union.example/v1/login/leisure", headerParams, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // A null response object counts as a failed check.
                if (object != null) {
                    LogUtil.d("init onSuccess" + object.toString());
                    try {
                        LogUtil.e("onSuccess 二次校验成功");
                        JSONObject loginInfo = new JSONObject();
                        loginInfo.put("uid", object.optString("user_id"));
                        loginInfo.put("token", object.optString("access_token"));

                        // The code is stored as the string "0", not a number. This is the same
                        // shape `casualLoginLog` builds before passing it to `onLoginRsp`.
                        object.put("code", "0");
                        object.put("loginInfo", loginInfo);
                        ChannelInterface.onLoginRsp(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Code 0 is sent with the enriched response even when a `JSONException` cut
                    // the rebuild short.
                    cb.onFinished(0, object);
                } else {
                    cb.onFinished(4, params);
                }
            }

            @Override
            public void onFail(int code, String error) {
                // Both a failed request and a null response return the original login data with
                // code 4, so the caller still sees what the channel reported.
                cb.onFinished(4, params);
            }
        });
    }



    /**
     * 指定渠道进行登录
     * @param channel 渠道名称
     * @param cb      回调
     * @param accountActionListener 账号事件监听器
     */
    @Deprecated
    private static void login(final Activity activity, final String channel, final IDispatcherCb cb,final IAccountActionListener accountActionListener) {
        // Passes a channel name through to the user API and forwards `cb` unchanged. Because the
        // `isInit` check sits inside the posted Runnable, it throws on the UI thread, not to the
        // caller.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("ChannelInterface login,loginPlatform is " + channel);

                if (!isInit) throw new EvdelixRuntimeException("invoke login, sdk not init");

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        _channelAPI.getUserAPI().login(activity, channel, cb, new ActionListenerAdapter() {
                            @Override
                            public void onAccountLogout() {
                                if (null != _channelAPI.getUserAPI().getUserInfo()) {
                                    // 用户登出时将userInfo中的是否已经登录值改为false
                                    LogUtil.d("setIsLogined for false");
                                    _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                                }
                                accountActionListener.onAccountLogout();
                            }
                        });

                    }
                });
            }
        });
    }

    public static void buy(final Activity activity, String order_id, String roleId, String roleName, String roleLevel, String serverId, String serverName, String productName, String productId, String payInfo, int productCount, int realPayMoney, String notifyUrl, String extra_data, final IDispatcherCb cb) {
        // Two-stage payment: the server creates an order first, and only then is the channel's pay
        // flow started with the server's order number and callback URL. Every failure before the
        // channel is reached is reported as code 11 with a msg.
        LogUtil.d("ChannelInterface buy begin");

        if (!isInit) throw new EvdelixRuntimeException("invoke buy, sdk not init");

        // `ProgressDialog.show` with indeterminate true and cancelable false keeps the user on
        // this screen until a response arrives. It is dismissed in both `onSuccess` and `onFail`.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "生成订单中……", true, false);
        if (null == activity || null == _channelAPI) {
            LogUtil.d("activity or _channelAPI is null");
        }
        LogUtil.e("orderId=" + order_id + "\nroleId=" + roleId + "\nroleName=" + roleName + "\nserverId=" + serverId + "\nproductName=" + productName + "\nproductId=" + productId + "\npayInfo=" + payInfo + "\nproductCount=" + productCount +
                "\nrealPayMoney=" + realPayMoney + "\nnotifyUrl=" + notifyUrl + "\n");
        Map<String, Object> params = new HashMap<>();
        // The uid is read from the channel at call time, so it reflects whoever is logged in when
        // the order is placed.
        params.put("user_id", getUid());
        params.put("game_role_id", roleId);
        params.put("game_role_name", roleName);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("goods_id", productId);
        params.put("goods_name", productName);
        params.put("trade_sn", order_id);
        // `realPayMoney` is sent unchanged as the order amount, and the same value is passed to
        // the channel pay call later.
        params.put("amount", realPayMoney);
        params.put("callback_url", notifyUrl);
        params.put("game_role_level", roleLevel);
        // Null or empty `extra_data` is left out of the request entirely rather than sent as an
        // empty value.
        if(!TextUtils.isEmpty(extra_data))
            params.put("extra_data",extra_data);
        LogUtil.e("下单请求1");

        final String url = "https://api.union.example/v1/payment/order";
        HttpCallback callback = new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                progressDialog.dismiss();
                JSONObject data = new JSONObject();
                try {
                    LogUtil.d("请求独代下单结果："+String.valueOf(object));
                    if (object != null) {
                        String orderId = object.optString("order_sn");
                        String notify_url = object.optString("callback_url");
                        // Both fields must be present. For example,
                        // `{"order_sn":"A1","callback_url":""}` reports 11 with the msg and never
                        // opens channel payment.
                        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(notify_url)) {
                            data.put("msg", "order_sn 或者 callback_url 为空");
                            cb.onFinished(11, data);
                            return;
                        }
                        // The channel receives the server's `orderId` and `notify_url` in place of
                        // the caller's `order_id` and `notifyUrl`. The other arguments pass
                        // through as given.
                        _channelAPI.getPayAPI().buy(activity, orderId, roleId, roleName, roleLevel, serverId, serverName, productName, productId, payInfo, productCount, realPayMoney, notify_url, extra_data,new IDispatcherCb() {
                            @Override
                            public void onFinished(int ret, JSONObject jsonObject) {
                                // Only the channel's result code reaches the caller. Any data the
                                // channel returns is dropped.
                                cb.onFinished(ret, null);
                            }
                        });
                    } else {
                        data.put("msg", "支付失败");
                        cb.onFinished(11, data);
                    }
                } catch (JSONException e) {
                    cb.onFinished(11, data);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.e("下单结果：" + msg);
                progressDialog.dismiss();
                try {
                    JSONObject error = new JSONObject();
                    // The msg joins the text and code. For example, "timeout" with code 500
                    // becomes "timeout,code :500".
                    error.put("msg", msg + ",code :" + code);
                    cb.onFinished(11, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        RequestManager.request(url, params, callback);
    }


    /**
     * The `isInit` check runs on the caller's thread before anything is posted. Code 22 is the one
     * treated as a completed logout, which clears the stored logged-in flag. The caller's `cb`
     * always receives the channel's code and data unchanged.
     */
    public static void logout(final Activity activity, final IDispatcherCb cb) {
        LogUtil.d("ChannelInterface logout");

        if (!isInit) throw new EvdelixRuntimeException("invoke logout, sdk not init");

        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.getUserAPI().logout(activity, new IDispatcherCb() {
                    @Override
                    public void onFinished(int code, JSONObject ret) {
                        if (22 == code && null != _channelAPI.getUserAPI().getUserInfo()) {
                            // 退出成功/注销成功
                            _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                        }
                        cb.onFinished(code, ret);
                    }
                });

            }
        });
    }

    /**
     * Answers from the channel's user API, so whether switching is offered depends on the loaded
     * channel.
     */
    public static boolean isSupportSwitchAccount() {
        LogUtil.d("ChannelInterface isSupportSwitchAccount");

        if (!isInit) throw new EvdelixRuntimeException("invoke isSupportSwitchAccount, sdk not init");

        return _channelAPI.getUserAPI().isSupportSwitchAccount();
    }

    /**
     * Returns true right away, before the switch runs. A not-initialised error is thrown inside
     * the posted Runnable on the UI thread, not to the caller. The result arrives through `cb`.
     */
    public static boolean switchAccount(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!isInit) throw new EvdelixRuntimeException("invoke switchAccount, sdk not init");

                _channelAPI.getUserAPI().switchAccount(activity, cb);
            }
        });

        return true;
    }

    public static void onResume(final Activity activity) {
        // Skipped until the permission chain in `init` has finished, so the channel does not get
        // resume events before `init` has reached it.
        if(!isRequestPermission){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {

                LogUtil.d("onResume");

                if (null != _channelAPI) {
                    // The resume callback's result is ignored.
                    _channelAPI.getUserAPI().onResume(activity, new IDispatcherCb() {
                        @Override
                        public void onFinished(int retCode, JSONObject jsonObject) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike `onResume` and `onPause`, this is not gated on `isRequestPermission`, so it can reach
     * the channel before `init` finishes if `_channelAPI` is already loaded.
     */
    public static void onCreate(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onCreate");

                if (null != _channelAPI) {
                    _channelAPI.getUserAPI().onCreate(activity);
                }
            }
        });
    }

    public static void onPause(final Activity activity) {
        // Same gate as `onResume`: pause events are dropped until the permission chain has
        // finished.
        if(!isRequestPermission){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onPause");

                if (null != _channelAPI) {
                    _channelAPI.getUserAPI().onPause(activity);
                }
            }
        });
    }

    public static void onStop(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onStop");

                if (null != _channelAPI) {
                    _channelAPI.getUserAPI().onStop(activity);
                }
            }
        });
    }

    public static void onRestart(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onRestart");

                if (null != _channelAPI) {
                    _channelAPI.getUserAPI().onRestart(activity);
                }
            }
        });
    }

    public static void onDestroy(final Activity activity) {
        // `DeviceInfo` is torn down synchronously on the caller's thread, before the channel's
        // `onDestroy` is posted to the UI thread.
        DeviceInfo.getInstance().onDestroy(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onDestroy");

                if (null != _channelAPI) {
                    _channelAPI.getUserAPI().onDestroy(activity);
                }
            }
        });
    }

    /**
     * When `_channelAPI` is null, `cb` is never called, so the caller gets no exit result.
     */
    public static void exit(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("ChannelInterface exit");
                if (null != _channelAPI) {
                    _channelAPI.exit(activity, cb);
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread with no `isInit` check, unlike most calls here.
     */
    public static void onApplicationEvent(int eventCode, Object... args) {
        LogUtil.d("ChannelInterface onApplicationEvent");

        _channelAPI.onApplicationEvent(eventCode, args);
    }

    /**
     * These getters read the `UnionSdkInfo` and `DeviceInfo` singletons, so they do not depend on
     * the channel or on `init`.
     */
    public static String getGameId() {
        return UnionSdkInfo.getInstance().getGameId();
    }

    public static String getChannelID() {
        return UnionSdkInfo.getInstance().getChannelId();
    }

    public static String getGameChannelId() {
        return UnionSdkInfo.getInstance().getGameChannelId();
    }

    public static String getGameName() {
        // The game name is the app name held by `DeviceInfo`, not a value from `UnionSdkInfo`.
        return DeviceInfo.getInstance().getAppName();
    }
    public static String getGameVersion() {
        return UnionSdkInfo.getInstance().getVersionName();
    }


    /**
     * Forwards the activity result to the channel on the UI thread, with all four values captured
     * as final.
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.onActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }

    /**
     * 通过反射加载渠道实现类
     **/
    public static void loadChannelImp() {
        // Calls the static no-arg `instantialize` method of a class found by its fixed name, since
        // `invoke(null)` only works for a static method, and casts the result to `ChannelAPI`.
        LogUtil.d("ChannelInterface load channel implement");
        try {
            _channelAPI = (ChannelAPI) Class.forName("com.evdelix.union.dl_base.channelapi.Instantializer").getMethod("instantialize").invoke(null);
            LogUtil.d("ChannelInterface load real channel implement");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        }
    }

    /**
     * Converts the parameter map to a `JSONObject` and passes it to the channel on the UI thread.
     */
    public static void uploadUserData(final Activity activity, final Map<String, Object> params) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.i("ChannelInterface uploadUserData HashMap: " + String.valueOf(params));
                // "action" must be present as an Integer. Unboxing a missing value throws, and so
                // does casting a value of another type.
                int action = (Integer) params.get("action");
                // Actions below 6 need `init` to have succeeded. For example, action 3 before
                // `init` throws on the UI thread, while action 6 is forwarded.
                if (!isInit && action < 6) {
                    throw new EvdelixRuntimeException("invoke uploadUserData, sdk not init");
                }

                _channelAPI.getUserAPI().uploadUserData(activity, new JSONObject(params));
            }
        });
    }


    /**
     * Forwards start events to the channel on the UI thread, with no `isInit` or permission gate.
     */
    public static void onStart(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onStart(activity);
            }
        });

    }

    /**
     * Passes the new intent through to the channel's user API unchanged, on the UI thread.
     */
    public static void onNewIntent(final Activity activity,final Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onNewIntent(activity,intent);
            }
        });
    }

    /**
     * The focus change is forwarded with null as the third argument to the channel.
     */
    public static void onWindowFocusChanged(final Activity activity,final boolean focus) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onWindowFocusChanged(activity, focus,null);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. `PermissionTools`, where `init` made its
     * permission requests, gets the result first, and then the channel's user API does.
     */
    public static void onRequestPermissionsResult(final Activity activity,int requestCode,String[] permissions,int[] grantResults){
        PermissionTools.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
        _channelAPI.getUserAPI().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    /**
     * @apiNote  展示banner广告
     * @param activity 当前界面的实例
     * @param params 展示广告的参数
     * @param adLoadListener 广告加载的监听器
     * @param adShowListener 广告展示的监听器
     * @param appDownloadListener app下载广告监听器
     */
    public static void showBannerAd(Activity activity, Map<String, Object> params, AdLoadListener adLoadListener,
                                    AdShowListener adShowListener,AppDownloadListener appDownloadListener){
        // Like the other ad calls, this goes straight to the channel on the caller's thread, with
        // no `isInit` check. The listeners are passed through for the channel to call.
        _channelAPI.showBannerAd(activity,params,adLoadListener,adShowListener,appDownloadListener);
    }

    /**
     * @apiNote  展示视频广告
     * @param activity 当前界面的实例
     * @param params 展示广告的参数
     * @param adLoadListener 广告加载的监听器
     * @param adShowListener 广告展示的监听器
     * @param appDownloadListener app下载广告监听器
     */
    public static void showRewardVideoAd(Activity activity, Map<String, Object> params, AdLoadListener adLoadListener,
                                         AdShowListener adShowListener,AppDownloadListener appDownloadListener){
        // The reward-video request is forwarded with its listeners unchanged, so which callbacks
        // fire depends on the channel.
        _channelAPI.showRewardVideoAd(activity,params,adLoadListener,adShowListener,appDownloadListener);
    }

    /**
     * @apiNote  展示全屏广告
     * @param activity 当前界面的实例
     * @param params 展示广告的参数
     * @param adLoadListener 广告加载的监听器
     * @param adShowListener 广告展示的监听器
     * @param appDownloadListener app下载广告监听器
     */
    public static void showFullScreenAd(Activity activity, Map<String, Object> params, AdLoadListener adLoadListener,
                                        AdShowListener adShowListener,AppDownloadListener appDownloadListener){
         // Same direct forwarding as the banner call. Parameters and listeners pass through
         // unchanged.
         _channelAPI.showFullScreenAd(activity,params,adLoadListener,adShowListener,appDownloadListener);
    }

    /**
     * @apiNote  展示模板广告
     * @param activity 当前界面的实例
     * @param params 展示广告的参数
     * @param adLoadListener 广告加载的监听器
     * @param adShowListener 广告展示的监听器
     * @param appDownloadListener app下载广告监听器
     */
    public static void showNativeExpressAd(Activity activity, Map<String, Object> params, AdLoadListener adLoadListener,
                                           AdShowListener adShowListener,AppDownloadListener appDownloadListener){
        // Native express ads are handed to the channel with the caller's map and listeners
        // unchanged.
        _channelAPI.showNativeExpressAd(activity,params,adLoadListener,adShowListener,appDownloadListener);
    }

    /**
     * @apiNote  展示开屏广告
     * @param activity 当前界面的实例
     * @param params 展示广告的参数
     * @param adLoadListener 广告加载的监听器
     * @param adShowListener 广告展示的监听器
     * @param appDownloadListener app下载广告监听器
     */
    public static void showSplashAd(Activity activity,Map<String, Object> params, AdLoadListener adLoadListener,
                                    AdShowListener adShowListener,AppDownloadListener appDownloadListener){
        // Forwarded immediately, on the caller's thread. Nothing here waits for `init`.
        _channelAPI.showSplashAd(activity,params,adLoadListener,adShowListener,appDownloadListener);
    }

    /**
     * @apiNote 广告点击埋点
     * @param adType 广告类型
     * @param action 广告事件
     * @param codeId 广告位id
     */
    public static void reportAdPoint(String adType,String action,String codeId){
        // All three strings are passed through to the channel unchanged, synchronously and without
        // an `isInit` check.
        _channelAPI.reportAdPoint(adType,action,codeId);
    }

}
