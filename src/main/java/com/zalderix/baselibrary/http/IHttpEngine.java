/*
 * Contract for swappable request engines. A call passes a dialog flag, a Context, a header map and
 * a URL, plus either a parameter map or one prebuilt string body, and the result comes back
 * through an EngineCallBack.
 */
package com.zalderix.baselibrary.http;

import android.content.Context;

import java.util.Map;

/**
 * 类描述：接口，联网请求的具体实现者————接口实现请求参数的封装（不同的请求引擎）
 */

public interface IHttpEngine {

    /**
     * 联网请求的方式：get请求
     * url：传参接口
     * String most  “mothinfo：{....}”：参数 固定key，请求数据
     */
    void get(boolean isShowDilog, Context context, Map<String, Object> headers, String url, Map<String, Object> params, EngineCallBack callBack);

    /**
     * This overload sends one string as the whole body instead of building it from a parameter
     * map.
     */
    void post(boolean isShowDilog, Context context, Map<String, Object> headers, String url, String most, EngineCallBack callBack);

    void post(boolean isShowDilog, Context context, Map<String, Object> headers, String url, Map<String, Object> params, EngineCallBack callBack);
}
