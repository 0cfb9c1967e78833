/*
 * Launches another installed app by its package name, with optional string extras; a package that
 * has no launch intent is quietly ignored.
 */
package com.selvono.hrsanjiu.utils;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class PackageUtil {
    public static void startAppByPackageName(Context context, String packageName) {
        // Same as the three-argument form, with no extras.
        startAppByPackageName(context, packageName, null);
    }

    /** Starts the installed app of this package, with the extras given. */
    public static void startAppByPackageName(Context context, String packageName, Map<String, String> extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // Goes through AppManager so that a context which is not an activity gets the new-task
        // flag.
        AppManager.getAppManager().startActivity(context, intent);
    }
}
