package com.evdelix.union.dl_base.channelapi;

import com.evdelix.evdelix_dsdk.EvdelixDsdkChannelAPI;

public class Instantializer {

    /**
     * 初始化渠道
     */
    public static ChannelAPI instantialize() {

        // 单SDK渠道
        return new ChannelAPIImp(new EvdelixDsdkChannelAPI());

    }

    /**
     * Binds the single-SDK wrapper to EvdelixDsdkChannelAPI. All setup happens in the superclass
     * constructor.
     */
    public static class ChannelAPIImp extends SingleSDKChannelAPI.SingleSDKInstantializer<EvdelixDsdkChannelAPI> {
        public ChannelAPIImp(EvdelixDsdkChannelAPI singleSDK) {
            super(singleSDK);
        }
    }

}
