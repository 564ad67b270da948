/*
 * Singleton that adds the common request fields and an md5 signature to a parameter map in place
 * and returns that same map.
 */
package com.evdelix.union.dl_common.network;

import com.evdelix.union.dl_common.common.DeviceInfo;
import com.evdelix.union.dl_common.common.UnionSDKManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.utils.EncryptUtil;
import com.evdelix.union.dl_common.utils.MapUtil;
import com.evdelix.union.dl_common.utils.TimeUtil;

import java.util.Map;

public class NetworkClient {

    private static final NetworkClient sInstance = new NetworkClient();

    public static NetworkClient getInstance() {
        return sInstance;
    }

    /**
     * 加入公共参数(game_id, channel_id, time, device_id)与签名: 按key排序的 k=v& 串接上 APP_KEY 的md5
     */
    public Map<String, Object> transferParams(Map<String, Object> params) {
        UnionSdkInfo info = UnionSdkInfo.getInstance();
        params.put("game_id", info.getGameId());
        params.put("channel_id", info.getChannelId());
        params.put("time", TimeUtil.unixTime());
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(UnionSDKManager.getInstance().getCommonContext()));
        // Any incoming sign is dropped first, so it never becomes part of the signed text.
        params.remove("sign");
        StringBuilder builder = new StringBuilder();
        // Each sorted entry adds key=value& with a trailing ampersand, and a null value prints as
        // null. A map holding only a=1 and b=2 would be signed as md5 of a=1&b=2& followed by the
        // app key.
        for (Map.Entry<String, Object> entry : MapUtil.sortMapByKey(params).entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        params.put("sign", EncryptUtil.md5(builder + info.getAppKey()));
        return params;
    }
}
