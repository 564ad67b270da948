/*
 * Tells the caller whether a permission request succeeded or failed.
 */
package com.evdelix.union.dl_base.utils;

public interface IPermissionCallback {

    void onPermissionSuccess();

    void onPermissionFail();
}
