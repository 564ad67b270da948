/*
 * Shows the user center as a dialog built in code. It has a title bar with back, title,
 * full-screen and close controls, a horizontal progress bar, and a UserCenterWebView stacked over
 * a hidden reload prompt. The dialog registers itself as the web view's progress callback, so page
 * progress, finished titles and full-screen button visibility flow back into the bar. When the url
 * equals Url.ADDICTION_URL the close control is hidden and the dialog cannot be cancelled until
 * setRealName(true) is called. The window opens at 90% by 85% of the screen and toggles to full
 * size.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdelix.core.Url;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.utils.LogUtil;

/**
 * 用户中心弹窗：标题栏 + UserCenterWebView + 加载失败的重新加载提示。
 * 防沉迷（实名）页在实名成功前不能关闭。
 */
public class UserCenterDialog extends Dialog implements IWebViewProgressCallback {
    /**
     * A page adds this suffix to its title to ask for the back control. The suffix is cut off
     * before the title is shown.
     */
    private static final String GONE_BACK = "--goneback";
    private UserCenterWebView mWebView;
    private TextView mTitleView;
    private TextView mBackView;
    private TextView mFullscreenView;
    private ProgressBar mProgressBar;
    /**
     * Fixed at construction from the url. Cancelability later depends on it together with
     * isRealName.
     */
    private boolean mustRealName;
    private boolean isRealName;
    private boolean isFullscreen;

    public UserCenterDialog(Activity activity, UnionUserInfo user, String url) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mustRealName = Url.ADDICTION_URL.equals(url);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mBackView = barButton(activity, "返回", padding);
        mBackView.setVisibility(View.GONE);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the page has no history, so this control never closes the
                // dialog.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        bar.addView(mBackView);
        mTitleView = new TextView(activity);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setText(HostSdkSwitchManager.getSdkSwitchInstance(activity).getUserCenterWebViewDefaultTitle());
        // Zero width with weight 1 lets the title take all the space left between the buttons.
        bar.addView(mTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mFullscreenView = barButton(activity, "全屏", padding);
        mFullscreenView.setVisibility(View.GONE);
        mFullscreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullscreen(!isFullscreen);
            }
        });
        bar.addView(mFullscreenView);
        TextView closeView = barButton(activity, "关闭", padding);
        // On the real-name page the close control stays hidden even after setRealName, so only
        // cancelling can close the dialog there.
        closeView.setVisibility(mustRealName ? View.GONE : View.VISIBLE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bar.addView(closeView);
        root.addView(bar);

        mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        root.addView(mProgressBar);

        FrameLayout content = new FrameLayout(activity);
        mWebView = new UserCenterWebView(activity, null);
        content.addView(mWebView);
        TextView reloadView = new TextView(activity);
        reloadView.setText("网页加载失败，点击重新加载");
        reloadView.setGravity(Gravity.CENTER);
        reloadView.setVisibility(View.GONE);
        content.addView(reloadView);
        // Zero height with weight 1 gives the web view and reload prompt all the height left under
        // the bar and the progress bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Cancelability and window size are set after setContentView. The dialog starts at the
        // windowed size.
        setCancelable(!mustRealName);
        setFullscreen(false);

        // The reload prompt, user and callback are handed over before loadUrl, so the first load
        // can already report to them.
        mWebView.setTextView(reloadView);
        mWebView.setUserInfo(user);
        mWebView.setProgressCallback(this);
        // The address actually loaded comes from the switch manager, which receives the given url.
        String loadUrl = HostSdkSwitchManager.getSdkSwitchInstance(activity).getUserCenterDialogUrl(url);
        LogUtil.d("UserCenterDialog loadUrl = " + loadUrl);
        mWebView.loadUrl(loadUrl);
    }

    private TextView barButton(Activity activity, String text, int padding) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // On a 1080 by 1920 screen the windowed size is 972 by 1632 px. Full screen uses
        // MATCH_PARENT in both directions.
        getWindow().setLayout(fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (dm.widthPixels * 0.9f),
                fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (dm.heightPixels * 0.85f));
    }

    /**
     * Hands the game activity's result on to the page, which may have asked to choose a file.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    public void setRealName(boolean realName) {
        isRealName = realName;
        // The dialog is cancelable when the page never required real name, or once real name is
        // done. setRealName(false) on the real-name page locks it again.
        setCancelable(isRealName || !mustRealName);
    }

    @Override
    public void onProgressChanged(int newProgress) {
        mProgressBar.setProgress(newProgress);
        // The bar hides at 100 and shows again for any lower value, such as when a new page starts
        // loading.
        mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageFinished(String title) {
        // A title "Help--goneback" shows as "Help" with the back control visible. Any other title
        // is shown as it is, and back is hidden.
        boolean goneBack = title.endsWith(GONE_BACK);
        mTitleView.setText(goneBack ? title.substring(0, title.length() - GONE_BACK.length()) : title);
        mBackView.setVisibility(goneBack ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showWithFullscreenButton(boolean show) {
        mFullscreenView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
