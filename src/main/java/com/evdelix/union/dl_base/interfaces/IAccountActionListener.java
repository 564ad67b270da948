/*
 * Callbacks for account events: before and after a switch, guest binding, and logout.
 */
package com.evdelix.union.dl_base.interfaces;

import org.json.JSONObject;

/**
 * 账号事件监听
 */
public interface IAccountActionListener {

    void preAccountSwitch();

    void onGuestBind(JSONObject data);

    void afterAccountSwitch(int code, JSONObject data);

    void onAccountLogout();
}
