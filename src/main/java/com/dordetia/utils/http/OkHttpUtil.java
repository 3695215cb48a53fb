package com.dordetia.utils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 异步的 Http GET/POST，结果和失败都在主线程交给回调
 */
public class OkHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void okHttpGet(String url, CallBackUtil callBack) {
        okHttpGet(url, null, callBack);
    }

    /**
     * params 作为查询参数加到 url 后面
     */
    public static void okHttpGet(String url, Map<String, String> params, CallBackUtil callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            sendFailure(new IOException("invalid url: " + url), callBack);
            return;
        }
        if (params != null) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = builder.build();
        }
        request(new Request.Builder().url(httpUrl).get(), callBack);
    }

    /**
     * params 作为表单提交
     */
    public static void okHttpPost(String url, Map<String, String> params, CallBackUtil callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            sendFailure(new IOException("invalid url: " + url), callBack);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        request(new Request.Builder().url(httpUrl).post(form.build()), callBack);
    }

    private static void request(Request.Builder builder, final CallBackUtil callBack) {
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendFailure(new IOException("http " + response.code() + " " + call.request().url()), callBack);
                        return;
                    }
                    ResponseBody body = response.body();
                    final String result = body == null ? "" : body.string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(result);
                        }
                    });
                } catch (IOException e) {
                    sendFailure(e, callBack);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendFailure(final Exception e, final CallBackUtil callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e);
            }
        });
    }
}
