/*
 * Static helpers that store and read string, int and boolean values in a single app-private
 * preferences file named by USER. All methods share one cached preferences object. Each write
 * takes a new editor and commits it. Each read falls back to "", 0, false or a caller-given
 * default when the key is absent.
 */
package com.evdelix.union.dl_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    public static final String USER = "user";

    /**
     * Shared by every method; it is set on the first call and keeps pointing at the same object
     * afterwards.
     */
    private static SharedPreferences sharedPreferences;


    /**
     * Preferences from the first context are cached and reused for every later call, whatever
     * context is passed. The file is private to the app.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        // commit writes synchronously before returning, so the value is persisted by the time this
        // method ends.
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key) {
        // This stores back the same cached object that getSharedPreferences returned.
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(key, "");
    }

    public static int getInt(Context context, String key) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }
}
