/*
 * Supplies the Evdelix host settings for IHostSdkSwitch: a fallback user-center URL, fixed recall,
 * analysis and update endpoints, SDK type 1 and a default web-view title, with no logout-page logo
 * handling.
 */
package com.evdelix.plugin_core.configs;

import android.text.TextUtils;
import android.view.View;

import com.evdelix.core.Url;

public class SwitchEvdelix implements IHostSdkSwitch{

    @Override
    public String getUserCenterDialogUrl(String url) {
        // A null or empty url falls back to Url.USER_CENTER_URL.
        return TextUtils.isEmpty(url) ? Url.USER_CENTER_URL:url;
    }

    @Override
    public String getPluginRecallUrl() {
        return Url.RECALL_URL;
    }

    @Override
    public String getAnalysisUrl() {
        return "https://data.analytics-host.example/v1/getClickData";
    }

    @Override
    public String getPluginUpdateUrl() {
        return "https://authorize.analytics-host.example/v1/game/sdkReplacePlan";
    }

    @Override
    public int getSdkType() {
        // Identifies this host; SwitchXiyou returns 2 for the same call.
        return 1;
    }

    //没有下面功能，空实现
    @Override
    public void showLogoInLogoutPage(View logoView) {

    }

    @Override
    public String getUserCenterWebViewDefaultTitle() {
        return "星河娱乐";
    }
}
