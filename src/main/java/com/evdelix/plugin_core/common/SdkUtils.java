package com.evdelix.plugin_core.common;

import android.content.Context;

import com.evdelix.plugin_core.utils.ConfigUtils;

import org.json.JSONObject;

public class SdkUtils {

    /**
     * APP_ID of the channel configuration, or "" when it cannot be read.
     */
    public static String getAppId(Context context) {
        JSONObject config = ConfigUtils.getConfigJson(context);
        return config == null ? "" : config.optString("APP_ID");
    }
}
