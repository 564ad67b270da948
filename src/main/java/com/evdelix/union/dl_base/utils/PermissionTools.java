/*
 * Wraps Android runtime permission requests for phone state, storage and location behind one
 * lazily created shared instance. Each request method first checks the permissions it needs. If
 * they are all granted, it calls the callback's success method at once. Otherwise it stores the
 * callback under a fixed request code and asks the system through ActivityCompat. The host
 * activity must forward its onRequestPermissionsResult call here, which finds the stored callback
 * by code and reports success or failure.
 */
package com.evdelix.union.dl_base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class PermissionTools {

    /**
     * 读手机状态权限回调码
     */
    private final static int READ_PHONE_REQUEST_CODE = 42168;

    /**
     * 读存储卡权限回调码
     */
    private final static int READ_STORAGE_REQUEST_CODE = 42170;

    /**
     * GPS权限回调码
     */
    private final static int GPS_REQUEST_CODE = 42169;

    /**
     * 回调接口集合，按回调码分。回调码都在 16 位以内，support 库的 FragmentActivity 只收这样的码。
     */
    private Map<Integer, IPermissionCallback> mCallbacks = new HashMap<>();

    private static PermissionTools mInstance;

    /**
     * Lazily builds the single instance, with the null check done under the class lock so two
     * threads cannot each create one.
     */
    public static PermissionTools getInstance() {
        synchronized (PermissionTools.class) {
            if (mInstance == null) {
                mInstance = new PermissionTools();
            }
        }
        return mInstance;
    }

    private PermissionTools() {

    }

    public void requestReadPhonePermission(Activity activity, IPermissionCallback callback) {
        if (!checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            requestPermission(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_REQUEST_CODE, callback);
        } else {
            callback.onPermissionSuccess();
        }
    }


    public void requestStoragePermission(Activity activity, IPermissionCallback callback) {
        // A request is sent when either storage permission is missing, and it asks for both
        // together.
        if (!(checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            requestPermission(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    READ_STORAGE_REQUEST_CODE, callback);
        } else {
            callback.onPermissionSuccess();
        }
    }


    public void requestGpsPermission(Activity activity, IPermissionCallback callback) {
        // A missing fine or coarse location permission triggers a request for both at once.
        if (!(checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            requestPermission(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    GPS_REQUEST_CODE, callback);
        } else {
            callback.onPermissionSuccess();
        }
    }


    public void requestPermission(Activity activity, String[] permissions,
                                  int requestCode, IPermissionCallback callback) {
        // The callback is stored before the system request is made so that the result can find it.
        // A later request with the same code replaces the earlier callback.
        mCallbacks.put(requestCode, callback);

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public boolean checkPermission(Activity activity, String permission) {
        // Returns true only for PERMISSION_GRANTED; any other state counts as not granted.
        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the three codes above are handled; any other code falls through the switch and no
     * callback is called.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("onRequestPermissionsResult");
        switch (requestCode) {
            case READ_PHONE_REQUEST_CODE:
                // Success depends on the first grant result alone, and an empty array, as
                // delivered when the request is cancelled, counts as failure.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mCallbacks.get(READ_PHONE_REQUEST_CODE).onPermissionFail();
                } else {
                    mCallbacks.get(READ_PHONE_REQUEST_CODE).onPermissionSuccess();
                }
                break;
            case GPS_REQUEST_CODE:
                // Here the first result belongs to coarse location, the first entry in the request
                // array.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mCallbacks.get(GPS_REQUEST_CODE).onPermissionFail();
                } else {
                    mCallbacks.get(GPS_REQUEST_CODE).onPermissionSuccess();
                }
                break;
            case READ_STORAGE_REQUEST_CODE:
                // Here the first result belongs to read external storage, so the write result does
                // not affect the outcome.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mCallbacks.get(READ_STORAGE_REQUEST_CODE).onPermissionFail();
                } else {
                    mCallbacks.get(READ_STORAGE_REQUEST_CODE).onPermissionSuccess();
                }
                break;
        }
    }
}
