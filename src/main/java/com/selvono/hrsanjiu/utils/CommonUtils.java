package com.selvono.hrsanjiu.utils;

import android.os.SystemClock;

public class CommonUtils {
    private static long lastClickTime;

    /** Whether this click comes within half a second of the last one, so it is a double click. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
