/*
 * Forwards debug and error messages to Android's Log under the given tag.
 */
package com.selvono.hrsanjiu.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
