/** Stand-in for the DlogSdk SDK, which no registry serves: the result callback of its sign-in, billing and init calls. */
package com.dwebl.loggsdk.iapi;

public interface IDlogCallback<T> {
    void onSuccess(T result);

    void onFail(String msg);
}
