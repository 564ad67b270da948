/*
 * WebView that hosts the user-center page and wires it to native code. The constructor requires an
 * Activity context. It disables scrollbars, registers a UserCenterJsInterface bound to this view,
 * turns on JavaScript, DOM storage and file access, and installs a UserCenterChromeClient plus an
 * inline WebViewClient. The WebViewClient sends phone, WeChat, APK and other-host links to outside
 * apps, swaps the page for a reload view when a load fails, and reports the page title when
 * loading finishes. Host code supplies the user info, the reload TextView and a progress callback
 * that is shared with the chrome client.
 */
package com.evdelix.plugin_core.user_center;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.utils.LogUtil;

public class UserCenterWebView extends WebView {
    private Activity mActivity;
    /**
     * Read by page JavaScript through the bridge's getUserInfo; null until setUserInfo is called.
     */
    private UnionUserInfo mUserinfo;
    private String roleInfoJson;
    private UserCenterChromeClient evdelixChromeClient;
    private TextView tv_title;
    private String mTitle;
    private TextView mTextView;
    /**
     * URL of the last load that failed; a click on the reload view loads it again.
     */
    private String failingUrl;
    private IWebViewProgressCallback mIWebViewProgressCallback;

    public UserCenterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException for a non-Activity context.
        mActivity = (Activity) context;
        initWebview();
    }

    private void initWebview() {
        // Debugging is switched off here and, further down, switched back on only for debuggable
        // app builds; the setting is process-wide, so the later call decides.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        //去除webview垂直方向上scrollbar
        this.setHorizontalScrollBarEnabled(false);//水平不显示
        this.setVerticalScrollBarEnabled(false); //垂直不显示
        UserCenterJsInterface userCenterJsInterface = new UserCenterJsInterface();
        userCenterJsInterface.setWebView(this);
        // The bridge already holds this view when it is registered, so its methods have a context
        // as soon as the page calls them.
        this.addJavascriptInterface(userCenterJsInterface, UserCenterJsInterface.INTERFACE_NAME);
        WebSettings webSettings = getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置允许js修改document.cookie
        CookieManager.getInstance().setAcceptCookie(true);
        // 设置js是否可用
        webSettings.setJavaScriptEnabled(true);
        // JS 打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setTextZoom(100);
        // Calls the bridge directly once during setup, only to log the debug info.
        LogUtil.e("debuginfo = "+userCenterJsInterface.getDebugInfo());
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // A nonzero AND means the app's flags include FLAG_DEBUGGABLE, which is set for
            // debuggable builds.
            if (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
                WebView.setWebContentsDebuggingEnabled(true);
        }
        // Kept in a field because setProgressCallback and onActivityResult later delegate to it.
        evdelixChromeClient = new UserCenterChromeClient(getContext());
        setWebChromeClient(evdelixChromeClient);
        setWebViewClient(new WebViewClient() {
            // Deprecated String overload, which the WebView calls on older platform versions; the
            // request overload below repeats the same routing.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("shouldOverrideUrlLoading = " + url);
                // tel: links go to an outside app through ACTION_VIEW and return true, so the
                // WebView does not try to load them itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                } else if (url.startsWith("weixin:")) {
                    // Starting an intent that no app can handle throws, so the catch shows a toast
                    // asking the user to install WeChat instead of crashing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.endsWith(".apk") || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
                    // A page on another host opens in the browser, so it never reaches the JS bridge.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                    return true;
                }

                // Returning false lets the WebView load same-host, non-APK links itself; from a
                // page on host A, a link to host A stays in place, while a link to host B, or any
                // URL ending in .apk, goes to an outside app.
                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same routing as the String overload; below Lollipop this overload returns false
                // and leaves every link to the WebView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("shouldOverrideUrlLoading = " + request.getUrl().toString());
                    String url = request.getUrl().toString();
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } else if (url.startsWith("weixin:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url.endsWith(".apk") || !TextUtils.equals(request.getUrl().getHost(), Uri.parse(view.getUrl()).getHost())) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        getContext().startActivity(intent);
                        return true;
                    }
                }

                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or script leaves the page shown; only the page itself failing shows the reload view.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("request++++++++++++++++++++" + request.getUrl());
                    // Stored for the reload click; only this branch records the URL in this
                    // overload.
                    failingUrl = request.getUrl().toString();
                }
                // The page is hidden even when no reload view was set, in which case nothing takes
                // its place.
                UserCenterWebView.this.setVisibility(GONE);
                if (mTextView != null) {
                    mTextView.setVisibility(VISIBLE);
                    initListener();
                }
                super.onReceivedError(view, request, error);
            }

            // Deprecated overload for older platforms: same hide-and-show-reload steps, but with
            // no main-frame check, so any error it reports swaps the view.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d("failingUrl++++++++++++++++++++" + failingUrl);
                UserCenterWebView.this.failingUrl = failingUrl;
                setVisibility(GONE);
                if (mTextView != null) {
                    mTextView.setVisibility(VISIBLE);
                    initListener();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Titles are reported only when a progress callback has been set.
                if (mIWebViewProgressCallback != null) {
                    // Starts from the configured default title; a non-empty page title replaces it
                    // unless that title contains the URL, as when the title is just the address.
                    String title = HostSdkSwitchManager.getSdkSwitchInstance(view.getContext()).getUserCenterWebViewDefaultTitle();
                    if (view != null && !TextUtils.isEmpty(view.getTitle()) && !view.getTitle().contains(url)) {
                        title = view.getTitle();
                    }
                    // URLs containing sobot get --goneback appended for the callback to read, so a
                    // title of Help becomes Help--goneback.
                    if (url.contains("sobot")) {
                        title = title + "--goneback";
                    }
                    mIWebViewProgressCallback.onPageFinished(title);
                }
            }
        });
    }

    public void setUserInfo(UnionUserInfo userinfo) {
        this.mUserinfo = userinfo;
    }

    public UnionUserInfo getUserInfo(){
        return mUserinfo;
    }

    public String getRoleInfoJson() {
        return roleInfoJson;
    }

    private void initListener() {

        // Attached each time an error shows the reload view; setting it again just replaces the
        // previous listener.
        mTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击后重新加载失败的页面
                loadUrl(failingUrl);
                // The page is shown again at once instead of after the load; if the load fails
                // again, onReceivedError hides it once more.
                setVisibility(VISIBLE);
                mTextView.setVisibility(GONE);
            }
        });

    }
    public void setProgressCallback(IWebViewProgressCallback callback) {
        mIWebViewProgressCallback = callback;
        // The chrome client gets the same callback, so progress and title events reach one
        // listener; the client exists from the constructor on, so this may be called any time
        // after construction.
        evdelixChromeClient.setProgressCallback(mIWebViewProgressCallback);
    }

    /**
     * Must be set before a load error for the reload view to appear on that error.
     */
    public void setTextView(TextView reloadView) {
        mTextView = reloadView;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    public UnionUserInfo getUserinfo(){
        return mUserinfo;
    }

    /**
     * Passes the host Activity's results unchanged to the chrome client; the host has to forward
     * them here for the client to see them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        evdelixChromeClient.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Reached from the bridge on the UI thread; without a progress callback the request is
     * dropped.
     */
    public void showWithFullscreenButton(boolean show) {
        LogUtil.d("showWithFullscreenButton");
        if (mIWebViewProgressCallback != null) {
            mIWebViewProgressCallback.showWithFullscreenButton(show);
        }
    }
}
