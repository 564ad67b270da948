/*
 * Singleton holding the application context. getCommonContext returns null until init runs, and
 * storing getApplicationContext avoids keeping a passed-in activity alive.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

/**
 * 持有应用的Context，由Application启动时传入
 */
public class UnionSDKManager {

    private static final UnionSDKManager sInstance = new UnionSDKManager();

    private Context mCommonContext;

    public static UnionSDKManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mCommonContext = context.getApplicationContext();
    }

    public Context getCommonContext() {
        return mCommonContext;
    }
}
