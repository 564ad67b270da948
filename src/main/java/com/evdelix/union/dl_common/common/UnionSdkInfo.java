/*
 * Lazily created singleton exposing the game, channel and app key values from the config JSON,
 * plus the app's version name. The first getInstance call needs UnionSDKManager.init to have run,
 * because construction reads through that context.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.union.dl_common.utils.LogUtil;

import org.json.JSONObject;

/**
 * 游戏与渠道的编号，读自 assets/evdelix_chameleon/channel_config.json
 */
public class UnionSdkInfo {

    private static UnionSdkInfo sInstance;

    /**
     * Starts as an empty object, so when no config loads each optString getter returns its default
     * instead of throwing.
     */
    private JSONObject config = new JSONObject();
    private String versionName;

    public static synchronized UnionSdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new UnionSdkInfo(UnionSDKManager.getInstance().getCommonContext());
        }
        return sInstance;
    }

    private UnionSdkInfo(Context context) {
        JSONObject json = ConfigUtils.getConfigJson(context);
        if (json != null) {
            config = json;
        }
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.e("UnionSdkInfo read version error: " + e.getMessage());
        }
    }

    public String getGameId() {
        return config.optString("GAME_ID");
    }

    public String getChannelId() {
        return config.optString("CHANNEL_ID");
    }

    public String getGameChannelId() {
        return config.optString("GAME_CHANNEL_ID");
    }

    public String getAppKey() {
        return config.optString("APP_KEY");
    }

    public String getVersionName() {
        return versionName;
    }
}
