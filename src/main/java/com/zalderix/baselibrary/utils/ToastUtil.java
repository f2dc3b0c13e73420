/*
 * Shows short toasts from any thread, posting the work to the main looper when the caller is on
 * another thread.
 */
package com.zalderix.baselibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 可在任意线程调用；context 为空（如 Fragment 已分离）时不提示
     */
    public static void showShort(Context context, String msg) {
        if (context == null) {
            return;
        }
        // Comparing the current looper with the main one tells whether the toast can be shown
        // right away.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // The lambda keeps context and msg until the posted call runs on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
