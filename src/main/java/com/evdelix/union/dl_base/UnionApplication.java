/*
 * On app start, sets up the SDK manager with this application, loads the channel implementation,
 * and then forwards application event 2 to it.
 */
package com.evdelix.union.dl_base;

import android.app.Application;

import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_common.common.UnionSDKManager;

/**
 * SDK的Application：加载渠道实现并通知 application onCreate (event 2)
 */
public class UnionApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UnionSDKManager.getInstance().init(this);
        ChannelInterface.loadChannelImp();
        // Event 2 is sent only after loadChannelImp, so it reaches the channel that was just
        // loaded.
        ChannelInterface.onApplicationEvent(2, this);
    }
}
