/*
 * Routes each channel call to the static EvdelixSdkApi facade instead of DlogSdk, and turns its
 * UnionCallBack and ExitCallBack results into integer codes on IDispatcherCb. onCreate initialises
 * the facade, registers a logout listener and runs initSdk. login fills DLUserInfo with the union
 * user id and authorize code. onLoginRsp then parses the server's login reply and stores the token
 * and uid in fields. buy reads that stored token, so onLoginRsp must succeed before a purchase, or
 * the order carries a null token.
 */
package com.evdelix.evdelix_dsdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.ExitCallBack;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.core.server.login.LoginResponse;
import com.evdelix.evdelix_dsdk.InnerInitCallback;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.JsonMaker;
import com.evdelix.union.dl_common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every IEvdelixSdkApi method is overridden here, and only init also runs the parent's version. So
 * the parent's socket setup at login and its release in onDestroy do not happen for this class.
 */
public class EvdelixDsdk9570Api extends DlogSdkApi {

    /**
     * Set only by onLoginRsp, which passes it to EvdelixSdkApi; nothing else in this class reads
     * it.
     */
    private String union_user_id;
    /**
     * Token from the last parsed login reply. It stays null until onLoginRsp succeeds and goes
     * into every PayInfo that buy builds.
     */
    private String accessToken;

    @Override
    public void init(Activity splashActivity, IDispatcherCb initCb, InnerInitCallback agentCallBack) {
        // Runs the DlogSdk init flow, so initCb and agentCallBack get the parent's results; the
        // EvdelixSdkApi setup happens later, in onCreate.
        super.init(splashActivity, initCb, agentCallBack);
    }

    @Override
    public void onCreate(Activity activity, IDispatcherCb logoutCb, IAccountActionListener accountActionListener, InnerInitCallback callBack) {


        // The facade is initialised first, then the logout listener is registered, and only after
        // that does initSdk run; callBack is answered from initSdk's result.
        EvdelixSdkApi.init(activity);
        //9570初始化完成之后另外注册logoutCb的回掉
        EvdelixSdkApi.setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.d("UnionRebuild setLogoutCallBack onSuccess");
                // logoutCb wins when both are present; accountActionListener is used only when
                // logoutCb is null, and it is not told about failures.
                if (logoutCb != null) {
                    LogUtil.d("UnionRebuild logoutCb");
                    logoutCb.onFinished(22, null);
                } else if (accountActionListener != null) {
                    LogUtil.d("UnionRebuild accountActionListener");
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("UnionRebuild setLogoutCallBack onSuccess");
                if (logoutCb != null) {
                    logoutCb.onFinished(23, null);
                }
            }
        });


        // callBack receives null in both branches; the failure message is only logged.
        EvdelixSdkApi.initSdk(activity, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.d("UnionRebuild init onSuccess");
                callBack.onSuccess(null);
            }
            @Override
            public void onFailure(String msg) {
                LogUtil.d("UnionRebuild init onFailure : " + msg);
                callBack.onFailure(null);
            }
        });
    }


    @Override
    public void login(Activity activity, final DLUserInfo dLUserInfo, final String mChannelId, final IDispatcherCb cb) {
        LogUtil.d("UnionRebuild  doLogin");
        EvdelixSdkApi.login(activity, new UnionCallBack<LoginResponse>() {
            @Override
            public void onFailure(String msg) {
                LogUtil.d("UnionRebuild login onFailure : " + msg);
                cb.onFinished(4, null);
            }
            @Override
            public void onSuccess(LoginResponse data) {
                LogUtil.i("UnionRebuild login success");
                String authorize_code = data.getAuthorizeCode();
                LogUtil.i("UnionRebuild authorize_code received");
                // The SDK's union user id becomes the uid, and the authorize code becomes
                // sessionID, which makeLoginResponse receives as the session value.
                dLUserInfo.uid = data.getUnionUserId();
                dLUserInfo.name = "";
                dLUserInfo.sessionID = authorize_code;

                // Unlike DlogSdkApi, the fifth argument is false here.
                JSONObject loginRes = JsonMaker.makeLoginResponse(dLUserInfo.uid, dLUserInfo.name, dLUserInfo.sessionID, mChannelId,false, "");
                cb.onFinished(0, loginRes);
                LogUtil.d("userInfo = " + dLUserInfo);

            }
        });
    }

    @Override
    public void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel, String serverId, String serverName, String productName, String productId, String productDesc, int productAmount, int totalCharge, String payCallbackUrl, String extraData, IDispatcherCb cb) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOut_trade_no(orderId);
        payInfo.setTotal_charge(totalCharge);
        // Null unless onLoginRsp has already parsed a login reply.
        payInfo.setAccess_token(accessToken);
        payInfo.setAsync_callback_url(payCallbackUrl);
        payInfo.setProduct_id(productId);
        payInfo.setProduct_name(productName);
        payInfo.setProduct_amount(productAmount);
        payInfo.setProduct_desc(productDesc);
        // Integer arithmetic: productAmount 60 and totalCharge 600 give 6000 / 600 = 10, while 7
        // and 300 give 700 / 300 = 2, dropping the fraction. totalCharge must not be 0, or
        // ArithmeticException is thrown before pay is reached, and productAmount * 100 must fit in
        // an int.
        payInfo.setRate(productAmount * 100 / totalCharge);
        payInfo.setRole_id(roleId);
        payInfo.setRole_name(roleName);
        payInfo.setServer_id(serverId);
        // The order id is sent twice, as out_trade_no and as the extend value.
        payInfo.setExtend(orderId);

        // Success and failure map to codes 0 and 11, as in DlogSdkApi.
        EvdelixSdkApi.pay(activity, payInfo, new UnionCallBack<Void>() {
            @Override
            public void onFailure(String msg) {
                LogUtil.d("UnionRebuild buy onFailure : " + msg);
                cb.onFinished(11, null);
            }

            @Override
            public void onSuccess(Void data) {
                LogUtil.d("UnionRebuild buy onSuccess");
                cb.onFinished(0, null);
            }
        });
    }

    @Override
    public void exit(Activity activity, final IDispatcherCb cb) {
        // Both choices report code 25 and differ only in the JSON: content 33 with msg 继续游戏
        // (continue game) or content 32 with 退出游戏 (exit game).
        EvdelixSdkApi.exit(activity, new ExitCallBack() {
            @Override
            public void onContinueGame() {
                LogUtil.d("UnionRebuild exit onContinueGame 继续游戏");
                JSONObject msg = new JSONObject();
                // org.json's put throws JSONException only for a null key or a non-finite number,
                // so with these literals cb always gets all three keys.
                try {
                    msg.put("msg", "继续游戏");
                    msg.put("content", 33);
                    msg.put("extra", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onFinished(25, msg);
            }

            @Override
            public void onExitGame() {
                LogUtil.d("UnionRebuild exit onExitGame 退出游戏");
                JSONObject msg = new JSONObject();
                try {
                    msg.put("msg", "退出游戏");
                    msg.put("content", 32);
                    msg.put("extra", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onFinished(25, msg);
            }
        });
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Forwarded to the facade instead of the parent's DlogSdk call.
        EvdelixSdkApi.onApplicationCreate(application);
    }

    /**
     * The game's logout is answered here with 22 (23 on failure); the callback registered in
     * onCreate answers logouts the game did not ask for.
     */
    @Override
    public void logout(Activity activity, final IDispatcherCb cb) {
        EvdelixSdkApi.logout(activity, new UnionCallBack() {
            @Override
            public void onFailure(String msg) {
                cb.onFinished(23, null);
            }

            @Override
            public void onSuccess(Object data) {
                cb.onFinished(22, null);
            }
        });
    }

    /**
     * Expects {"loginInfo":{"token":...,"uid":...}}. A missing key throws JSONException, which is
     * caught, and EvdelixSdkApi.onLoginRsp is then skipped.
     */
    @Override
    public void onLoginRsp(Activity activity, String loginRsp) {
        LogUtil.d("UnionRebuild loginRsp received");

        try {
            // A malformed string, a missing loginInfo object, or a missing token or uid all end in
            // the catch. accessToken is assigned before uid is read, so it can already be updated
            // when uid is missing.
            JSONObject obj = new JSONObject(loginRsp);
            JSONObject objLoginInfo = obj.getJSONObject("loginInfo");
            accessToken = objLoginInfo.getString("token");
            union_user_id = objLoginInfo.getString("uid");
            LogUtil.d("token received");
            LogUtil.d("union_user_id = " + union_user_id);


            // The facade gets a fresh UnionUserInfo holding the token and uid just parsed.
            UnionUserInfo unionUserInfo = new UnionUserInfo();
            unionUserInfo.setAccess_token(accessToken);
            unionUserInfo.setUnion_user_id(union_user_id);
            EvdelixSdkApi.onLoginRsp(activity, unionUserInfo);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    //----------------------------------------以下为生命周期对应的方法

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        // cb is not used; each lifecycle hook below passes only the activity to the facade.
        EvdelixSdkApi.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        EvdelixSdkApi.onPause(activity);
    }


    @Override
    public void onStart(Activity activity) {
        EvdelixSdkApi.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        EvdelixSdkApi.onStop(activity);
    }


    @Override
    public void onDestroy(Activity activity) {
        EvdelixSdkApi.onDestroy(activity);
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // The activity argument is dropped; the facade receives only the codes and the intent.
        EvdelixSdkApi.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void uploadUserData(Activity activity, JSONObject object) {
        EvdelixSdkApi.uploadUserData(activity,object);
    }


    //权限回调
    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the facade with their arrays as received.
        EvdelixSdkApi.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
