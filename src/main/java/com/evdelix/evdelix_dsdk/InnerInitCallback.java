/*
 * Buffers an init result until a real callback is set, whichever of the two arrives first. The
 * real callback is a raw UnionCallBack and gets onSuccess with the kept result or onFailure with
 * the kept message.
 */
package com.evdelix.evdelix_dsdk;

import com.evdelix.core.interfaces.UnionCallBack;

/**
 * 保存初始化结果，交给后设置或先设置的真正回调，每个回调只交一次
 */
public class InnerInitCallback implements UnionCallBack<Object> {

    /**
     * A Boolean rather than a boolean, so null can mean that no result has come yet; deliver waits
     * while this or realInitCallback is null.
     */
    private Boolean success;
    private Object result;
    private String errorMessage;
    private UnionCallBack realInitCallback;

    public void setRealInitCallback(UnionCallBack callBack) {
        realInitCallback = callBack;
        deliver();
    }

    @Override
    public void onSuccess(Object o) {
        success = true;
        result = o;
        deliver();
    }

    @Override
    public void onFailure(String msg) {
        success = false;
        errorMessage = msg;
        deliver();
    }

    private void deliver() {
        if (success == null || realInitCallback == null) {
            return;
        }
        UnionCallBack callBack = realInitCallback;
        // Cleared before the call, so a re-entrant deliver cannot reach the same callback; a later
        // result waits for a new setRealInitCallback.
        realInitCallback = null;
        if (success) {
            callBack.onSuccess(result);
        } else {
            callBack.onFailure(errorMessage);
        }
    }
}
