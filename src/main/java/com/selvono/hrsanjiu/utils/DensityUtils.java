/*
 * Converts dp to pixels by the screen density: 10 dp at density 2.0 gives 20.
 */
package com.selvono.hrsanjiu.utils;

import android.content.Context;

public class DensityUtils {
    public static float dp2px(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
