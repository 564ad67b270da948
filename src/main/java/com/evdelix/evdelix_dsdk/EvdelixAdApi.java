/*
 * Wraps a third-party ad SDK, reached through DlogSdk, in five static entry points: banner, reward
 * video, full-screen video, native express and splash. Each entry point writes an ad unit id from
 * the app's XML config into the caller's params map under "codeId". It then builds adapter
 * listeners that pass SDK callbacks on to the caller's load, show and download listeners, skipping
 * any that are null, and hands params and adapters to DlogSdk. A load or render success writes a
 * debug line and records a start-play event with SupereraAnalysisSDK. The splash flow shares two
 * static flags: toTry allows one retry after a timeout, and hasTurnMain makes the jump to the
 * game's main activity happen at most once per request.
 */
package com.evdelix.evdelix_dsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evdelix.ad.interfaces.AdLoadListener;
import com.evdelix.ad.interfaces.AdShowListener;
import com.evdelix.ad.interfaces.AppDownloadListener;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.dwebl.loggsdk.DlogSdk;
import com.dwebl.loggsdk.utils.XmlTools;
import com.superera.SupereraAnalysisSDK;

import java.util.List;
import java.util.Map;

/**
 * Holds only static members and static state, so every caller in the process shares the splash
 * flags below.
 */
public class EvdelixAdApi {
    /**
     * Written after the "evdelix_ad:" prefix of every line from log, so all ad lines can be filtered
     * together.
     */
    private final static String AD_TYPE = "穿山甲";

    /**
     * Sent as the ad source of every start-play event recorded in this class; the ADTYPE_ values
     * below are sent as its ad type.
     */
    private static String ADSOURCE_TOUTIAO = "toutiao";
    private static String ADTYPE_REWARDEDVIDEO = "rewardedvideo";
    private static String ADTYPE_INTERSTITIAL = "interstitial";
    private static String ADSOURCE_GDT = "gdt";
    private static String ADTYPE_BANNER = "banner";
    private static String ADTYPE_EXPRESS = "express";
    private static final String ADTYPE_SPLASH = "splash";
    private static final String ADTYPE_FULLSCREEN = "fullscreen";

    /**
     * Writes one tab-separated debug line per event, made of the prefix, the TT_APP_ID value read
     * from XML config on each call, the API name, the code id, a status and the error text.
     * Statuses used here are "call", "onLoad", "onError", "show", "skip" and "over". For example,
     * a reward video load writes ad_type:showRewardVideoAd, code_id:<REWARD_ID value>,
     * load_status:onLoad and an empty err field.
     */
    private static void log(Activity activity, String apiName, String codeId, String status, String error) {
        LogUtil.d("evdelix_ad:" + AD_TYPE
                + "\t" + "ad_app_id:" + XmlTools.getXmlTagWithKey(activity, "TT_APP_ID")
                + "\t" + "ad_type:" + apiName
                + "\t" + "code_id:" + codeId
                + "\t" + "load_status:" + status
                + "\t" + "err:" + error);
    }

    /**
     * Requests a banner express ad only when params holds a ViewGroup under "contain". The ad unit
     * comes from the BANNER_ID config key. For banners, success is reported when rendering
     * succeeds, not when loading does.
     */
    public static void showBannerAd(Activity activity, Map<String, Object> params,
                                    AdLoadListener loadListener, AdShowListener showListener, AppDownloadListener downListener){
        // When "contain" is absent or is not a ViewGroup, nothing is requested, nothing is logged
        // and no listener is told.
        if(params.get("contain") instanceof ViewGroup){
            if(params != null){
                // Replaces any codeId the caller supplied. Every later log line and analytics
                // event reads the id back from this same key.
                params.put("codeId",XmlTools.getXmlTagWithKey(activity, "BANNER_ID"));
            }
            TTAdNative.NativeExpressAdListener listenerAd = new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Load errors are logged and then passed to loadListener with the SDK's code
                    // and message unchanged.
                    log(activity, "showBannerAd", String.valueOf(params.get("codeId")), "onError", message);
                    if(loadListener != null){
                        loadListener.onError(code, message);
                    }
                }

                // The loaded ad list is not used here; the banner's success is recorded in
                // onRenderSuccess below.
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {

                }
            };

            TTNativeExpressAd.ExpressAdInteractionListener listenerExpressAd = new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if(showListener != null){
                        showListener.onAdClicked(view, type);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    if(showListener != null){
                        // Passes -1 in place of the SDK's type argument. The reward, full-screen
                        // and express adapters do the same.
                        showListener.onAdShow(view, -1);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // A render failure is only logged, under status "onError". Neither
                    // loadListener nor showListener hears of it.
                    log(activity, "showBannerAd", String.valueOf(params.get("codeId")), "onError", msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // Render success is where the banner counts as loaded, so the "onLoad" line
                    // and the start-play event come from here.
                    log(activity, "showBannerAd", String.valueOf(params.get("codeId")), "onLoad", "");
                    SupereraAnalysisSDK.logStartPlayAd(ADSOURCE_TOUTIAO, ADTYPE_BANNER, String.valueOf(params.get("codeId")), "", ChannelUtils.getChannal(activity), 0);
                }
            };

            // Passes each of the six download callbacks straight to downListener with the same
            // arguments. A null downListener drops download events without error.
            TTAppDownloadListener listenerApp = new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    if(downListener != null){
                        downListener.onIdle();
                    }
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if(downListener != null){
                        downListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    if(downListener != null){
                        downListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                    }
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    if(downListener != null){
                        downListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                    }
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if(downListener != null){
                        downListener.onDownloadFinished(totalBytes, fileName, appName);
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    if(downListener != null){
                        downListener.onInstalled(fileName, appName);
                    }
                }
            };
            // The "call" line is written before the request, so in the log it comes ahead of any
            // callback line for the same code id.
            log(activity, "showBannerAd", String.valueOf(params.get("codeId")), "call", "");
            DlogSdk.getInstance().showBannerExpressAd(activity, params, listenerAd, listenerExpressAd, listenerApp);
        }
    }

    /**
     * Requests a reward video using the REWARD_ID config key. The TTRewardVideoAd given to
     * onRewardVideoAdLoad is not kept or used here; this class only logs and records analytics for
     * it.
     */
    public static void showRewardVideoAd(Activity activity, Map<String, Object> params,
                                         AdLoadListener loadListener, AdShowListener showListener, AppDownloadListener downListener){
        // Overwrites any caller-supplied codeId with the configured reward unit id.
        if(params != null){
            params.put("codeId",XmlTools.getXmlTagWithKey(activity, "REWARD_ID"));
        }

        TTAdNative.RewardVideoAdListener listenerAd = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The error is logged first and then forwarded, so the log line exists even if the
                // caller's handler throws.
                log(activity, "showRewardVideoAd", String.valueOf(params.get("codeId")), "onError", message);
                if(loadListener != null){
                    loadListener.onError(code, message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                log(activity, "showRewardVideoAd", String.valueOf(params.get("codeId")), "onLoad", "");
                // The analytics start-play event is recorded on load, before the ad is shown.
                SupereraAnalysisSDK.logStartPlayAd(ADSOURCE_TOUTIAO, ADTYPE_REWARDEDVIDEO, String.valueOf(params.get("codeId")), "", ChannelUtils.getChannal(activity), 0);
            }

            // The cached notice is not passed to the caller.
            @Override
            public void onRewardVideoCached() {

            }
        };

        // Forwards seven interaction callbacks one to one. The SDK's onAdShow has no view, so the
        // caller receives a null view and -1.
        TTRewardVideoAd.RewardAdInteractionListener listenerRewardVideo = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                if(showListener != null){
                    showListener.onAdShow(null, -1);
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if(showListener != null){
                    showListener.onAdVideoBarClick();
                }
            }

            @Override
            public void onAdClose() {
                if(showListener != null){
                    showListener.onAdClose();
                }
            }

            @Override
            public void onVideoComplete() {
                if(showListener != null){
                    showListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {
                if(showListener != null){
                    showListener.onVideoError();
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // The SDK's verification flag, amount and name are passed on unchanged. Deciding
                // whether to grant the reward is left to the caller.
                if(showListener != null){
                    showListener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }
            }

            @Override
            public void onSkippedVideo() {
                if(showListener != null){
                    showListener.onSkippedVideo();
                }
            }
        };

        // Same one-to-one download forwarding as in the banner method, with its own null check in
        // each callback.
        TTAppDownloadListener listenerApp = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                if(downListener != null){
                    downListener.onIdle();
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadFinished(totalBytes, fileName, appName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if(downListener != null){
                    downListener.onInstalled(fileName, appName);
                }
            }
        };

        log(activity, "showRewardVideoAd", String.valueOf(params.get("codeId")), "call", "");
        DlogSdk.getInstance().showRewardVideoAd(activity, params, listenerAd, listenerRewardVideo, listenerApp);
    }

    /**
     * Requests a full-screen video using the FULLSCREEN_ID config key. It has the same shape as
     * the reward video method, but there is no reward or video-error callback to forward.
     */
    public static void showFullScreenAd(Activity activity, Map<String, Object> params,
                                         AdLoadListener loadListener, AdShowListener showListener, AppDownloadListener downListener){
        if(params != null){
            params.put("codeId",XmlTools.getXmlTagWithKey(activity, "FULLSCREEN_ID"));
        }

        TTAdNative.FullScreenVideoAdListener listenerAd = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Errors are logged, then passed to loadListener unchanged.
                log(activity, "showFullScreenAd", String.valueOf(params.get("codeId")), "onError", message);
                if(loadListener != null){
                    loadListener.onError(code, message);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                log(activity, "showFullScreenAd", String.valueOf(params.get("codeId")), "onLoad", "");
                // Start-play is recorded with the fullscreen ad type as soon as the ad loads.
                SupereraAnalysisSDK.logStartPlayAd(ADSOURCE_TOUTIAO, ADTYPE_FULLSCREEN, String.valueOf(params.get("codeId")), "", ChannelUtils.getChannal(activity), 0);
            }

            // The cached notice is not passed to the caller.
            @Override
            public void onFullScreenVideoCached() {

            }
        };

        // Forwards five interaction callbacks. onAdShow gives the caller a null view and -1, as in
        // the reward video method.
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listenerFullScreen = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                if(showListener != null){
                    showListener.onAdShow(null, -1);
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if(showListener != null){
                    showListener.onAdVideoBarClick();
                }
            }

            @Override
            public void onAdClose() {
                if(showListener != null){
                    showListener.onAdClose();
                }
            }

            @Override
            public void onVideoComplete() {
                if(showListener != null){
                    showListener.onVideoComplete();
                }
            }

            @Override
            public void onSkippedVideo() {
                if(showListener != null){
                    showListener.onSkippedVideo();
                }
            }
        };

        // Download callbacks are forwarded one to one, as in the other ad kinds.
        TTAppDownloadListener listenerApp = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                if(downListener != null){
                    downListener.onIdle();
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadFinished(totalBytes, fileName, appName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if(downListener != null){
                    downListener.onInstalled(fileName, appName);
                }
            }
        };

        // Logs the attempt, then hands params and the three adapters to DlogSdk.
        log(activity, "showFullScreenAd", String.valueOf(params.get("codeId")), "call", "");
        DlogSdk.getInstance().showFullScreenAd(activity, params, listenerAd, listenerFullScreen, listenerApp);
    }

    /**
     * Requests a native express ad using the EXPRESS_ID config key. Its log lines use the API name
     * "showNativeExpressAd". Unlike the banner, success is recorded on load rather than on render.
     */
    public static void showExpressAd(Activity activity, Map<String, Object> params,
                                     AdLoadListener loadListener, AdShowListener showListener, AppDownloadListener downListener){
        if(params != null){
            params.put("codeId",XmlTools.getXmlTagWithKey(activity, "EXPRESS_ID"));
        }

        TTAdNative.NativeExpressAdListener listenerAd = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // The error line is written only inside the loadListener check. With a null
                // loadListener the error is neither logged nor forwarded.
                if(loadListener != null){
                    log(activity, "showNativeExpressAd", String.valueOf(params.get("codeId")), "onError", message);
                    loadListener.onError(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // The loaded ad list is not used; only the log line and the start-play event
                // follow.
                log(activity, "showNativeExpressAd", String.valueOf(params.get("codeId")), "onLoad", "");
                SupereraAnalysisSDK.logStartPlayAd(ADSOURCE_TOUTIAO, ADTYPE_EXPRESS, String.valueOf(params.get("codeId")), "", ChannelUtils.getChannal(activity), 0);
            }
        };

        TTNativeExpressAd.ExpressAdInteractionListener listenerExpress = new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if(showListener != null){
                    showListener.onAdClicked(view, type);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if(showListener != null){
                    showListener.onAdShow(view, -1);
                }
            }

            // Both render callbacks are empty, so render results for express ads are neither
            // logged nor forwarded.
            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {

            }
        };

        // All three methods are empty, so dislike selections, cancels and refusals do not reach
        // the caller. The callback is still passed to DlogSdk.
        TTAdDislike.DislikeInteractionCallback dislikeInteractionCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRefuse() {

            }
        };

        // Download callbacks are forwarded one to one, as in the other ad kinds.
        TTAppDownloadListener listenerApp = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                if(downListener != null){
                    downListener.onIdle();
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadFinished(totalBytes, fileName, appName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if(downListener != null){
                    downListener.onInstalled(fileName, appName);
                }
            }
        };

        // Logs under "showNativeExpressAd" and passes the dislike callback along with the other
        // adapters.
        log(activity, "showNativeExpressAd", String.valueOf(params.get("codeId")), "call", "");
        DlogSdk.getInstance().showNativeExpressAd(activity, params, listenerAd, listenerExpress, dislikeInteractionCallback, listenerApp);
    }

    /**
     * Shared by every splash request. While true, a timeout may start one retry. The retry sets it
     * false. A second timeout or any successful splash load sets it back to true. onError leaves
     * it unchanged, so after a retry that ends in an error, the next request's first timeout goes
     * straight to the main activity.
     */
    private static boolean toTry = true;
    /**
     * Requests a splash ad using the SPLASH_ID config key. The activity passed in is the one that
     * is closed when the flow moves on. An error, a second timeout, a skip or a time-over each
     * lead to goToMainActivity. A click does not.
     */
    public static void showSplashAd(final Activity activity, Map<String, Object> params,
                                    final AdLoadListener loadListener, final AdShowListener showListener, final AppDownloadListener downListener){
        // Each splash request may move on to the main activity once.
        hasTurnMain = false;

        if(params != null){
            // Overwrites codeId with the splash unit id. A retry writes the same value into the
            // same map again.
            params.put("codeId",XmlTools.getXmlTagWithKey(activity, "SPLASH_ID"));
        }

        TTAdNative.SplashAdListener listenerAd = new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                log(activity, "showSplashAd", String.valueOf(params.get("codeId")), "onError", message);
                // The switch to the main activity starts before the caller's error callback runs.
                // By the time loadListener.onError is called, this activity has already been asked
                // to finish.
                goToMainActivity(activity);
                if(loadListener != null){
                    loadListener.onError(code, message);
                }
            }

            @Override
            public void onTimeout() {
                // A timeout is logged with status "onError" and error text "onTimeout".
                log(activity, "showSplashAd", String.valueOf(params.get("codeId")), "onError", "onTimeout");
                // Retry once after a timeout, otherwise continue to the main activity
                if(toTry){
                    // Cleared before the recursive call, so a timeout on the retry goes to the
                    // main activity instead of retrying again. For example: first timeout, toTry
                    // goes from true to false and the request repeats; second timeout,
                    // goToMainActivity runs and toTry goes back to true.
                    toTry = false;
                    // The retry clears hasTurnMain again, builds new adapters and writes another
                    // "call" line, reusing the same params and caller listeners.
                    showSplashAd(activity, params, loadListener, showListener, downListener);
                }else{
                    goToMainActivity(activity);
                    // Reset after giving up, so the next splash request gets its own single retry.
                    toTry = true;
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                log(activity, "showSplashAd", String.valueOf(params.get("codeId")), "onLoad", "");
                // A loaded splash ends the timeout cycle, so the next request may retry once again.
                toTry = true;
                // The loaded TTSplashAd is not used here; display and later events come through
                // listenerSplash.
                SupereraAnalysisSDK.logStartPlayAd(ADSOURCE_TOUTIAO, ADTYPE_SPLASH, String.valueOf(params.get("codeId")), "", ChannelUtils.getChannal(activity), 0);
            }
        };

        TTSplashAd.AdInteractionListener listenerSplash = new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if(showListener != null){
                    showListener.onAdClicked(view, type);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                // Unlike the other ad kinds, the splash passes the SDK's own type to the caller.
                log(activity, "showSplashAd", String.valueOf(params.get("codeId")), "show", "");
                if(showListener != null){
                    showListener.onAdShow(view, type);
                }
            }

            @Override
            public void onAdSkip() {
                log(activity, "showSplashAd", String.valueOf(params.get("codeId")), "skip", "");
                // A skip leaves for the main activity first, then reports it to the caller as
                // onSkippedVideo.
                goToMainActivity(activity);
                if(showListener != null){
                    showListener.onSkippedVideo();
                }
            }

            @Override
            public void onAdTimeOver() {
                log(activity, "showSplashAd", String.valueOf(params.get("codeId")), "over", "");
                // When the countdown ends, the flow leaves for the main activity and reports
                // onVideoComplete to the caller.
                goToMainActivity(activity);
                if(showListener != null){
                    showListener.onVideoComplete();
                }
            }
        };

        // Download callbacks are forwarded one to one, as in the other ad kinds.
        TTAppDownloadListener listenerApp = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                if(downListener != null){
                    downListener.onIdle();
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if(downListener != null){
                    downListener.onDownloadFinished(totalBytes, fileName, appName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if(downListener != null){
                    downListener.onInstalled(fileName, appName);
                }
            }
        };

        log(activity, "showSplashAd", String.valueOf(params.get("codeId")), "call", "");
        // The same activity is captured by every callback above. It is the one whose meta-data
        // names the main activity and the one that is finished.
        DlogSdk.getInstance().showSplashAd(activity, params, listenerAd, listenerSplash, listenerApp);
    }

    /**
     * Once this is set, later calls return at once. Error, timeout, skip and time-over can each
     * call goToMainActivity, but only the first call acts. showSplashAd clears the flag.
     */
    private static boolean hasTurnMain = false;
    /**
     * Starts the activity whose class name is stored as "mainActivity" in this activity's own
     * manifest meta-data, then finishes this activity.
     */
    private static void goToMainActivity(Activity activity) {
        if (hasTurnMain){
            return;
        }
        // The flag is set before the lookup. A missing meta-data entry or a failed start therefore
        // also stops later attempts for this splash request.
        hasTurnMain = true;

        // Reads meta-data from this activity's own manifest entry, not from the application entry.
        // The null default means a missing key ends the method here.
        String main = getActivityMetaDataString(activity, "mainActivity", null);
        if(main == null) {
            // The log text asks the developer to add a mainActivity meta-data entry to the splash
            // activity, with the game's main activity's full class name as its value.
            LogUtil.e("请在闪屏Activity中加上<meta-data android:name=\"mainActivity\" android:value=\"游戏主Activity完整ClassName\"/>");
            return;
        }

        try {
            // Class.forName needs a fully qualified class name. An unknown name throws, and the
            // catch below handles it.
            Intent intent = new Intent(activity, Class.forName(main));
            activity.startActivity(intent);
            // Finished only after startActivity returns, so a failed start leaves the splash
            // activity open.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("无法从" + main + "跳的到主Activity");
        }
    }

    /**
     * Returns the stored value only when the key is present. A missing bundle or key gives
     * defaultValue. A non-string value makes Bundle.getString return null.
     */
    private static String getActivityMetaDataString(Activity context, String key, String defaultValue) {
        Bundle bundle = getActivityMetaDataBundle(context.getPackageManager(), context.getComponentName());
        if(bundle != null && bundle.containsKey(key)){
            return bundle.getString(key);
        }
        return defaultValue;
    }

    /**
     * GET_META_DATA is required for ActivityInfo.metaData to be filled. The result is null when
     * the component is unknown, which is logged here, or when it declares no meta-data.
     */
    private static Bundle getActivityMetaDataBundle(PackageManager pm, ComponentName cm) {
        Bundle bundle = null;
        try {
            ActivityInfo ai = pm.getActivityInfo(cm, PackageManager.GET_META_DATA);
            bundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return bundle;
    }
}
