/*
 * Splash screen that initialises the channel SDK, shows a splash ad in its container and then
 * hands over to MainActivity. The ad loads only from the init callback, which calls loadSplashAd
 * whatever retCode it reports. Navigation relies on the mForceGoMain flag: onStop sets it, and the
 * next onResume sees it and opens MainActivity. The switch therefore happens only after this
 * screen has been stopped once and comes back to the foreground.
 */
package com.evdelix.dalanagentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 	开屏广告页面, 请按照自己游戏的情况添加, 这儿只作为一个例子
 */
public class SplashActivity extends Activity  {
    /**
     * Set only in onStop and never cleared, because the activity finishes right after acting on
     * it.
     */
    private boolean mForceGoMain;
    private FrameLayout mSplashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mSplashContainer = findViewById(R.id.adContainer);
        //初始化
        ChannelInterface.init(this,true, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject jsonObject) {
                loadSplashAd();
            }
        });

    }

    @Override
    protected void onResume() {
        if (mForceGoMain) {
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        //开屏广告
        Map<String, Object> params = new HashMap<>();
        params.put("splashContainer",mSplashContainer);
        params.put("codeId", "801121648");
        params.put("width",1080);
        params.put("height", 1920);

        ChannelInterface.showSplashAd(SplashActivity.this, params,null,null,null);
    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Clears the ad views from the container before the activity finishes.
        mSplashContainer.removeAllViews();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelInterface.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }
}
