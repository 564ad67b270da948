/*
 * Supplies the Xiyou host settings for IHostSdkSwitch. It shares the user-center fallback and
 * endpoints used by SwitchEvdelix, but returns SDK type 2 and its own web-view title, and it hides
 * the logo on the logout page.
 */
package com.evdelix.plugin_core.configs;

import android.text.TextUtils;
import android.view.View;

import com.evdelix.core.Url;

public class SwitchXiyou implements IHostSdkSwitch{
    @Override
    public String getUserCenterDialogUrl(String url) {
        // A null or empty url falls back to Url.USER_CENTER_URL.
        return TextUtils.isEmpty(url) ? Url.USER_CENTER_URL:url;
    }

    @Override
    public void showLogoInLogoutPage(View logoView) {
        // Uses INVISIBLE rather than GONE, so the logo keeps its layout space. A null view, or one
        // already invisible or gone, is left unchanged.
        if (logoView!=null){
            if (logoView.getVisibility() == View.VISIBLE) {
                logoView.setVisibility(View.INVISIBLE);
            }
        }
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
        // Distinguishes this host from SwitchEvdelix, which returns 1.
        return 2;
    }

    @Override
    public String getUserCenterWebViewDefaultTitle() {
        return "游戏中心";
    }
}
