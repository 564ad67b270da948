/*
 * Umeng analytics calls: init, session resume and pause, events with a string map, page start and
 * end, and the session continuation interval in milliseconds.
 */
package com.evdelix.plugin_common_classes.protocol;

import android.content.Context;

import java.util.Map;

/**
 * The Umeng analytics calls of UmengProxyImpl.
 */
public interface IUmengProtocol {
    void init(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onEvent(Context context, String event_id, Map<String, String> data);

    void onPageStart(String data);

    void onPageEnd(String data);

    void setSessionContinueMillis(long millis);
}
