/** Stand-in for the DlogSdk SDK, which no registry serves: reads the application's manifest meta-data. */
package com.dwebl.loggsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class XmlTools {

    /** The meta-data value as text (aapt may store numbers and booleans typed), or "" when absent. */
    public static String getXmlTagWithKey(Context context, String key) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** true only when the meta-data holds true (or the text "true"). */
    public static boolean getBooleanMetaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("XmlTools", "no application info", e);
            return null;
        }
    }
}
