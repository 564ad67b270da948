/*
 * Contract each channel implements for ads. Banner, rewarded video, full-screen, native express
 * and splash each take the activity, an ad-info map, and listeners for loading, showing and app
 * downloads. reportAdPoint records an ad event by type, action and code id.
 */
package com.evdelix.union.dl_base.interfaces;

import android.app.Activity;

import com.evdelix.ad.interfaces.AdLoadListener;
import com.evdelix.ad.interfaces.AdShowListener;
import com.evdelix.ad.interfaces.AppDownloadListener;

import java.util.Map;

/**
 * 渠道广告接口
 */
public interface IChannelAdAPI {

    /**
     * adInfo maps string keys to any values, so which keys a call needs is left to each
     * implementation.
     */
    void showBannerAd(Activity activity, Map<String, Object> adInfo, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    void showRewardVideoAd(Activity activity, Map<String, Object> adInfo, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    void showFullScreenAd(Activity activity, Map<String, Object> adInfo, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    void showNativeExpressAd(Activity activity, Map<String, Object> adInfo, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    void showSplashAd(Activity activity, Map<String, Object> adInfo, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener);

    void reportAdPoint(String adType, String action, String codeId);
}
