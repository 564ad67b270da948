/*
 * Thin wrappers over android.util.Log with one fixed tag.
 */
package com.evdelix.plugin_core.utils;

import android.util.Log;

/**
 * Plugin-core log lines, all under one tag.
 */
public class LogUtil {
    private static final String TAG = "EvdelixPlugin";

    public static void d(String msg) {
        // String.valueOf makes a null message log as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
