/*
 * Bridges JavaScript in the user-center page to native code: the page calls these methods on the
 * object that UserCenterWebView registers under INTERFACE_NAME. Most methods reach the host
 * through one static view reference, set by setWebView, and use its context for preferences,
 * intents, clipboard and download calls. Getters hand back user, role, debug, app-id and token
 * data as strings, some of them JSON. The logout, forceLogout, fullscreen and install steps are
 * posted to the Activity's UI thread because bridge calls arrive on a WebView background thread.
 * Downloads, installs and analytics are passed on to DownLoadApi, InstallUtils and UmengProxyImpl.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.common.analysis.PgyFeebackManager;
import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.filedownloader.download.DownLoadApi;
import com.evdelix.plugin_core.filedownloader.download.install.InstallUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterJsInterface {
    /**
     * Static, so every instance shares it and the last setWebView call wins; any method that reads
     * it throws a NullPointerException if it is called before setWebView.
     */
    private static UserCenterWebView mWebView;
    /**
     * Name under which the page's JavaScript sees this object, as window.UnionSDK.
     */
    public static final String INTERFACE_NAME = "UnionSDK";

    private IRealNameCallback realNameCallback;

    public UserCenterJsInterface() {
        super();
    }

    /**
     * UserCenterWebView calls this right after building the bridge and before registering it, so
     * the reference is in place before any page script can call in.
     */
    void setWebView(UserCenterWebView webView) {
        mWebView = webView;
    }

    void setRealNameCallback(IRealNameCallback realNameCallback) {
        this.realNameCallback = realNameCallback;
    }

    @JavascriptInterface
    public String getUserInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getUserInfo");
        // Returns whatever was last passed to the view's setUserInfo; Gson turns a null value into
        // the string "null".
        UnionUserInfo userinfo = mWebView.getUserInfo();
        String json = new Gson().toJson(userinfo);
        LogUtil.i("getUserInfo =  " + json);
        return json;
    }

    @JavascriptInterface
    public String getRoleInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getRoleInfo");
        // Role info is kept as a raw string in preferences under dl_roleInfo and is returned
        // unchanged.
        String roleinfo = PreferenceUtil.getString(mWebView.getContext(), "dl_roleInfo");
        LogUtil.i("getRoleInfo =  " + roleinfo);
        return roleinfo;
    }

    @JavascriptInterface
    public String getDebugInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getDebugInfo");
        String debugJson = UserCenterCallback.getDebugInfo();
        LogUtil.i("UserCenterJsInterface JS 调起 debugJson = " + debugJson);
        return debugJson;
    }

    @JavascriptInterface
    public void logout(final String msg) {
        LogUtil.i("UserCenterJsInterface JS 调起  logout");
        // The cast needs the view to have been built with an Activity context, as
        // UserCenterWebView's constructor also requires; the dialog is shown through runOnUiThread
        // because this method runs on the bridge thread.
        final Activity activity = (Activity) mWebView.getContext();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogManger.showLogoutDialog(new LogoutDialog(activity));
            }
        });
    }

    @JavascriptInterface
    public void forceLogout() {
        LogUtil.i("UserCenterJsInterface JS 调起 forceLogout");
        Activity activity = (Activity) mWebView.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logs the user out first, then closes the user-center dialog that hosts this
                // page.
                UserCenterCallback.logout(activity, "注销成功");
                DialogManger.getUserCenterDialog().dismiss();
            }
        });
    }

    @JavascriptInterface
    public void shareGame() {
        LogUtil.i("UserCenterJsInterface JS 调起  shareGame");
        Context context = mWebView.getContext();
        // Sharing starts only when a share_info text has been saved; with none stored the call
        // does nothing.
        String sharedInfo = PreferenceUtil.getString(context, "share_info");
        if (!TextUtils.isEmpty(sharedInfo)) {
            // 提示有目标应用可以用来接收数据
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");
            textIntent.putExtra(Intent.EXTRA_TEXT, sharedInfo);
            // createChooser makes the user pick the receiving app each time instead of using a
            // saved default.
            context.startActivity(Intent.createChooser(textIntent, "游戏分享"));
        }
    }

    @JavascriptInterface
    public void copyText(String content) {
        LogUtil.i("UserCenterJsInterface JS 调起 copyText");
        ClipboardManager clipboard = (ClipboardManager) mWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", content));
    }

    @JavascriptInterface
    public void jumpToBrowser(String url) {
        LogUtil.i("UserCenterJsInterface JS 调起 jumpToBrowser");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        mWebView.getContext().startActivity(intent);
    }

    @JavascriptInterface
    public void realNameCallback(int flag) {
        // Only flag 1 while the user-center dialog is showing marks real-name as done, closes the
        // dialog and shows a toast; for any flag the value is still forwarded to
        // UserCenterCallback at the end.
        if (flag == 1) {
            if (DialogManger.getUserCenterDialog() != null && DialogManger.getUserCenterDialog().isShowing()) {
                DialogManger.getUserCenterDialog().setRealName(true);
                DialogManger.getUserCenterDialog().dismiss();
                Activity activity = (Activity) mWebView.getContext();
                // The toast must be shown on the UI thread, since this method runs on the bridge
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "实名认证成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        UserCenterCallback.realNameCallback(mWebView.getContext(), flag);
    }

    @JavascriptInterface
    public String getAddicaionInfo() {
        return UserCenterCallback.getUnionUserInfo();
    }

    @JavascriptInterface
    public String getNetType() {
        UserCenterCallback.getUnionUserInfo();
        return (String) UserCenterCallback.getDeviceInfo().get("net_type");
    }

    @JavascriptInterface
    public String getUnion_app_id() {
        LogUtil.i("UserCenterJsInterface JS 调起 getUnion_app_id");
        String addictionInfo = UserCenterCallback.getUnionUserInfo();
        try {
            // optString gives an empty string when appId is absent; text that is not a JSON object
            // lands in the catch and also yields an empty string.
            String app_id = new JSONObject(addictionInfo).optString("appId");
            LogUtil.i("getUnion_app_id =  " + app_id);
            return app_id;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @JavascriptInterface
    public String getAccess_token() {
        LogUtil.i("UserCenterJsInterface JS 调起 getAccess_token");
        String addictionInfo = UserCenterCallback.getUnionUserInfo();
        try {
            String token = new JSONObject(addictionInfo).optString("accessToken");
            // Only whether the token is empty is logged, so the token text itself stays out of the
            // log.
            LogUtil.i("getAccess_token obtained, empty = " + TextUtils.isEmpty(token));
            return token;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @JavascriptInterface
    public void onEvent(String eventID) {
        LogUtil.i("UserCenterJsInterface JS 调起 onEvent");
        UmengProxyImpl.newInstance().onEvent(mWebView.getContext(), eventID, null);
    }

    @JavascriptInterface
    public void shakeSwitch(boolean hasSwitch) {
        LogUtil.i("UserCenterJsInterface JS 调起 shakeSwitch");
        // The preference request_shake_switch, true when never set, decides whether the page may
        // toggle the shake-feedback switch at all.
        boolean hasShake = PreferenceUtil.getBoolean(mWebView.getContext(), "request_shake_switch", true);
        if (hasShake) {
            PgyFeebackManager.getInstance().feebackSwitch(hasSwitch);
        }
    }

    @JavascriptInterface
    public boolean getShakeState() {
        LogUtil.i("UserCenterJsInterface JS 调起 getShakeState");
        // Reads a different key, shake_switch, which also defaults to true when unset.
        return PreferenceUtil.getBoolean(mWebView.getContext(), "shake_switch", true);
    }

    @JavascriptInterface
    public void uploadData(String data) {
    }

    @JavascriptInterface
    public void onEvent(String eventID, String tmp) {
        UmengProxyImpl.newInstance().onEvent(mWebView.getContext(), eventID, null);
    }

    @JavascriptInterface
    public void showWithFullscreenButton(final boolean show) {
        LogUtil.d(": showOutOfFloatWindow");
        final Activity activity = (Activity) mWebView.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.showWithFullscreenButton(show);
            }
        });
    }

    @JavascriptInterface
    public int getProgress(String md5, String appName, String url) {
        // The log line queries progress on its own, so the logged number and the returned one come
        // from two separate calls.
        LogUtil.d("UserCenterJsInterface JS 调起 获取进度：" + "pkgName = " + appName + "md5 = " + md5 + "进度 = " +
                DownLoadApi.getInstance().getProgress(mWebView.getContext(), md5, appName, url));
        return DownLoadApi.getInstance().getProgress(mWebView.getContext(), md5, appName, url);
    }

    @JavascriptInterface
    public void addDownloadTask(String md5, String url) {
        LogUtil.i("UserCenterJsInterface JS 调起 addDownloadTask md5 = " + md5 + " url = " + url);
        DownLoadApi.getInstance().startDownLoad(mWebView.getContext(), md5, url);
    }

    @JavascriptInterface
    public void install(String downloadId, String downLoadUrl) {
        // Takes the text after the last slash as the file name: a/b/game.apk gives game.apk; with
        // no slash lastIndexOf returns -1, so the whole string is used.
        String apkfileName = downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
        final Activity activity = (Activity) mWebView.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InstallUtils.install(downloadId, apkfileName, activity);
            }
        });
    }

    @JavascriptInterface
    public void stopDownloadTask(String md5) {
        DownLoadApi.getInstance().stop(md5);
    }

    @JavascriptInterface
    public boolean hasDownloaded() {
        return DownLoadApi.getInstance().getDownloaded(mWebView.getContext());
    }

    @JavascriptInterface
    public void openApk(String downloadId, String appName) {
        LogUtil.i("UserCenterJsInterface JS 调起 openApk md5 = " + downloadId + " appName = " + appName);
        final Activity activity = (Activity) mWebView.getContext();
        // Runs directly on the bridge thread, unlike install, which posts its work to the UI
        // thread.
        InstallUtils.openApp(activity, appName);
    }

    @JavascriptInterface
    public void share(String text) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, text);
        mWebView.getContext().startActivity(Intent.createChooser(textIntent, "游戏分享"));
    }

    /**
     * Callback type carrying the real-name flag; setRealNameCallback stores an instance of it.
     */
    public interface IRealNameCallback {
        void callback(int flag);
    }
}
