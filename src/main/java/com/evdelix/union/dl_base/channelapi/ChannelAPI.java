/*
 * Base for channel adapters that holds the user, pay and ad implementations in static fields
 * shared by every instance and subclass. Subclasses supply init, exit and application-event
 * handling. The base forwards activity results to the user and pay APIs and passes each ad request
 * to the ad API, skipping it when no ad API is set.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.ad.interfaces.AdLoadListener;
import com.evdelix.ad.interfaces.AdShowListener;
import com.evdelix.ad.interfaces.AppDownloadListener;
import com.evdelix.union.dl_base.interfaces.IChannelAdAPI;
import com.evdelix.union.dl_base.interfaces.IChannelPayAPI;
import com.evdelix.union.dl_base.interfaces.IChannelUserAPI;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

import java.util.Map;

/**
 * 渠道接口
 */
public abstract class ChannelAPI {

    /**
     * 经由渠道初始化的用户API、充值API、广告API实例
     * */
    protected static IChannelUserAPI mUserAPI;
    protected static IChannelPayAPI mPayAPI;
    protected static IChannelAdAPI mAdAPI;
    /**
     * Returns the shared static field, which is null until something assigns it.
     */
    public IChannelPayAPI getPayAPI() {
        return mPayAPI;
    }

    public IChannelUserAPI getUserAPI() {
        return mUserAPI;
    }

    public abstract void init(Activity activity, boolean isDebug,IDispatcherCb callback);

    public abstract void exit(Activity activity, final IDispatcherCb callback);

    public abstract void onApplicationEvent(int event, Object... params);



    /**
     * Calls mUserAPI and mPayAPI without null checks, so both must be set before results arrive.
     * When one object serves as both, it receives the result only once.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        mUserAPI.onActivityResult(activity,requestCode, resultCode,data);

        if (mUserAPI != mPayAPI) {
            mPayAPI.onActivityResult(activity,requestCode, resultCode,data);
        }

    }


    /**********广告接口*********/
    /**
     * 显示Banner广告
     */
    public void showBannerAd(Activity activity, Map<String, Object> adInfo, AdLoadListener adLoadListener, AdShowListener adShowListener,AppDownloadListener appDownloadListener) {
        // Every ad method here does nothing when mAdAPI is null, and the listeners are then not
        // called by this class.
        if (mAdAPI != null) {
            mAdAPI.showBannerAd(activity,adInfo,adLoadListener,adShowListener,appDownloadListener);
        }
    }
    /**
     * 显示激励视频广告
     */
    public void showRewardVideoAd(Activity activity, Map<String, Object> adInfo, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener) {

        if (mAdAPI != null) {
            mAdAPI.showRewardVideoAd(activity,adInfo,adLoadListener,adShowListener,appDownloadListener);
        }
    }

    /**
     * 显示全屏广告
     */
    public void showFullScreenAd(Activity activity, Map<String, Object> adInfo, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener) {
        if (mAdAPI != null) {
            mAdAPI.showFullScreenAd(activity,adInfo,adLoadListener,adShowListener,appDownloadListener);
        }
    }

    /**
     * 显示模板广告
     */
    public void showNativeExpressAd(Activity activity, Map<String, Object> adInfo, AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener) {

        if (mAdAPI != null) {
            mAdAPI.showNativeExpressAd(activity,adInfo,adLoadListener,adShowListener,appDownloadListener);
        }
    }

    /**
     * 渠道广告打点
     */
    public void reportAdPoint(String adType,String action,String codeId){
        // Forwards the ad type, action and code id unchanged.
        if (mAdAPI != null) {
            mAdAPI.reportAdPoint(adType,action,codeId);
        }
    }

    /**
     * 显示开屏广告
     */
    public void showSplashAd(Activity activity, Map<String, Object> adInfo,   AdLoadListener adLoadListener, AdShowListener adShowListener, AppDownloadListener appDownloadListener) {
        if (mAdAPI != null) {
            mAdAPI.showSplashAd(activity,adInfo,adLoadListener,adShowListener,appDownloadListener);
        }
    }
}
