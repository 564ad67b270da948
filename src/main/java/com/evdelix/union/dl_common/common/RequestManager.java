/*
 * Sends one signed JSON POST per request on a shared cached thread pool and hands the parsed reply
 * back to an HttpCallback on the main thread. request signs a copy of the params through
 * NetworkClient, and post does the raw HTTP exchange against the address from UnionUrl.resolve.
 * The reply's code field decides between onSuccess and onFail.
 */
package com.evdelix.union.dl_common.common;

import android.os.Handler;
import android.os.Looper;

import com.evdelix.union.dl_common.network.NetworkClient;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 联运服务请求：参数以JSON提交，应答 {"code":0,"msg":"","data":{}}；结果回到主线程
 */
public class RequestManager {

    /**
     * 网络异常的错误码
     */
    public static final int NETWORK_ERROR = -100;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void request(final String url, Map<String, Object> params, final HttpCallback<JSONObject> callback) {
        // Signing works on a copy, so the caller's map is left untouched; time and sign are fixed
        // here on the calling thread, before the task is queued.
        final Map<String, Object> body = NetworkClient.getInstance().transferParams(new HashMap<>(params));
        final Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                try {
                    JSONObject result = new JSONObject(post(UnionUrl.resolve(url), new JSONObject(body).toString()));
                    // A reply without a code field counts as NETWORK_ERROR rather than success.
                    code = result.optInt("code", NETWORK_ERROR);
                    msg = result.optString("msg");
                    data = result.optJSONObject("data");
                } catch (Exception e) {
                    LogUtil.e("request " + url + " error: " + e);
                    code = NETWORK_ERROR;
                    msg = String.valueOf(e.getMessage());
                }
                final int retCode = code;
                final String retMsg = msg;
                final JSONObject retData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 0 is success; retData can still be null when data is missing
                        // or is not an object.
                        if (retCode == 0) {
                            callback.onSuccess(retData);
                        } else {
                            callback.onFail(retCode, retMsg);
                        }
                    }
                });
            }
        });
    }

    private static String post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        // Reads 4096-byte chunks until read signals the end of the stream with -1.
        for (int n; (n = in.read(bytes)) > 0; ) {
            buffer.write(bytes, 0, n);
        }
        in.close();
        connection.disconnect();
        return buffer.toString("UTF-8");
    }
}
