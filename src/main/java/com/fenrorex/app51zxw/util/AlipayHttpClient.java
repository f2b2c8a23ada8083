/*
 * Creates Alipay orders by sending form POSTs to a fixed payment endpoint and handing the JSON
 * result or an error text to a caller callback on the main thread. A lazily created singleton
 * holds one OkHttpClient and one main-looper Handler, which every call shares. The two order
 * methods only choose the action name that postAlipayRequest appends to the base URL.
 * postAlipayRequest builds the form body, sends the call asynchronously, and turns network
 * failures, server-reported failures, parse errors and request-building exceptions into onError
 * calls.
 */
package com.fenrorex.app51zxw.util;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.android.app.App;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AlipayHttpClient {
    /**
     * 静态实例
     */
    private static AlipayHttpClient instance = null;
    /**
     * 接口回调主线程Handler
     */
    Handler mainHandler;

    /**
     * OkHttpClient
     */
    private OkHttpClient httpClient;

    /**
     * 私有化构造函数
     */
    private AlipayHttpClient() {
        // Bound to the main looper so callbacks run on the UI thread, not on OkHttp's worker
        // thread; App must already have an instance.
        mainHandler = new Handler(App.getInstance().getMainLooper());
        // Connecting may take up to 10 seconds, and reading or writing up to 100 seconds; every
        // request passes through the ServerRoute interceptor.
        httpClient = new OkHttpClient().newBuilder().addInterceptor(new ServerRoute()).connectTimeout(10, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).build();
    }

    /**
     * 获取单例方法
     *
     * @return 单例
     */
    public static AlipayHttpClient getInstance() {
        // Built on the first call; later calls reuse the same client and handler.
        if (instance == null) {
            instance = new AlipayHttpClient();
        }
        return instance;
    }

    /**
     * 公开的创建充值定单
     *
     * @param params   请求参数集合
     * @param callback 回调方法
     */
    public void createVcoinOrder(Map params, ApiClient.ResultCallback callback) {
        // The action becomes the last path segment, for example
        // .../api/Alipay/CreateAlipayOrderVcoin.
        postAlipayRequest("CreateAlipayOrderVcoin", params, callback);
    }

    /**
     * 公开的创建线下定单
     *
     * @param params   请求参数集合
     * @param callback 回调方法
     */
    public void createOfflineOrder(Map params, ApiClient.ResultCallback callback) {
        postAlipayRequest("createAlipayOrderOffLine", params, callback);
    }

    /**
     * 请求
     *
     * @param action   接口地址
     * @param params   请求参数集合
     * @param callback 回调方法
     */
    public void postAlipayRequest(final String action, final Map<String, String> params, final ApiClient.ResultCallback callback) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                // String.valueOf turns a null value into the text "null" rather than failing.
                builder.add(key, String.valueOf(params.get(key)));
            }
            final FormBody body = builder.build();
            //创建请求
            final Request request = new Request.Builder().url("https://pay.example/api/Alipay/" + action).post(body).build();
            //创建异步请求队列
            httpClient.newCall(request).enqueue(new Callback() {

                // Runs on an OkHttp thread, so the fixed message is posted to the main thread.
                public void onFailure(final Call call, IOException e) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                callback.onError("连接服务器失败,请检查网络连接");
                            }
                        });
                    }
                }

                public void onResponse(final Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body is read here on the background thread, because reading it does
                        // I/O and can only be done once.
                        final String responseText = response.body().string();
                        Log.e("pay", action + params.toString() + "__" + responseText);
                        mainHandler.post(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject json = JSON.parseObject(responseText);
                                    // If "success" is missing, the null Boolean fails on unboxing,
                                    // and the catch below reports a parse error; non-JSON text
                                    // ends up the same way.
                                    if (json.getBoolean("success")) {
                                        if (callback != null) {
                                            callback.onSuccess(json);
                                        }
                                    } else {
                                        if (callback != null) {
                                            String msg = json.getString("msg");
                                            // A missing or empty server message falls back to a
                                            // generic one.
                                            if (msg == null || "".equals(msg)) {
                                                msg = "未知错误";
                                            }
                                            callback.onError(msg);
                                        }
                                    }
                                } catch (Exception e) {
                                    if (callback != null) {
                                        callback.onError("数据解析错误,请检查网络连接");
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building the request, such as a null params map; the message
            // is copied before posting and may be null.
            final String message = e.getMessage();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onError(message);
                    }
                });
            }
        }
    }

}
