/*
 * Thin wrappers over android.util.Log that send every level under one tag.
 */
package com.evdelix.union.dl_common.utils;

import android.util.Log;

/**
 * 联运SDK日志
 */
public class LogUtil {

    private static final String TAG = "EvdelixUnion";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
