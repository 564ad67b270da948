/**
 * Stand-in for the DlogSdk SDK's ad point reporter, which no registry serves. It sends nothing; it
 * records each report it is given so tests can read them.
 */
package com.dwebl.loggsdk.logic.profit.chj;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChjPointManager {
    /** One entry per report: "requestId,adPointID,extra". */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

    public static void reportAdPointHttp(String requestId, String adPointID, String extra) {
        Log.d("ChjPointManager", "reportAdPointHttp " + requestId + "," + adPointID + "," + extra);
        REPORTS.add(requestId + "," + adPointID + "," + extra);
    }
}
