/*
 * Packs the result of a channel login into one JSON object with fixed keys.
 */
package com.evdelix.union.dl_common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {

    /**
     * 渠道登录结果，ChannelInterface.casualGameLogin 按 guest 选择二次校验方式
     */
    public static JSONObject makeLoginResponse(String uid, String name, String sessionId, String channelId, boolean isGuest, String extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("session_id", sessionId);
            json.put("channel_id", channelId);
            // The guest flag is stored as 1 or 0, not as a boolean.
            json.put("guest", isGuest ? 1 : 0);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
