/*
 * Wraps Umeng analytics in a lazily created singleton. init reads the app key from XML config,
 * builds the channel from the plugin version in the config JSON, and starts Umeng only when a key
 * was found. onEvent checks that flag and sends through the context saved by init, so init must be
 * called first. The page, resume, pause, session and error-report calls go straight to
 * MobclickAgent without the check. reportFailureError formats a multi-line text report, with
 * network type and time, before handing it to Umeng.
 */
package com.evdelix.plugin_core.common.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.plugin_common_classes.protocol.IUmengProtocol;
import com.evdelix.plugin_core.test.NetworkUtils;
import com.evdelix.plugin_core.test.TimeUtils;
import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * 友盟统计
 */

public class UmengProxyImpl implements IUmengProtocol {
    /**
     * Event IDs shared with other code; the download flow sends DOWNLOAD_SUCCESS when a file
     * finishes.
     */
    public static final String INSTALL_SUCCESS = "install_success";
    public static final String DOWNLOAD_SUCCESS="download_success";
    private final String UMENG_APPKEY = "umeng_appkey";
    private final String SDK_VERSION = "sdk_version";

    private static UmengProxyImpl mInstance;
    private Context mContext;
    private String umengAppkey;
    private String umengChannel;
    /**
     * True only when init found a non-empty app key; it stays false before init runs.
     */
    private boolean umengOpen;


    private UmengProxyImpl() {

    }

    /**
     * Synchronized so that concurrent first calls still build a single instance.
     */
    public synchronized static UmengProxyImpl newInstance() {
        if (mInstance == null)
            mInstance = new UmengProxyImpl();
        return mInstance;
    }

    @Override
    public void init(Context context) {
        mContext = context;
        umengAppkey = XmlUtils.getXmlTagWithKey(context,UMENG_APPKEY);
        // For example, plugin version 3.1.0 gives the channel dsdk_3.1.0, and a missing config
        // JSON gives dsdk_.
        umengChannel = "dsdk_" + getPluginVersion(context);
        umengOpen = !TextUtils.isEmpty(umengAppkey);

        if (umengOpen) {
            UMConfigure.init(context,umengAppkey,umengChannel,UMConfigure.DEVICE_TYPE_PHONE,null);
            LogUtil.d("youmeng proxy 初始化init");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            // Used only for the debug log below; either entry may be null.
            String[] deviceInfo = getTestDeviceInfo(context);
            LogUtil.d("youmeng device id =" + deviceInfo[0] + " mac = " + deviceInfo[1] + " umengChannel = " + umengChannel);
        }

    }

    @Override
    public void onResume(Context context) {
        // Unlike onEvent, this runs whether or not an app key was found.
        MobclickAgent.onResume(context);
        LogUtil.d("youmeng proxy onResume");
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
        LogUtil.d("youmeng proxy onPause");
    }

    @Override
    public void onEvent(Context context,String event_id,Map<String,String> data) {
        if (umengOpen) {
            // A null map sends the event without attributes; the context argument is ignored in
            // favour of mContext.
            if (data != null) {
                MobclickAgent.onEvent(mContext, event_id, data);
            } else {
                MobclickAgent.onEvent(mContext, event_id);
            }
            LogUtil.d("youmeng proxy event_id " + event_id);
        }
    }

    @Override
    public void onPageStart(String data) {
        MobclickAgent.onPageStart(data);
    }

    @Override
    public void onPageEnd(String data) {
        MobclickAgent.onPageEnd(data);
    }

    /**
     * Each line is label:value followed by CRLF. The network type is read through mContext, so
     * init must have run first.
     */
    public void reportFailureError(String url,int errorCode,String msg){
        StringBuilder errorData = new StringBuilder();
        errorData.append("url:"+url+"\r\n")
                .append("error_msg:"+msg+"\r\n")
                .append("error_code:"+errorCode+"\r\n")
                .append("new_type:"+ NetworkUtils.getCurrentNetworkType(mContext)+"\r\n")
                .append("error_time:"+ TimeUtils.getDateAndTime()+"\r\n");
        MobclickAgent.reportError(mContext,errorData.toString());
        LogUtil.d("youmeng proxy reportError: errorData="+errorData.toString());
    }
    @Override
    public void setSessionContinueMillis(long millis) {
        MobclickAgent.setSessionContinueMillis(millis);
        LogUtil.d("youmeng proxy setSessionContinueMillis");
    }

    /**
     * Always returns a two-element array, with the device ID at index 0 and the MAC at index 1.
     * Entries stay null when the context is null or a lookup throws, since the exception is
     * swallowed.
     */
    public static String[] getTestDeviceInfo(Context context){
        String[] deviceInfo = new String[2];
        if(context != null){
            try{
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            }catch(Exception e){

            }
        }
        return deviceInfo;
    }

    /**
     * Reads the SDK_VERSION field of the config JSON. It returns an empty string when the config
     * is missing, and also when the field is absent, because optString defaults to empty.
     */
    private String getPluginVersion(Context context) {
        JSONObject versionJson = ConfigUtils.getConfigJson(context);
        if (versionJson != null)
            return versionJson.optString("SDK_VERSION");
        return "";
    }

}
