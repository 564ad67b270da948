/*
 * Forwards the host's analytics hooks to the Gism SDK: init reads the app ID and app name from XML
 * config keys and starts the SDK with the channel. After that, active, register, payComplete,
 * createRole, upgrade and onExit each make one matching SDK call and write a debug log. init must
 * run first. It casts the context to Application, so the caller has to pass the application
 * context. The resume, pause, permission-result and login hooks do nothing.
 */
package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.elsavia.sdk.GismConfig;
import com.elsavia.sdk.GismEventBuilder;
import com.elsavia.sdk.GismSDK;

/**
 * UC
 */
public class UcHostPartners implements IHostAnalysisPartners {
    /**
     * Keys looked up through XmlUtils, not the config values themselves.
     */
    private final String UC_APPID = "uc_appid";
    private final String APPNAME = "analysis_appname";
    @Override
    public void init(Context context) {
        String uc_app_id = XmlUtils.getXmlTagWithKey(context, UC_APPID);
        String uc_name = XmlUtils.getXmlTagWithKey(context, APPNAME);
        // The cast throws ClassCastException if init receives an Activity or any other context
        // that is not an Application.
        GismSDK.init(
                GismConfig.newBuilder((Application) context)
                        .appID(uc_app_id)
                        .appName(uc_name)
                        .appChannel(ChannelUtils.getChannal(context))
                        .build()
        );
        LogUtil.d("uc Proxy 初始化init uc_appid = "+uc_app_id + " uc_name = "+uc_name);
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void active(Context context,boolean... data) {
        GismSDK.onLaunchApp();
        LogUtil.d("uc Proxy active ");
    }

    @Override
    public void register(String... data) {
        // The register type defaults to fast_register, and a non-null first argument replaces it:
        // register("phone") reports phone, while register() reports fast_register.
        String type = "fast_register";
        if (data.length > 0 && data[0] != null){
            type = data[0];
        }
        // Always reported as a successful registration, whatever the caller's outcome.
        GismSDK.onEvent(
                GismEventBuilder.onRegisterEvent()
                        .isRegisterSuccess(true)
                        .registerType(type)
                        .build()
        );
        LogUtil.d("uc Proxy register");
    }

    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo userInfo) {
        // A null payInfo is dropped with no event and no log.
        if (payInfo!=null) {
            // The total charge is divided by 100 before it is reported, so a charge of 600 goes
            // out as 6; userInfo is not used.
            GismSDK.onEvent(
                    GismEventBuilder.onPayEvent()
                            .isPaySuccess(true)
                            .payAmount(payInfo.getTotal_charge() / 100)
                            .contentName(payInfo.getProduct_name())
                            .build()
            );
            LogUtil.d("uc Proxy payComplete");
        }
    }

    @Override
    public void createRole() {
        GismSDK.onEvent(
                GismEventBuilder.onRoleEVent()
                        .build()
        );
        LogUtil.d("uc Proxy createRole");
    }

    @Override
    public void login(String... data) {

    }

    @Override
    public void upgrade(int grade) {
        // The grade passed in is sent unchanged as the level.
        GismSDK.onEvent(
                GismEventBuilder.onUpgradeEvent()
                        .level(grade)
                        .build()
        );
        LogUtil.d("uc Proxy upgrade");
    }

    @Override
    public void onExit() {
        LogUtil.d("uc Proxy onExit");
        GismSDK.onExitApp();
    }
}
