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
    /** One entry per report: "adType,action,codeId". */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

    public static void reportAdPointHttp(String adType, String action, String codeId) {
        Log.d("ChjPointManager", "reportAdPointHttp " + adType + "," + action + "," + codeId);
        REPORTS.add(adType + "," + action + "," + codeId);
    }
}
