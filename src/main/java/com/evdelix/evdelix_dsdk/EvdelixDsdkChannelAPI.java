package com.evdelix.evdelix_dsdk;

import android.app.Activity;

import com.evdelix.ad.interfaces.AdLoadListener;
import com.evdelix.ad.interfaces.AdShowListener;
import com.evdelix.ad.interfaces.AppDownloadListener;
import com.dwebl.loggsdk.logic.profit.chj.ChjPointManager;

import java.util.Map;

/**
 * Channel entry point that hands each ad request to EvdelixAdApi with the caller's position map and
 * listeners unchanged. Ad point reports go to ChjPointManager instead.
 */
public class EvdelixDsdkChannelAPI extends AbstractEvdelixDsdkChannelAPI {



    @Override
    public void showBannerAd(Activity activity, Map<String, Object> imagePosition, AdLoadListener adLoadCallback, AdShowListener adShowCallback, AppDownloadListener appDownloadListener) {
        EvdelixAdApi.showBannerAd(activity, imagePosition, adLoadCallback, adShowCallback, appDownloadListener);
    }

    @Override
    public void showRewardVideoAd(Activity activity, Map<String, Object> videoPosition, AdLoadListener adLoadCallback, AdShowListener adShowCallback, AppDownloadListener appDownloadListener) {
        EvdelixAdApi.showRewardVideoAd(activity, videoPosition, adLoadCallback, adShowCallback, appDownloadListener);
    }

    @Override
    public void showFullScreenAd(Activity activity, Map<String, Object> fullScreenPosition, AdLoadListener adLoadCallback, AdShowListener adShowCallback, AppDownloadListener appDownloadListener) {
        EvdelixAdApi.showFullScreenAd(activity, fullScreenPosition, adLoadCallback, adShowCallback, appDownloadListener);
    }

    @Override
    public void showNativeExpressAd(Activity activity, Map<String, Object> nativeExpressPosition, AdLoadListener adLoadCallback, AdShowListener adShowCallback, AppDownloadListener appDownloadListener) {
        // The native express slot maps to EvdelixAdApi.showExpressAd, which is named differently
        // from this override.
        EvdelixAdApi.showExpressAd(activity, nativeExpressPosition, adLoadCallback, adShowCallback, appDownloadListener);
    }

    @Override
    public void reportAdPoint(String adType, String action, String codeId) {
        // Sent through the HTTP reporting path; adType, action and codeId are passed through as
        // given.
        ChjPointManager.reportAdPointHttp(adType, action, codeId);
    }

    @Override
    public void showSplashAd(Activity activity, Map<String, Object> splashPosition, AdLoadListener adLoadCallback, AdShowListener adShowCallback, AppDownloadListener appDownloadListener) {
        EvdelixAdApi.showSplashAd(activity, splashPosition, adLoadCallback, adShowCallback, appDownloadListener);
    }

}
