/*
 * Reports registration and purchase events to the Baidu action SDK from the host. Before that,
 * init reads the action set id and secret key through XmlUtils by key and configures BaiduAction,
 * so init must run before register or payComplete. Permission results are passed on to the SDK.
 * The activation, login, role, level, lifecycle and exit hooks do nothing.
 */
package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.JLibrary;
import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.XmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduHostPartners implements IHostAnalysisPartners {
    private final String BAIDU_USER_ACTION_SET_ID = "baidu_user_action_set_id";
    private final String BAIDU_APP_SECRET_KEY = "baidu_app_secret_key";

    /**
     * Walks the stack of a fresh Throwable and returns true when any frame is
     * Instrumentation.callApplicationOnCreate, which means the caller is running inside
     * Application.onCreate. Within this class its only use is the log line in init.
     */
    public static boolean isRunOnApplicationCreate() {
        final StackTraceElement[] stackArray = new Throwable().getStackTrace();

        for (StackTraceElement element : stackArray) {
            if ("android.app.Instrumentation".equals(element.getClassName())
                    && "callApplicationOnCreate".equals(element.getMethodName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(Context context) {
        LogUtil.e("isRunOnApplicationCreate:" + isRunOnApplicationCreate());
        // Long.parseLong throws NumberFormatException when the set id is null or not numeric.
        // HostAnalysisProxyImpl.init catches that, so Baidu setup is skipped rather than crashing
        // the host.
        String userActionSetId = XmlUtils.getXmlTagWithKey(context, BAIDU_USER_ACTION_SET_ID);
        String appSecretKey = XmlUtils.getXmlTagWithKey(context, BAIDU_APP_SECRET_KEY);
        JLibrary.InitEntry(context);
        BaiduAction.init(context, Long.parseLong(userActionSetId), appSecretKey);
        BaiduAction.setActivateInterval(context, 7);
        BaiduAction.setPrivacyStatus(1);
        BaiduAction.setPrintLog(true);
    }

    @Override
    public void active(Context context, boolean... switches) {
    }

    @Override
    public void register(String... args) {
        LogUtil.d("百度 Proxy register");
        BaiduAction.logAction("REGISTER");
    }

    @Override
    public void login(String... args) {

    }

    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo userInfo) {
        // Only the total charge is sent, under purchase_money. If put throws a JSONException, it
        // is printed and no PURCHASE action is logged. A null payInfo throws a
        // NullPointerException that reaches the caller, and the proxy's payComplete catches it.
        try {
            JSONObject actionProperties = new JSONObject();
            actionProperties.put("purchase_money", payInfo.getTotal_charge());
            BaiduAction.logAction("PURCHASE", actionProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createRole() {

    }

    @Override
    public void upgrade(int level) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults) {
        // The Activity argument is dropped, because BaiduAction only takes the request code,
        // permissions and results.
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
