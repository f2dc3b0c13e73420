package com.zalderix.baselibrary.utils;

import android.content.Context;

/**
 * Reads screen metrics through the given context. getInstance builds a new wrapper on every call,
 * so nothing is cached and each read uses the current display metrics.
 */
public class ScreenUtil {
    private final Context mContext;

    private ScreenUtil(Context context) {
        mContext = context;
    }

    public static ScreenUtil getInstance(Context context) {
        return new ScreenUtil(context);
    }

    /**
     * 屏幕宽度（px）
     */
    public int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }
}
