/**
 * Stand-in for TalkingData's game analytics SDK (TalkingDataGA), which no registry serves. It
 * sends nothing; it records what it is given so tests can read it.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {

    /** One entry per call: "init,appId,channel", "event,name,params", "resume,Activity", "pause,Activity". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String appId, String channel) {
        record("init," + appId + "," + channel);
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        record("event," + eventId + "," + eventData);
    }

    public static void onResume(Activity activity) {
        record("resume," + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        record("pause," + activity.getClass().getSimpleName());
    }

    private static void record(String entry) {
        Log.d("TalkingDataGA", entry);
        EVENTS.add(entry);
    }
}
