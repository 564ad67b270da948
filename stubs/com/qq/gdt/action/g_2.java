package com.qq.gdt.action;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the GDT SDK's internal activity tracker (g_2), which exists once GDTAction is
 * initialised. It keeps the foreground state and start/stop counts and records every call.
 */
public class g_2 {
    public static g_2 mInstance;

    /** Every call, e.g. "foreground", "RESUME DLProxyActivity", "setA 1". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final Context context;
    public boolean inForeground;
    public int startCount;
    public int stopCount;

    g_2(Context context) {
        this.context = context;
    }

    public void foreground() {
        inForeground = true;
        calls.add("foreground");
    }

    public void background() {
        inForeground = false;
        calls.add("background");
    }

    public void onResumeAndPause(Activity activity, String state) {
        calls.add(state + " " + (activity == null ? "null" : activity.getClass().getSimpleName()));
    }

    public void setA(int count) {
        startCount += count;
        calls.add("setA " + count);
    }

    public void setB(int count) {
        stopCount += count;
        calls.add("setB " + count);
    }
}
