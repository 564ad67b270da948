/**
 * Stand-in for the device fingerprint SDK (com.base.device), which no registry serves: gives an id
 * for this device, made once and kept in SharedPreferences.
 */
package com.base.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FingerInfo {
    private static final String PREFS = "base_device_finger";
    private static final String KEY_ID = "device_id";
    private static FingerInfo sInstance;

    public static synchronized FingerInfo getFinger(Context context) {
        if (sInstance == null) {
            sInstance = new FingerInfo();
        }
        return sInstance;
    }

    public synchronized String getImei(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
