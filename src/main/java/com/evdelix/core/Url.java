/*
 * Holds the service addresses the SDK calls as static strings; the user center, addiction and
 * recall fields are not final, so other code can reassign them at runtime.
 */
package com.evdelix.core;

public class Url {


    public static String USER_CENTER_URL = "https://m.gamesite.example/sdk/ucenter";
    public static String ADDICTION_URL = "https://authorize.sdkhost.example/v1/userCenter/addictionUI?from=android";

    public static final String DATA_ANALYSIS_URL = "https://data.sdkhost.example/v1/getClickData";

    public static String RECALL_URL = "https://authorize.sdkhost.example/v1/game/replacePlanRecall";

    ///插件替换提示信息获取地址
    public static final String GET_PLUGIN_UPDATE_INFO = "https://authorize.sdkhost.example/v1/game/sdkReplacePlan";

}
