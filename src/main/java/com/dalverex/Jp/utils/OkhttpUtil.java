/*
 * Builds OkHttp requests from plain maps and hands each outcome back through one CallBack. Every
 * call is tagged with a number that rises from 1 across all calls. post is postHeader without
 * headers. postHeader and get both end in enqueue, which turns the network thread's outcome into
 * an onResponse or onError posted to the main looper.
 */
package com.dalverex.Jp.utils;

import android.os.Handler;
import android.os.Looper;

import com.dalverex.Jp.Listeners.CallBack;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP calls: form posts and gets on one client. Each call runs off the main thread and
 * its CallBack is called on the main thread, so callers may touch views from it. An answer that
 * is not 2xx is an error.
 */
public class OkhttpUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private static final AtomicInteger requestId = new AtomicInteger();

    public static void post(String url, Map<String, String> params, CallBack callBack) {
        postHeader(url, null, params, callBack);
    }

    public static void postHeader(String url, Map<String, String> headers, Map<String, String> params, CallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        // params must not be null, and a null value is sent as an empty field: {a=null} posts a=.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces any earlier value of the same name.
                request.header(entry.getKey(), entry.getValue());
            }
        }
        enqueue(request.build(), callBack);
    }

    public static void get(String url, CallBack callBack) {
        enqueue(new Request.Builder().url(url).get().build(), callBack);
    }

    private static void enqueue(Request request, final CallBack callBack) {
        // The number is taken before the call is queued and returned with its outcome, so a caller
        // can match answers to calls.
        final int id = requestId.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                LogUtil.d("request failed: " + call.request().url() + " " + e);
                mainHandler.post(() -> callBack.onError(call, e, id));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // The body is read in full before the status is checked, so for a non-2xx
                    // answer only its code reaches the caller, as in HTTP 500.
                    final String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        final IOException e = new IOException("HTTP " + response.code());
                        mainHandler.post(() -> callBack.onError(call, e, id));
                        return;
                    }
                    mainHandler.post(() -> callBack.onResponse(body, id));
                } catch (IOException e) {
                    mainHandler.post(() -> callBack.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
