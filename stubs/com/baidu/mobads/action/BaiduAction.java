package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu ads user-action SDK, which no registry serves. It keeps its settings and
 * records the actions it is given instead of sending them.
 */
public class BaiduAction {
    /** Every logged action, "NAME" or "NAME {json}", in order. */
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    public static long userActionSetId;
    public static String appSecretKey;
    public static int activateInterval;
    public static int privacyStatus;
    public static boolean printLog;
    public static int lastPermissionRequestCode = -1;

    public static void init(Context context, long userActionSetId, String appSecretKey) {
        BaiduAction.userActionSetId = userActionSetId;
        BaiduAction.appSecretKey = appSecretKey;
    }

    public static void setActivateInterval(Context context, int days) {
        activateInterval = days;
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void setPrintLog(boolean print) {
        printLog = print;
    }

    public static void logAction(String actionType) {
        actions.add(actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        actions.add(actionType + " " + actionParam);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        lastPermissionRequestCode = requestCode;
    }
}
