package com.selvono.hrsanjiu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The app's open screens, for starting screens from any context and for leaving the app.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    /**
     * Holds screens added and not yet removed; it has no locking, so use it from the main thread.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** Starts the intent; from a context that is no activity it goes into a new task. */
    public void startActivity(Context context, Intent intent) {
        // Starting from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws; the flag is
        // added to the caller's intent in place.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes every open screen; unless isBackground, the process ends too.
     */
    public void AppExit(Context context, boolean isBackground) {
        // Iterates a copy, so a removeActivity call during the loop cannot break the iteration.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
        if (!isBackground) {
            // Ends the process at once; nothing after this call runs.
            Process.killProcess(Process.myPid());
        }
    }
}
