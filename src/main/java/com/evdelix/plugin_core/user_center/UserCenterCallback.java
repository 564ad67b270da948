/*
 * Static operations the user-center page calls on the SDK: device and debug details as JSON, the
 * user's ids and token as JSON, logout with a toast, and recording a real-name result. Each one
 * reads the user and context from EvdelixSdkApi at call time, so results reflect whoever is logged
 * in at that moment.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.test.NetworkUtils;
import com.evdelix.plugin_core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心网页回调到SDK的操作
 */
public class UserCenterCallback {

    public static String getDebugInfo() {
        // Starts from the device map, so the result holds net_type, model and os_version plus
        // package_name and union_user_id. A JSONException keeps the keys added so far.
        JSONObject json = new JSONObject(getDeviceInfo());
        try {
            Context context = EvdelixSdkApi.getContext();
            if (context != null) {
                json.put("package_name", context.getPackageName());
            }
            UnionUserInfo user = EvdelixSdkApi.getUnionUserInfo();
            // With no logged-in user the id is an empty string, so the key is never dropped.
            json.put("union_user_id", user == null ? "" : user.getUnion_user_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static void logout(Activity activity, String msg) {
        LogUtil.d("UserCenterCallback logout");
        EvdelixSdkApi.logout(activity, null);
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public static String getUnionUserInfo() {
        // With no user the result is the empty object "{}".
        JSONObject json = new JSONObject();
        UnionUserInfo user = EvdelixSdkApi.getUnionUserInfo();
        if (user != null) {
            try {
                json.put("appId", user.getUnion_app_id());
                json.put("accessToken", user.getAccess_token());
                json.put("userId", user.getUnion_user_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public static Map<String, String> getDeviceInfo() {
        Map<String, String> info = new HashMap<>();
        Context context = EvdelixSdkApi.getContext();
        // Without a context the network type is empty rather than "NONE".
        info.put("net_type", context == null ? "" : NetworkUtils.getCurrentNetworkType(context));
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        return info;
    }

    public static void realNameCallback(Context context, int flag) {
        LogUtil.d("UserCenterCallback realNameCallback flag = " + flag);
        UnionUserInfo user = EvdelixSdkApi.getUnionUserInfo();
        // Only flag 1 is stored. Any other flag leaves the user's real-name type as it was, and a
        // missing user is ignored.
        if (user != null && flag == 1) {
            user.setUnion_realname_type(flag);
        }
    }
}
