package com.zalderix.baselibrary.http;

/**
 * 请求回调：onPreExecute 在 execute() 的调用线程同步执行，onError/onSuccess 由引擎投递到主线程
 */
public interface EngineCallBack {

    void onPreExecute();

    void onError(Exception e);

    void onSuccess(String result);
}
