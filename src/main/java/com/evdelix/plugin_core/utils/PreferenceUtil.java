/*
 * Stores simple values in one private SharedPreferences file, opened on each call from the given
 * context. Writes use apply, so the change is in memory at once and reaches disk in the
 * background. A read right after a put sees the new value.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plugin core's own preferences file.
 */
public class PreferenceUtil {
    /**
     * Changing this name points every read at a new, empty file.
     */
    private static final String PREFS_NAME = "evdelix_plugin_core";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * "" when nothing is stored under key.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
