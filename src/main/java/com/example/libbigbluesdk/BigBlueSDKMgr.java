/*
 * Static wrapper that forwards a game's calls to ChannelInterface and turns its result codes into
 * the game's own callback interfaces. init stores the activity and video callback, and a
 * successful init starts a guest login; a successful login stores the user id, which
 * uploadUserData later sends as role id. All state lives in static fields shared by every caller,
 * so init must run before any other call. setLoginFinishedCallback must be set before init
 * succeeds, because the login result is delivered without a null check. Ad methods report clicks,
 * skips and completions through reportAdPoint, and the lifecycle methods pass activity events
 * straight through.
 */
package com.example.libbigbluesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.evdelix.ad.interfaces.AdLoadListener;
import com.evdelix.ad.interfaces.AdShowListener;
import com.evdelix.ad.interfaces.AppDownloadListener;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BigBlueSDKMgr {

    /**
     * Set only by init; every ChannelInterface call here passes it, so it is null until init runs.
     */
    private static Activity mActivity;
    /**
     * Filled from a successful login; keeps its initial value until then and is not cleared by
     * logout.
     */
    private static String mUserId = "";
    /**
     * Set true only by a zero init result and never reset.
     */
    private static boolean mIsInitSuccess;
    private static onLoginFinished mOnLoginFinished;
    private static VideoCloseCallback mVideoCloseCallback;
    /**
     * Per-video flag: cleared before each reward ad, set on completion, read and cleared on close.
     */
    private static boolean mVideoIsComplete;

    public static void init(Activity activity , boolean debugEnable , VideoCloseCallback videoCloseCallback){
        mActivity = activity;
        mVideoCloseCallback = videoCloseCallback;
        ChannelInterface.init(activity , debugEnable, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject jsonObject) {
                // Nonzero results are ignored, with no flag, no login and no retry.
                if (retCode == 0) {
                    mIsInitSuccess = true;
                    casualGameLogin();
                }
            }
        });
    }


    public static void setLoginFinishedCallback(onLoginFinished onloginFinished){
        mOnLoginFinished = onloginFinished;
    }

    public static void casualGameLogin(){
        // Without a successful init this restarts init instead of logging in, forcing debugEnable
        // to false; the login then runs from init's success callback. If init keeps failing, no
        // login callback ever fires.
        if (!mIsInitSuccess){
            init(mActivity , false, mVideoCloseCallback);
            return;
        }
        ChannelInterface.casualGameLogin(mActivity, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject jsonObject) {
                Log.i("", jsonObject + "");
                if(retCode == 0){
                    String userId = "" , accessToken = "";
                    int code = 0;
                    JSONObject loginInfo = null;
                    // All four reads share one try, and these getters throw on a missing key, so
                    // the first missing field leaves it and all later ones at their initial
                    // values. Example: with no access_token the real userId is kept, but the token
                    // stays at its initial value, code 0 and loginInfo null, yet onSuccess is
                    // still called.
                    try {
                        userId = jsonObject.getString("user_id");
                        accessToken = jsonObject.getString("access_token");
                        code = jsonObject.getInt("code");
                        loginInfo = jsonObject.getJSONObject("loginInfo");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    mUserId = userId;
                    mOnLoginFinished.onSuccess(userId, accessToken);
                    // org.json's put with a null value removes the key, so a missing loginInfo
                    // leaves only code in the report sent back through onLoginRsp.
                    JSONObject authInfo = new JSONObject();
                    try {
                        authInfo.put("code", code);
                        authInfo.put("loginInfo", loginInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ChannelInterface.onLoginRsp(authInfo.toString());
                }else {
                    // Any nonzero login result calls onFail; the raw response was logged above for
                    // both branches.
                    mOnLoginFinished.onFail();
                }
            }
        }, new IAccountActionListener() {
            @Override
            public void preAccountSwitch() {

            }

            @Override
            public void onGuestBind(JSONObject jsonObject) {

            }

            @Override
            public void afterAccountSwitch(int code, JSONObject jsonObject) {

            }

            @Override
            public void onAccountLogout() {
                // A logout signalled by the channel is followed at once by a fresh guest login
                // attempt.
                casualGameLogin();
            }
        });
    }

    public static void logout(){
        ChannelInterface.logout(mActivity, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject jsonObject) {
                // Only result code 22 triggers a fresh login; other codes are ignored.
                if (22 == retCode)
                    casualGameLogin();
            }
        });
    }

    public static void exit(onExit exitCallback){
        ChannelInterface.exit(mActivity, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject jsonObject) {
                // Codes other than 25 and 26 produce no callback. For 25 a missing content field
                // defaults to 33, so it counts as cancel, and any other value calls onExit.
                // exitCallback is used without a null check.
                switch (retCode){
                    case 25 :
                        int content = jsonObject.optInt("content" , 33);
                        if (content == 33) {
                            exitCallback.onCancel();
                        } else {
                            exitCallback.onExit();
                        }
                        break;
                    case 26:
                        exitCallback.onShowUI();
                        break;
                }
            }
        });
    }

    /**
     * Both ad methods send the same map: the given codeId, user id and reward name, with
     * orientation 2 and reward_amount 1.
     */
    public static void showRewardVideoAd(String codeId , String userId , String rewardName){
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("codeId", codeId);
        infoMap.put("orientation", 2);
        infoMap.put("reward_name", rewardName);
        infoMap.put("reward_amount", 1);
        infoMap.put("user_id", userId);
        // Reset before showing so a previous ad's completion cannot leak into this ad's close
        // result.
        mVideoIsComplete = false;
        ChannelInterface.showRewardVideoAd(mActivity, infoMap, new AdLoadListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors and playback errors both reach the game's onError.
                mVideoCloseCallback.onError();
            }
        }, new AdShowListener() {
            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onAdClicked(View view, int type) {
                mVideoCloseCallback.onClick();
                // Reward-video events use adType 2, with actions 1, 2 and 3 sent from the click,
                // skip and completion callbacks respectively.
                reportAdPoint("2" , "1" , codeId);
            }

            @Override
            public void onAdClose() {
                // Example: watching to the end then closing gives onClose(true); skipping leaves
                // the flag false, so onClose(false). The flag is cleared afterwards for the next
                // ad.
                mVideoCloseCallback.onClose(mVideoIsComplete);
                mVideoIsComplete = false;
            }

            @Override
            public void onVideoComplete() {
                mVideoIsComplete = true;
                reportAdPoint("2" , "3" , codeId);
            }

            @Override
            public void onSkippedVideo() {
                reportAdPoint("2" , "2" , codeId);
            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

            }

            @Override
            public void onVideoError() {
                mVideoCloseCallback.onError();
            }
        }, new AppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    public static void showFullScreenAd(String codeId , String userId , String rewardName){
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("codeId", codeId);
        infoMap.put("orientation", 2);
        infoMap.put("reward_name", rewardName);
        infoMap.put("reward_amount", 1);
        infoMap.put("user_id", userId);
        // Unlike the reward ad, nothing reaches the game: errors, close and completion are
        // dropped, and only click, skip and completion go to reportAdPoint with adType 4.
        ChannelInterface.showFullScreenAd(mActivity, infoMap, new AdLoadListener() {
            @Override
            public void onError(int code, String message) {

            }
        }, new AdShowListener() {


            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onAdClicked(View view, int type) {
                reportAdPoint("4",  "1" , codeId);
            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onVideoComplete() {
                reportAdPoint("4",  "3", codeId);
            }

            @Override
            public void onSkippedVideo() {
                reportAdPoint("4",  "2", codeId);
            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

            }

            @Override
            public void onVideoError() {

            }
        }, new AppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    /**
     * Arguments pass through unchanged; the ad methods above call it with adType 2 or 4.
     */
    public static void reportAdPoint(String adType , String action , String code){
        ChannelInterface.reportAdPoint(adType, action, code);
    }

    /**
     * The three numeric strings are parsed first, so a null or non-numeric value throws
     * NumberFormatException before anything is sent. roleCreateTime is taken as milliseconds and
     * cut to whole seconds, so 1500000000999 becomes 1500000000. roleID is the id from the last
     * successful login.
     */
    public static void uploadUserData(String roleName, String roleCreateTime, String balance, String roleLevel ) {
        HashMap<String , Object> infoMap = new HashMap<>();
        infoMap.put("serverID","");
        infoMap.put("serverName","");
        infoMap.put("roleID",mUserId);
        infoMap.put("roleName",roleName);
        infoMap.put("roleLevel",Integer.parseInt(roleLevel));
        infoMap.put("vipLevel",0);
        infoMap.put("balance",Integer.parseInt(balance));
        infoMap.put("partyName","");
        infoMap.put("role_create_time",Long.parseLong(roleCreateTime)/1000);
        infoMap.put("role_update_time",-1);
        infoMap.put("action",1);
        ChannelInterface.uploadUserData(mActivity , infoMap);
    }

    /**
     * Receives the result of every guest login, including those restarted after a logout.
     */
    public interface onLoginFinished{
        void onSuccess(String userId, String token);
        void onFail();
    }

    /**
     * onExit and onCancel come from exit result code 25, onShowUI from 26.
     */
    public interface onExit{
        void onExit();
        void onCancel();
        void onShowUI();
    }

    /**
     * onClose's flag is true only when the video reported completion before closing.
     */
    public interface VideoCloseCallback{
        void onShow();
        void onClose(boolean isRewardSuccess);
        void onClick();
        void onError();
    }

    /**
     * Each lifecycle method below forwards the host activity's event to ChannelInterface
     * unchanged; the host calls it from the matching Activity callback.
     */
    public static void onCreate( Activity activity) {
        ChannelInterface.onCreate(activity);
    }

    public static void onReusme( Activity activity) {
        ChannelInterface.onResume(activity);
    }

    public static void onPause( Activity activity) {
        ChannelInterface.onPause(activity);
    }

    public static void onStop( Activity activity) {
        ChannelInterface.onStop(activity);
    }

    public static void onRestart( Activity activity) {
        ChannelInterface.onRestart(activity);
    }

    public static void onDestroy( Activity activity) {
        ChannelInterface.onDestroy(activity);
    }

    public static void onStart( Activity activity) {
        ChannelInterface.onStart(activity);
    }

    public static void onNewIntent( Activity activity, Intent intent) {
        ChannelInterface.onNewIntent(activity, intent);
    }

    /**
     * Results and permission outcomes are passed through as received, with no filtering by request
     * code.
     */
    public static void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data) {
        ChannelInterface.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged( Activity activity, boolean hasFocus) {
        ChannelInterface.onWindowFocusChanged(activity, hasFocus);
    }

    public static void onRequestPermissionsResult(
            Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ChannelInterface.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
