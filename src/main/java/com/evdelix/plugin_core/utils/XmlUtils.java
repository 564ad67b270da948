package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from AndroidManifest.xml.
 */
public class XmlUtils {

    /**
     * The value as a string (aapt stores numbers as Integer or Float), or null when the key is
     * absent or the meta-data cannot be read.
     */
    public static String getXmlTagWithKey(Context context, String key) {
        Object value = getMetaData(context, key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * true only for a boolean true or the text "true"; false when the key is absent.
     */
    public static boolean getBooleanMetaData(Context context, String key) {
        Object value = getMetaData(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    private static Object getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (Exception e) {
            LogUtil.e("XmlUtils read meta-data " + key + " failed: " + e.getMessage());
            return null;
        }
    }
}
