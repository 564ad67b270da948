/**
 * Stand-in for the Superera analytics SDK, which no registry serves. It sends nothing; it records
 * each call it is given so tests can read them.
 */
package com.superera;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SupereraAnalysisSDK {
    /** One entry per call: the method name, then its arguments joined by ",". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String event) {
        Log.d("SupereraAnalysisSDK", event);
        EVENTS.add(event);
    }

    public static void setImeiData(String imei) {
        record("setImeiData:" + imei);
    }

    public static void initSDK(Context context, String appKey, String channel, String company, String appName) {
        record("initSDK:" + appKey + "," + channel + "," + company + "," + appName);
    }

    public static void onResume() {
        record("onResume");
    }

    public static void onPause() {
        record("onPause");
    }

    public static void logStartPlayAd(String adSource, String adType, String codeId, String extra, String channel, int index) {
        record("logStartPlayAd:" + adSource + "," + adType + "," + codeId + "," + extra + "," + channel + "," + index);
    }
}
