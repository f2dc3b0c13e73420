package com.zalderix.baselibrary.utils;

import android.util.Log;

/**
 * Process-wide singleton that writes error-level messages under one fixed tag.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    private static final LogUtil sInstance = new LogUtil();

    public static LogUtil getInstance() {
        return sInstance;
    }

    public void error(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(msg));
    }
}
