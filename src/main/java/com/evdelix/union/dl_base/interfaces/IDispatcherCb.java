/*
 * Single callback reporting a numeric result code together with a JSON payload.
 */
package com.evdelix.union.dl_base.interfaces;

import org.json.JSONObject;

public interface IDispatcherCb {

    void onFinished(int retCode, JSONObject data);
}
