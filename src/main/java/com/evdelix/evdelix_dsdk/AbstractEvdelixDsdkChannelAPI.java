/*
 * Adapts the union channel base class to one of two SDK back ends and chains their start-up steps
 * through two InnerInitCallback relays. When the application's onCreate event arrives, the back
 * end is chosen once; init then starts the analytics SDK and the back end, handing it
 * agentCallBack. onCreate makes success on agentCallBack run the back end's onCreate with
 * callBack, and login makes success on callBack run the back end's login. Other lifecycle, payment
 * and result calls are forwarded to the back end, mostly before the base class sees them.
 */
package com.evdelix.evdelix_dsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.base.device.FingerInfo;
import com.evdelix.ad.interfaces.AdLoadListener;
import com.evdelix.ad.interfaces.AdShowListener;
import com.evdelix.ad.interfaces.AppDownloadListener;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.evdelix_dsdk.api.EvdelixDsdk9570Api;
import com.evdelix.evdelix_dsdk.api.DlogSdkApi;
import com.evdelix.evdelix_dsdk.api.IEvdelixSdkApi;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.dwebl.loggsdk.utils.XmlTools;
import com.superera.SupereraAnalysisSDK;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends lifecycle, account and payment calls to a single IEvdelixSdkApi chosen from the HAS_REGISTER
 * meta-data. It also drives SupereraAnalysisSDK in init, resume and pause. Subclasses must supply
 * the ad methods and reportAdPoint.
 */
public abstract class AbstractEvdelixDsdkChannelAPI extends SingleSDKChannelAPI.SingleSDK {

    /**
     * null means no back end has been chosen yet; the boxed Boolean lets initHasRegisterParams
     * tell that apart from false.
     */
    private Boolean hasRegister = null;
    /**
     * Set by login and passed to the back end's onLoginRsp; it is null if a login response arrives
     * before any login call.
     */
    private Activity mActivity;

    /**
     * Stored by logout and handed to the back end's onCreate from the agentCallBack success path,
     * so it is null if that path runs before any logout.
     */
    private IDispatcherCb logoutCb;

    /**
     * Relay passed to the back end's onCreate; login attaches the step that starts the back-end
     * login on its success.
     */
    private InnerInitCallback callBack = new InnerInitCallback();

    /**
     * Relay passed to the back end's init; onCreate attaches the step that runs the back end's
     * onCreate on its success.
     */
    private InnerInitCallback agentCallBack = new InnerInitCallback();

    /**
     * Null until onApplicationEvent receives event 2; after that it stays fixed for this instance.
     */
    private IEvdelixSdkApi sdkApi = null;

    @Override
    public void init(Activity activity, boolean debuggable, IDispatcherCb dispatcherCb) {

        LogUtil.d("UnionRebuild init");

        //设置启动参数
        SupereraAnalysisSDK.setImeiData(FingerInfo.getFinger(activity).getImei(activity));//皓石获取IMEI接口
        // Starts the analytics SDK with an empty second argument, the channel read by
        // ChannelUtils, a fixed name, and the app name from the ZHUODONG_APP_NAME tag; the IMEI is
        // set just before this call.
        SupereraAnalysisSDK.initSDK(activity,
                "",//可传为空
                ChannelUtils.getChannal(activity),
                "evdelix",
                XmlTools.getXmlTagWithKey(activity, "ZHUODONG_APP_NAME"));
        // agentCallBack, not callBack, goes here, so the back end's init result drives the
        // onCreate step registered in onCreate.
        sdkApi.init(activity, dispatcherCb, agentCallBack);
    }

    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);
        agentCallBack.setRealInitCallback(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                // Passes logoutCb as last stored and the inherited accountActionListener; callBack
                // is what later triggers login.
                sdkApi.onCreate(activity, logoutCb, accountActionListener, callBack);
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
    }

    /**
     * Called only from onApplicationEvent with the Application context. Every other method
     * dereferences sdkApi, so this must run first or those calls throw NullPointerException.
     */
    private void initHasRegisterParams(Context context) {
        // Only the first call chooses the implementation. true gives EvdelixDsdk9570Api and false
        // gives DlogSdkApi.
        if (null == hasRegister) {
            //判断是否托管
            hasRegister = XmlTools.getBooleanMetaData(context, "HAS_REGISTER");
            //定义参数
            sdkApi = hasRegister ? new EvdelixDsdk9570Api()
                    : new DlogSdkApi();
        }
    }

    @Override
    public void login(final Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
        super.login(activity, cb, listener);
        LogUtil.d("UnionRebuild  login");
        callBack.setRealInitCallback(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                dLUserInfo = new DLUserInfo();
                // A fresh DLUserInfo replaces the inherited field on each success and goes, with
                // the inherited mChannelId, to the back end's login.
                sdkApi.login(activity, dLUserInfo, mChannelId, cb);
            }

            @Override
            public void onFailure(String errorMessage) {
                // If the start-up chain fails, the login ends with code 4 and no data on the
                // caller's callback.
                cb.onFinished(4, null);
            }
        });
        // Assigned after the callback is registered, so it holds the activity of the latest login
        // call.
        mActivity = activity;
    }

    @Override
    public abstract void reportAdPoint(String adType, String action, String codeId);

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        LogUtil.d("UnionRebuild logout");
        this.logoutCb = cb;
        sdkApi.logout(activity, cb);
    }

    @Override
    public void buy(final Activity activity, String orderId, String roleId, String roleName,
                    String roleLevel, String serverId, String serverName, String
                            productName, String productId,
                    String payInfo, int productCount, int realPayMoney, String
                            notifyUrl,
                    String extraData, final IDispatcherCb cb) {

        // Every argument goes through unchanged, and the base class buy is not called.
        sdkApi.buy(activity, orderId, roleId, roleName,
                roleLevel, serverId, serverName, productName, productId, payInfo,
                productCount, realPayMoney, notifyUrl, extraData, cb);
    }


    @Override
    public void exit(Activity activity, IDispatcherCb cb) {
        LogUtil.d("UnionRebuild exit");
        sdkApi.exit(activity, cb);
    }


    @Override
    public boolean onLoginRsp(String response) {
        // The back end sees the response before the base class, and the base class result is what
        // gets returned.
        sdkApi.onLoginRsp(mActivity, response);
        return super.onLoginRsp(response);
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        LogUtil.d("UnionRebuild onResume");
        sdkApi.onResume(activity, cb);
        // The order is back end, then analytics, then base class; onPause keeps the same order.
        SupereraAnalysisSDK.onResume();

        super.onResume(activity, cb);


    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d("UnionRebuild onPause");
        sdkApi.onPause(activity);
        SupereraAnalysisSDK.onPause();
        super.onPause(activity);
    }


    @Override
    public void onStart(Activity activity) {
        LogUtil.d("UnionRebuild onStart");
        sdkApi.onStart(activity);
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d("UnionRebuild onStop");
        sdkApi.onStop(activity);
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("UnionRebuild onDestroy");
        sdkApi.onDestroy(activity);
        super.onDestroy(activity);
    }


    @Override
    public void onRestart(Activity activity) {
        LogUtil.d("UnionRebuild onRestart");
        // Unlike the other lifecycle methods, restart is not forwarded to the back end.
        super.onRestart(activity);
    }


    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public abstract void showFullScreenAd(Activity activity, Map<String, Object> map, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    @Override
    public abstract void showNativeExpressAd(Activity activity, Map<String, Object> map, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    @Override
    public abstract void showRewardVideoAd(Activity activity, Map<String, Object> map, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    @Override
    public abstract void showSplashAd(Activity activity, Map<String, Object> map, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    @Override
    public abstract void showBannerAd(Activity activity, Map<String, Object> map, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionRebuild onActivityResult");

        sdkApi.onActivityResult(activity, requestCode, resultCode, data);

        super.onActivityResult(activity, requestCode, resultCode, data);

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onApplicationEvent(int eventKey, Object... obj) {

        super.onApplicationEvent(eventKey, obj);

        // event 2: application onCreate
        if (2 == eventKey) {
            // obj[0] must be the Application; any other type makes this cast throw
            // ClassCastException.
            Application application = (Application) obj[0];
            initHasRegisterParams(application);
            sdkApi.onApplicationCreate(application);
        }

    }


    @Override
    public void uploadUserData(Activity activity, JSONObject jsonObject) {
        super.uploadUserData(activity, jsonObject);
        // Here the base class runs first, then the back end.
        sdkApi.uploadUserData(activity, jsonObject);
    }

    @Override
    public void openUserCenter(Activity activity, final IDispatcherCb cb) {

    }

    @Override
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Forwarded after the base class runs; the back end's method name is singular,
        // onRequestPermissionResult.
        sdkApi.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }
}
