/**
 * Stand-in for the DlogSdk sign-in, billing and ad SDK, which no registry serves. Sign-in is a guest
 * account kept on the device; pay answers unpaid unless a test has called setPaid(true); ads are a
 * plain placeholder view (the word 广告 on a solid colour) and their listener events, with no network.
 */
package com.dwebl.loggsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dwebl.loggsdk.iapi.IDlogCallback;
import com.dwebl.loggsdk.logic.PayInfo;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class DlogSdk {
    private static final String TAG = "DlogSdk";
    private static final String PREFS = "dlog_sdk";
    private static final String KEY_GUEST_ID = "guest_id";

    /** Load error when the ad's code id is empty (its meta-data is missing). */
    public static final int ERROR_NO_CODE_ID = 40001;
    /** How long the splash placeholder stays before time-over. */
    public static final long SPLASH_SHOW_MS = 1000;
    /** Interaction type passed with onAdShow for the placeholder (a plain view, no download). */
    private static final int INTERACTION_TYPE_VIEW = 2;

    private static DlogSdk sInstance;
    private static boolean sPaid = false;

    /** Placeholder ad object handed to the load listeners. */
    private static final class PlaceholderAd implements TTNativeExpressAd, TTRewardVideoAd, TTFullScreenVideoAd, TTSplashAd {
    }

    public static synchronized DlogSdk getInstance() {
        if (sInstance == null) {
            sInstance = new DlogSdk();
        }
        return sInstance;
    }

    /** For tests only: makes pay answer paid (true) or unpaid (false). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public void onApplicationCreate(Application application) {
        Log.d(TAG, "onApplicationCreate " + application.getPackageName());
    }

    /** With register true the device's guest account is created now if it does not exist yet. */
    public void init(Activity activity, boolean debug, boolean register, IDlogCallback callback) {
        Log.d(TAG, "init debug=" + debug + " register=" + register);
        if (register) {
            guestId(activity.getApplicationContext());
        }
        callback.onSuccess(null);
    }

    /** Signs in the device's guest account: the same id on every start. */
    public void login(Activity activity, IDlogCallback<String> callback) {
        String id = guestId(activity.getApplicationContext());
        Log.d(TAG, "login guest " + id);
        callback.onSuccess(id);
    }

    public void pay(PayInfo payInfo, IDlogCallback<String> callback) {
        Log.d(TAG, "pay " + payInfo.orderId + " " + payInfo.total_charge);
        if (sPaid) {
            callback.onSuccess(payInfo.orderId);
        } else {
            callback.onFail("未支付");
        }
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void showBannerExpressAd(Activity activity, Map<String, Object> params, TTAdNative.NativeExpressAdListener loadListener,
                                    TTNativeExpressAd.ExpressAdInteractionListener showListener, TTAppDownloadListener downloadListener) {
        showExpress(activity, params, "contain", loadListener, showListener);
    }

    public void showNativeExpressAd(Activity activity, Map<String, Object> params, TTAdNative.NativeExpressAdListener loadListener,
                                    TTNativeExpressAd.ExpressAdInteractionListener showListener,
                                    TTAdDislike.DislikeInteractionCallback dislikeCallback, TTAppDownloadListener downloadListener) {
        showExpress(activity, params, "nativeExpressContainer", loadListener, showListener);
    }

    public void showRewardVideoAd(Activity activity, final Map<String, Object> params, final TTAdNative.RewardVideoAdListener loadListener,
                                  final TTRewardVideoAd.RewardAdInteractionListener showListener, TTAppDownloadListener downloadListener) {
        final boolean noCode = noCodeId(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noCode) {
                    loadListener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                loadListener.onRewardVideoAdLoad(new PlaceholderAd());
                loadListener.onRewardVideoCached();
                showListener.onAdShow();
                showListener.onVideoComplete();
                showListener.onRewardVerify(true, toInt(params.get("reward_amount")), params.get("reward_name") == null ? "" : String.valueOf(params.get("reward_name")));
                showListener.onAdClose();
            }
        });
    }

    public void showFullScreenAd(Activity activity, Map<String, Object> params, final TTAdNative.FullScreenVideoAdListener loadListener,
                                 final TTFullScreenVideoAd.FullScreenVideoAdInteractionListener showListener, TTAppDownloadListener downloadListener) {
        final boolean noCode = noCodeId(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noCode) {
                    loadListener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                loadListener.onFullScreenVideoAdLoad(new PlaceholderAd());
                loadListener.onFullScreenVideoCached();
                showListener.onAdShow();
                showListener.onVideoComplete();
                showListener.onAdClose();
            }
        });
    }

    /** Shows the placeholder for SPLASH_SHOW_MS, then ends with onAdTimeOver. */
    public void showSplashAd(final Activity activity, final Map<String, Object> params, final TTAdNative.SplashAdListener loadListener,
                             final TTSplashAd.AdInteractionListener showListener, TTAppDownloadListener downloadListener) {
        final boolean noCode = noCodeId(params);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noCode) {
                    loadListener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                loadListener.onSplashAdLoad(new PlaceholderAd());
                View adView = placeAd(activity, params, "splashContainer");
                showListener.onAdShow(adView, INTERACTION_TYPE_VIEW);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showListener.onAdTimeOver();
                    }
                }, SPLASH_SHOW_MS);
            }
        });
    }

    private void showExpress(final Activity activity, final Map<String, Object> params, final String containerKey,
                             final TTAdNative.NativeExpressAdListener loadListener, final TTNativeExpressAd.ExpressAdInteractionListener showListener) {
        final boolean noCode = noCodeId(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noCode) {
                    loadListener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                loadListener.onNativeExpressAdLoad(Collections.<TTNativeExpressAd>singletonList(new PlaceholderAd()));
                View adView = placeAd(activity, params, containerKey);
                showListener.onRenderSuccess(adView, toInt(params.get("width")), toInt(params.get("height")));
                showListener.onAdShow(adView, INTERACTION_TYPE_VIEW);
            }
        });
    }

    /** Puts the placeholder into the container under containerKey, replacing what it held; null when there is none. */
    private static View placeAd(Activity activity, Map<String, Object> params, String containerKey) {
        Object container = params.get(containerKey);
        if (!(container instanceof ViewGroup)) {
            return null;
        }
        TextView adView = new TextView(activity);
        adView.setText("广告");
        adView.setTextColor(Color.WHITE);
        adView.setTextSize(24);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        int width = toInt(params.get("width"));
        int height = toInt(params.get("height"));
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        group.addView(adView, new ViewGroup.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        return adView;
    }

    private static boolean noCodeId(Map<String, Object> params) {
        return params == null || params.get("codeId") == null || TextUtils.isEmpty(String.valueOf(params.get("codeId")));
    }

    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static synchronized String guestId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_GUEST_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_GUEST_ID, id).apply();
        }
        return id;
    }
}
