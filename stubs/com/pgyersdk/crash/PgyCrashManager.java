package com.pgyersdk.crash;

/**
 * Stand-in for the Pgyer crash reporter, which no registry serves. register() counts how often it
 * was registered; no crash handler is installed and nothing is uploaded.
 */
public class PgyCrashManager {
    public static int registerCount;

    public static void register() {
        registerCount++;
    }
}
