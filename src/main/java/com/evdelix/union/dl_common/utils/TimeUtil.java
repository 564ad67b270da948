/*
 * Reads the wall clock in milliseconds, or in whole seconds with the remainder truncated, so 1999
 * ms gives 1.
 */
package com.evdelix.union.dl_common.utils;

public class TimeUtil {

    /**
     * 当前时间，毫秒
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间，秒
     */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
