/*
 * Declares the payment side a channel must implement. buy and charge start a purchase and report
 * the outcome to the IDispatcherCb they are given, getPayToken returns a token string, and
 * onActivityResult receives results returned to the host activity.
 */
package com.evdelix.union.dl_base.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道支付接口
 */
public interface IChannelPayAPI {

    void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel, String serverId,
             String serverName, String productName, String productId, String payInfo, int productCount,
             int realPayMoney, String notifyUrl, String extraData, IDispatcherCb cb);

    void charge(Activity activity, String userId, String productId, String productName, String productDesc,
                String productPrice, String pExt, int quantity, int payPoint, boolean supportModify,
                String productIconUrl, IDispatcherCb cb);

    String getPayToken();

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
