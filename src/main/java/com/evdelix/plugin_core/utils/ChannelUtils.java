package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.text.TextUtils;

public class ChannelUtils {
    private static final String CHANNEL = "CHANNEL";
    private static final String DEFAULT_CHANNEL = "default";

    /**
     * The distribution channel from the CHANNEL meta-data, or "default" when it is not set.
     */
    public static String getChannal(Context context) {
        String channel = XmlUtils.getXmlTagWithKey(context, CHANNEL);
        return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
    }
}
