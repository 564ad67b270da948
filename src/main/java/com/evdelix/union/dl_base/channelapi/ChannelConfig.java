/*
 * Plain holder for channel settings. toString leaves appKey out.
 */
package com.evdelix.union.dl_base.channelapi;

/**
 * 渠道中心化配置 (channel_config.json)
 */
public class ChannelConfig {

    public String appID;
    public String appKey;
    public String appName;

    @Override
    public String toString() {
        return "ChannelConfig{appID='" + appID + "', appName='" + appName + "'}";
    }
}
