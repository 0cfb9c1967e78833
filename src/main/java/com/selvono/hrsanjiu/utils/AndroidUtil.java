/*
 * Reads the device's ANDROID_ID string from the system's secure settings through the given
 * context's content resolver.
 */
package com.selvono.hrsanjiu.utils;

import android.content.Context;
import android.provider.Settings;

public class AndroidUtil {
    /** The device's id (ANDROID_ID). */
    public static String getDevId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
