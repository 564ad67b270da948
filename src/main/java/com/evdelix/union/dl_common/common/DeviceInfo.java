/*
 * Process-wide singleton that caches the app label and a device id. init fills both, and
 * getDeviceId reads the id from the evdelix_device preferences or, on first use, generates a
 * random UUID and stores it there.
 */
package com.evdelix.union.dl_common.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备与应用信息，设备号首次生成后保存在本机
 */
public class DeviceInfo {

    private static final DeviceInfo sInstance = new DeviceInfo();

    private String appName;
    private String deviceId;

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        appName = String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        getDeviceId(activity);
    }

    /**
     * 应用名与设备号属于整个进程，活动销毁后仍保留 init 时读到的值
     */
    public void onDestroy(Activity activity) {
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Only a call made while deviceId is unset touches storage; later calls return the cached
     * field, so the id stays the same until the app's data is cleared.
     */
    public String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences sp = context.getSharedPreferences("evdelix_device", Context.MODE_PRIVATE);
            deviceId = sp.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                sp.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }
}
