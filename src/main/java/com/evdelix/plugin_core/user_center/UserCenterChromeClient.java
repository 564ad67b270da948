/*
 * WebChromeClient for the user-center web view. It forwards load progress to an
 * IWebViewProgressCallback and serves the page's file picker. onShowFileChooser keeps the page's
 * callback and starts the picker for a result with a fixed request code. The owning activity must
 * pass that result back through onActivityResult, which answers the callback once and clears it.
 * The context given to the constructor must be an Activity for the picker to start.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdelix.plugin_core.utils.LogUtil;

public class UserCenterChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST_CODE = 10086;
    private Context mContext;
    private IWebViewProgressCallback mProgressCallback;
    private ValueCallback<Uri[]> mFilePathCallback;

    public UserCenterChromeClient(Context context) {
        mContext = context;
    }

    public void setProgressCallback(IWebViewProgressCallback callback) {
        mProgressCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mProgressCallback != null) {
            mProgressCallback.onProgressChanged(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        LogUtil.d("UserCenterChromeClient onShowFileChooser");
        // A request still pending is answered with null first, so every callback the page handed
        // over gets exactly one answer.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            ((Activity) mContext).startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // With no app that can pick files, the callback is dropped, and false tells WebView
            // that no chooser was shown.
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        // A cancelled picker or an empty result sends null, which ends the page's request with no
        // file. One picked item is wrapped in a one-element array.
        Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        mFilePathCallback = null;
    }
}
