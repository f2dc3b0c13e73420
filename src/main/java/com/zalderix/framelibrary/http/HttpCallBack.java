/*
 * Typed base for EngineCallBack: onPreExecute does nothing by default, and subclasses supply
 * onSuccess for a result of type T and onError.
 */
package com.zalderix.framelibrary.http;

import com.zalderix.baselibrary.http.EngineCallBack;

/**
 * 类描述：网络请求回调，onSuccess/onError 在主线程执行
 */
public abstract class HttpCallBack<T> implements EngineCallBack {

    @Override
    public void onPreExecute() {
    }

    public abstract void onSuccess(T result);

    @Override
    public abstract void onError(Exception e);
}
