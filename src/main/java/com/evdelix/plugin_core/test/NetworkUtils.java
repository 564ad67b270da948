/*
 * Describes the current connection as a short type name for reporting.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * The active network's type name (e.g. "WIFI", "MOBILE"), or "NONE" without a connection.
     */
    public static String getCurrentNetworkType(Context context) {
        try {
            // A missing service, no active network, a network not yet connected or any exception
            // all give "NONE", so callers never get null.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            return info.getTypeName();
        } catch (Exception e) {
            return "NONE";
        }
    }
}
