package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the GDT (Tencent ads) user-action SDK, which no registry serves. It records the
 * actions it is given instead of sending them; init creates g_2.mInstance.
 */
public class GDTAction {
    /** Every logged action, "NAME" or "NAME {json}", in order. */
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    public static String userActionSetId;
    public static String appSecretKey;

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        GDTAction.userActionSetId = userActionSetId;
        GDTAction.appSecretKey = appSecretKey;
        if (g_2.mInstance == null) {
            g_2.mInstance = new g_2(context.getApplicationContext());
        }
    }

    public static void logAction(String actionType) {
        actions.add(actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        actions.add(actionType + " " + actionParam);
    }
}
