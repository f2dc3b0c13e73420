/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 3dp at density 1.5 gives
 * 4.5 + 0.5 = 5px.
 */
package com.zalderix.baselibrary.utils;

import android.content.Context;

public class DpPxUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
