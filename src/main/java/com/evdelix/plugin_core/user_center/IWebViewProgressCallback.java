/*
 * Lets the user-center web view push load progress, the finished page title and full-screen button
 * visibility to its dialog.
 */
package com.evdelix.plugin_core.user_center;

/**
 * 用户中心网页加载进度、标题与全屏按钮回调
 */
public interface IWebViewProgressCallback {

    void onProgressChanged(int newProgress);

    void onPageFinished(String title);

    void showWithFullscreenButton(boolean show);
}
