/*
 * Tells whether a package is installed by asking the package manager for its info and treating a
 * not-found exception as absent.
 */
package com.selvono.hrsanjiu.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {
    /** Whether the app of this package is installed. */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
