/*
 * Reports login and role data to the statistics service. A login report sends the user id and any
 * known zeus user id; on success the returned zeus id is cached and handed back as {"data": id}.
 * reportLoginDataRetry keeps the latest user and callback in static fields. When a report finishes
 * with code -100, it schedules another attempt through a Handler after 5 seconds, repeating until
 * a different code arrives. Role reports are sent without retry and only log the outcome.
 */
package com.evdelix.union.dl_base.channelapi;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataReportManager {

    public static class EventType {
        public static final String ROLE_EVENT = "role";
        public static final String SECOND_VERIFY = "second_verify";
    }

    public static void reportLoginData(final DLUserInfo userInfo, final IDispatcherCb cb) {
        LogUtil.d("reportLoginData start");
        Map<String, Object> param = new HashMap<>();
        param.put("user_id", userInfo.getUid());
        // A missing zeus id is sent as an empty string rather than null.
        param.put("zeus_user_id", userInfo.getZeusUserId() == null ? "" : userInfo.getZeusUserId());
        RequestManager.request("https://api.game-platform.example/v1/data/statistic", param, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtil.d("reportLoginData end " + result);
                if (result == null) return;
                String zeusUserId = result.optString("zeus_user_id");
                // An empty or absent zeus_user_id is treated as a failure with code 27. So cb sees
                // either 0 with {"data": id} or an error code with {"msg": text}.
                if (!TextUtils.isEmpty(zeusUserId)) {
                    CacheManager.saveZeusCacheData(userInfo.getUid(), zeusUserId);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("data", zeusUserId);
                        cb.onFinished(0, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handleFailResult(cb, 27, "数据异常");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                handleFailResult(cb, errCode, errMsg);
            }
        });
    }

    /**
     * Wraps the error text as {"msg": errMsg} and passes the original code through to cb
     * unchanged.
     */
    private static void handleFailResult(IDispatcherCb cb, int errCode, String errMsg) {
        LogUtil.d("reportLoginData handleFailResult " + errMsg);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cb.onFinished(errCode, jsonObject);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class.
     * Each message re-runs the retry with whichever user and callback were stored last, and does
     * nothing when that user has no uid.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (sLoginUserInfo != null && !TextUtils.isEmpty(sLoginUserInfo.uid)) {
                reportLoginDataRetry(sLoginUserInfo, sLoginUserCb);
            }
        }
    };

    private static DLUserInfo sLoginUserInfo;
    private static IDispatcherCb sLoginUserCb;

    public static void reportLoginDataRetry(final DLUserInfo userInfo, final IDispatcherCb callback) {
        // Seeding zeusUserId from the cache lets a repeat report send the id learned earlier for
        // this uid instead of an empty value.
        String cacheZeusUserId = CacheManager.getCacheZeusUserId(userInfo.getUid());
        sLoginUserInfo = userInfo;
        sLoginUserCb = callback;
        sLoginUserInfo.zeusUserId = cacheZeusUserId;
        reportLoginData(userInfo, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == -100) {
                    // Only -100 triggers another attempt. Success clears pending retries and
                    // forwards the data, while any other code clears them without calling
                    // callback, so callback hears only about success.
                    mHandler.sendEmptyMessageDelayed(0, 5000);
                } else if (retCode == 0) {
                    mHandler.removeCallbacksAndMessages(null);
                    callback.onFinished(0, data);
                } else {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    public static void reportRoleData(DLUserInfo dlUserInfo, int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("user_id", dlUserInfo.getUid());
        param.put("zeus_user_id", dlUserInfo.getZeusUserId());
        param.put("role_name", dlUserInfo.getRoleName());
        param.put("role_id", dlUserInfo.getRoleId());
        param.put("role_level", dlUserInfo.getRoleLevel());
        param.put("server_id", dlUserInfo.getServerID());
        param.put("server_name", dlUserInfo.getServerName());
        param.put("type", type);
        RequestManager.request("https://api.game-platform.example/v1/data/statisticRoleInfo", param, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtil.d("reportRoleData " + result);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.d("reportRoleData " + errMsg);
            }
        });
    }

}
