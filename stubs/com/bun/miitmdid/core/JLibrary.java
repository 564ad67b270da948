package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA device-identifier library (miit_mdid), which no registry serves. It loads
 * nothing native; it only remembers that it was set up and with which application context.
 */
public class JLibrary {
    public static Context context;
    public static int initCount;

    public static void InitEntry(Context ctx) {
        context = ctx.getApplicationContext();
        initCount++;
    }
}
