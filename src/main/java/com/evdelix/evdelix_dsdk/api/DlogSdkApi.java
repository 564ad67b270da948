/*
 * Backs the channel calls with the DlogSdk singleton. init and login wrap its callbacks and turn
 * them into integer result codes on IDispatcherCb. buy copies order fields into a PayInfo for
 * DlogSdk.pay, and some lifecycle hooks are forwarded. A successful login starts the SocketManager
 * singleton with the returned uid, and onDestroy releases it, so those two methods share that
 * socket. Several interface methods have empty bodies and do not call their callback.
 */
package com.evdelix.evdelix_dsdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.evdelix.evdelix_dsdk.InnerInitCallback;
import com.evdelix.socket.SocketManager;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.JsonMaker;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.dwebl.loggsdk.DlogSdk;
import com.dwebl.loggsdk.iapi.IDlogCallback;
import com.dwebl.loggsdk.logic.PayInfo;
import com.dwebl.loggsdk.utils.XmlTools;

import org.json.JSONObject;

public class DlogSdkApi implements IEvdelixSdkApi {

    @Override
    public void init(final Activity splashActivity, final IDispatcherCb initCb, final InnerInitCallback agentCallBack) {

        // 判断是否需要再次注册
        boolean hasRegister = XmlTools.getBooleanMetaData(splashActivity, "HAS_REGISTER");

        // The third argument is the inverse of the HAS_REGISTER meta-data flag, so a manifest
        // value of true passes false here.
        DlogSdk.getInstance().init(splashActivity, true, !hasRegister, new IDlogCallback() {
            @Override
            public void onSuccess(Object result) {
                Toast.makeText(splashActivity, "onSuccess", Toast.LENGTH_LONG).show();
                // initCb is told first, with code 0, and agentCallBack second; onFail keeps the
                // same order but reports code 8.
                initCb.onFinished(0, null);
                agentCallBack.onSuccess(null);
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(splashActivity, "onFail", Toast.LENGTH_LONG).show();
                initCb.onFinished(8, null);
                agentCallBack.onFailure(null);
            }
        });
    }

    @Override
    public void onCreate(Activity activity, IDispatcherCb logoutCb, IAccountActionListener accountActionListener, InnerInitCallback agentCallBack) {
        // Completes at once without calling DlogSdk; logoutCb and accountActionListener are not
        // used here.
        agentCallBack.onSuccess(null);
    }

    @Override
    public void login(Activity activity, final DLUserInfo dLUserInfo, final String mChannelId, final IDispatcherCb cb) {
        DlogSdk.getInstance().login(activity, new IDlogCallback<String>() {
            @Override
            public void onSuccess(String result) {


                // The string DlogSdk returns becomes the uid; name and sessionID are blanked, so
                // the login response carries only the uid and the channel id.
                dLUserInfo.uid = result;
                dLUserInfo.name = "";
                dLUserInfo.sessionID = "";

                // The fifth argument is true here, while EvdelixDsdk9570Api passes false in its
                // own login.
                JSONObject loginRes = JsonMaker.makeLoginResponse(dLUserInfo.uid, dLUserInfo.name, dLUserInfo.sessionID, mChannelId, true, "");
                cb.onFinished(0, loginRes);
                // The socket starts only after cb has been answered and is keyed by the same uid;
                // onDestroy releases it.
                SocketManager.getInstance().init(activity, result);
            }

            @Override
            public void onFail(String msg) {
                // Failure is reported as code 4 with no data, and msg is not passed on.
                cb.onFinished(4, null);
            }
        });
    }

    @Override
    public void buy(Activity activity, String orderId, String role_id, String role_name, String role_level, String server_id, String server_name, String product_name, String product_id, String product_dec, int product_amount, int total_charge, String pay_callback_url, String extra_data, IDispatcherCb cb) {
        // role_level, product_amount and extra_data are not copied into PayInfo, so DlogSdk.pay
        // never receives them.
        PayInfo payInfo = new PayInfo();
        payInfo.orderId = orderId;
        payInfo.product_id = product_id;
        payInfo.product_name = product_name;
        payInfo.total_charge = total_charge;
        payInfo.role_id = role_id;
        payInfo.role_name = role_name;
        payInfo.server_id = server_id;
        payInfo.server_name = server_name;
        payInfo.pay_callback_url = pay_callback_url;

        payInfo.product_dec = product_dec;

        DlogSdk.getInstance().pay(payInfo, new IDlogCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("UnionRebuild buy onSuccess");
                // Success and failure map to codes 0 and 11; only the failure message is logged.
                cb.onFinished(0, null);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.d("UnionRebuild buy onFailure : " + msg);
                cb.onFinished(11, null);
            }
        });
    }

    /**
     * Has an empty body, and cb is not invoked.
     */
    @Override
    public void logout(Activity activity, IDispatcherCb cb) {

    }

    @Override
    public void exit(Activity activity, IDispatcherCb cb) {
        // Finishes only the given activity; cb is not called.
        activity.finish();
    }

    @Override
    public void onApplicationCreate(Application application) {
        DlogSdk.getInstance().onApplicationCreate(application);
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        // cb is ignored; only the activity reaches DlogSdk.
        DlogSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        DlogSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }


    @Override
    public void onDestroy(Activity activity) {
        // Releases the SocketManager socket that a successful login started.
        SocketManager.getInstance().releaseSocket();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onLoginRsp(Activity activity, String loginRsp) {

    }

    @Override
    public void uploadUserData(Activity activity, JSONObject object) {

    }

    //权限回调
    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to DlogSdk with their arrays as received.
        DlogSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

}
