package com.elsavia.sdk;

import com.elsavia.service.a_2;
import com.elsavia.service.detect.DetectRecorder;
import com.elsavia.service.detect.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the UC (Gism) analytics SDK, which no registry serves. It records the events it is
 * given instead of sending them. The app launch goes through the SDK's own DetectRecorder, which
 * keeps it at most once a calendar day; the listener a_2 then records the kept launches here.
 */
public class GismSDK {
    /** Every recorded event as text, e.g. "init appID=...", "launch first=true", "register {type=...}", "exit". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static GismConfig sConfig;

    public static void init(GismConfig config) {
        sConfig = config;
        events.add("init " + config);
    }

    public static void onLaunchApp() {
        if (sConfig == null) {
            return;
        }
        new DetectRecorder(sConfig.getApplication()).record(System.currentTimeMillis(), new b(new a_2()));
    }

    public static void onEvent(GismEventBuilder.Event event) {
        if (sConfig == null || event == null) {
            return;
        }
        events.add(event.toString());
    }

    public static void onExitApp() {
        if (sConfig == null) {
            return;
        }
        events.add("exit");
    }

    /** Called by the launch listener for a launch DetectRecorder kept. */
    public static void recordLaunch(long timestamp, boolean firstRun) {
        events.add("launch first=" + firstRun);
    }
}
