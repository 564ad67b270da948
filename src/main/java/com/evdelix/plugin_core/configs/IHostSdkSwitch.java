/*
 * Per-host values the plugin asks for: user center, recall, analysis and update addresses, the SDK
 * type, the logo on the logout page and the user center web view's default title.
 */
package com.evdelix.plugin_core.configs;

import android.view.View;

/**
 * 宿主SDK差异配置（星河 / 西游）
 */
public interface IHostSdkSwitch {

    String getUserCenterDialogUrl(String url);

    String getPluginRecallUrl();

    String getAnalysisUrl();

    String getPluginUpdateUrl();

    int getSdkType();

    void showLogoInLogoutPage(View logoView);

    String getUserCenterWebViewDefaultTitle();
}
