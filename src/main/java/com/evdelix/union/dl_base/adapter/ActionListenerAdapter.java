/*
 * Implements every IAccountActionListener callback as a no-op, so a subclass can override only the
 * events it needs.
 */
package com.evdelix.union.dl_base.adapter;

import com.evdelix.union.dl_base.interfaces.IAccountActionListener;

import org.json.JSONObject;

/**
 * 空实现，按需覆写
 */
public class ActionListenerAdapter implements IAccountActionListener {

    @Override
    public void preAccountSwitch() {
    }

    @Override
    public void onGuestBind(JSONObject data) {
    }

    @Override
    public void afterAccountSwitch(int code, JSONObject data) {
    }

    @Override
    public void onAccountLogout() {
    }
}
