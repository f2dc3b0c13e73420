/*
 * One static engine, set by init, serves every request, so init must run before any execute or
 * sEngine is null. with() starts a fresh builder that gathers the url, headers and params.
 * execute() calls onPreExecute and then hands the request to the engine's post or get.
 */
package com.zalderix.baselibrary.http;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 链式请求：默认 GET（参数拼到 url 上），调用 postjson 后改为 POST json
 */
public class HttpUtils {
    private static IHttpEngine sEngine;

    private final Context mContext;
    private String mUrl;
    private String mJson;
    /**
     * LinkedHashMap keeps insertion order, so headers and query parameters go out in the order
     * they were added, and a repeated key overwrites its value in place.
     */
    private final Map<String, Object> mHeaders = new LinkedHashMap<>();
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    private HttpUtils(Context context) {
        mContext = context;
    }

    /**
     * 设置默认的请求引擎，Application 中调用
     */
    public static void init(IHttpEngine engine) {
        sEngine = engine;
    }

    public static HttpUtils with(Context context) {
        return new HttpUtils(context);
    }

    public HttpUtils url(String url) {
        mUrl = url;
        return this;
    }

    public HttpUtils addHeaders(String key, Object value) {
        mHeaders.put(key, value);
        return this;
    }

    public HttpUtils addParams(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public HttpUtils postjson(String json) {
        mJson = json;
        return this;
    }

    public void execute(EngineCallBack callBack) {
        callBack.onPreExecute();
        // A non-null json selects POST, and in that case the params map is not sent.
        if (mJson != null) {
            sEngine.post(false, mContext, mHeaders, mUrl, mJson, callBack);
        } else {
            sEngine.get(false, mContext, mHeaders, mUrl, mParams, callBack);
        }
    }
}
