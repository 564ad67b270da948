package com.elsavia.service;

import com.elsavia.sdk.GismSDK;

/**
 * Stand-in for the UC (Gism) SDK's launch listener, which no registry serves. DetectRecorder tells
 * it each launch with whether it was the first and whether it was kept; kept launches go to
 * GismSDK's record.
 */
public class a_2 {

    public void a(long timestamp, boolean isFirstRun, boolean saved) {
        if (saved) {
            GismSDK.recordLaunch(timestamp, isFirstRun);
        }
    }
}
