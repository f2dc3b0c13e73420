/*
 * Implements IHttpEngine with one shared OkHttpClient. get appends URL-encoded params to the url,
 * one post sends a JSON string and the other a form body, and all three go through enqueue.
 * enqueue adds the headers, runs the call asynchronously and posts onError or onSuccess to the
 * main looper, closing the response on each path.
 */
package com.zalderix.baselibrary.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 实现的请求引擎，结果回调到主线程
 */
public class OkHttpEngine implements IHttpEngine {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public void get(boolean isShowDilog, Context context, Map<String, Object> headers, String url, Map<String, Object> params, EngineCallBack callBack) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(encode(entry.getKey()))
                    .append('=').append(encode(String.valueOf(entry.getValue())));
        }
        enqueue(headers, new Request.Builder().url(sb.toString()), callBack);
    }

    @Override
    public void post(boolean isShowDilog, Context context, Map<String, Object> headers, String url, String most, EngineCallBack callBack) {
        // The JSON string is sent as-is under the utf-8 media type declared above.
        enqueue(headers, new Request.Builder().url(url).post(RequestBody.create(JSON, most)), callBack);
    }

    @Override
    public void post(boolean isShowDilog, Context context, Map<String, Object> headers, String url, Map<String, Object> params, EngineCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values become the text "null" through String.valueOf.
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        enqueue(headers, new Request.Builder().url(url).post(body.build()), callBack);
    }

    private void enqueue(Map<String, Object> headers, Request.Builder builder, final EngineCallBack callBack) {
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // The Handler is bound to the main looper, so callbacks run on the UI thread whatever
        // thread calls enqueue.
        final Handler handler = new Handler(Looper.getMainLooper());
        sClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callBack.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException holding the code and url, and
                        // the body is not read.
                        IOException e = new IOException("HTTP " + response.code() + " " + call.request().url());
                        handler.post(() -> callBack.onError(e));
                        return;
                    }
                    // string() reads the whole body into memory on OkHttp's worker thread before
                    // the result is posted.
                    String body = response.body().string();
                    handler.post(() -> callBack.onSuccess(body));
                } catch (IOException e) {
                    handler.post(() -> callBack.onError(e));
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // return above.
                    response.close();
                }
            }
        });
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
