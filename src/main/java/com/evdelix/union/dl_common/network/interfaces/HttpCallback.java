/*
 * Result callback: a typed value on success, or an error code and message.
 */
package com.evdelix.union.dl_common.network.interfaces;

public interface HttpCallback<T> {

    void onSuccess(T t);

    void onFail(int code, String msg);
}
