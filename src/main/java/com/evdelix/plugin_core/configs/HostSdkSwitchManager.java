/*
 * Chooses the host configuration from the SDK_SWITCH meta-data value on each call, building a new
 * object every time.
 */
package com.evdelix.plugin_core.configs;

import android.content.Context;

import com.evdelix.plugin_core.utils.XmlUtils;

/**
 * 按 meta-data SDK_SWITCH（evdelix / xiyou）选择宿主配置，默认 evdelix
 */
public class HostSdkSwitchManager {
    public static final String SDK_SWITCH = "SDK_SWITCH";

    public static IHostSdkSwitch getSdkSwitchInstance(Context context) {
        // Exact, case-sensitive match: any other value, or none, gives SwitchEvdelix, and calling
        // equals on the constant keeps a null value from throwing.
        if ("xiyou".equals(XmlUtils.getXmlTagWithKey(context, SDK_SWITCH))) {
            return new SwitchXiyou();
        }
        return new SwitchEvdelix();
    }
}
