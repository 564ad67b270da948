/*
 * Formats the current moment in the device's default time zone with a fixed pattern.
 */
package com.evdelix.plugin_core.test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Now as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateAndTime() {
        // Locale.US keeps the digits ASCII whatever the device language is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
