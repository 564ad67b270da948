/*
 * Produces a server-issued signature for a set of parameters. getChannelSign first turns the JSON
 * parameters into a key-sorted string with mapJsonURLEncodeString. It posts that string as
 * sign_str to the channelSign endpoint and hands the returned sign field, or the failure, to the
 * caller's callback, which may be null.
 */
package com.evdelix.union.dl_base.channelapi;

import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class ChannelTools {

    public static void getChannelSign(JSONObject jsonParams, final HttpCallback<String> callback) {
        Map<String, Object> param = new HashMap<>();
        String urlParams = mapJsonURLEncodeString(jsonParams);
        param.put("sign_str", urlParams);
        RequestManager.request("https://api.game-platform.example/v1/channel/channelSign", param, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    // optString yields an empty string when the response has no sign field, so a
                    // successful call can still deliver "".
                    String sign = result.optString("sign");
                    if (callback != null) {
                        callback.onSuccess(sign);
                    }
                } else {
                    if (callback != null) {
                        // A null response body is reported as a failure with code -1 rather than
                        // passed on as a success.
                        callback.onFail(-1, "数据异常");
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
            }
        });

    }


    // 参数字段排序
    public static String mapJsonURLEncodeString(JSONObject jsonParams) {
        Map<String, String> map = new HashMap<>();
        String k, v;
        for (Iterator<String> it = jsonParams.keys(); it.hasNext(); ) {
            k = it.next();
            // optString renders every value as text, so numbers, booleans and nested objects all
            // appear quoted as strings in the output.
            v = jsonParams.optString(k);
            map.put(k, v);
        }
        Set<String> keyset = map.keySet();
        // TreeSet orders keys by natural String order, e.g. {"b":2,"a":"x"} yields
        // {"a":"x","b":"2"}, so the signed text does not depend on the JSON object's key order.
        TreeSet<String> sortSet = new TreeSet<>(keyset);
        String result = "{";
        for (String key : sortSet) {
            v = String.valueOf(map.get(key));
            result += JSONObject.quote(key) + ":" + JSONObject.quote(v) + ",";
        }
        // Removes the trailing comma, if any, before closing the brace.
        result = (sortSet.isEmpty() ? result : result.substring(0, result.length() - 1)) + "}";
        LogUtil.d("json result: " + result);
        return result;
    }

}
