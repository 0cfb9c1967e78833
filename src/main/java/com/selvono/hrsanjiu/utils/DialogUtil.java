/*
 * Builds and shows an alert dialog with a title, a message and two buttons, posting the work to
 * the main thread so callers on any thread can use it.
 */
package com.selvono.hrsanjiu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class DialogUtil {
    /**
     * Bound to the main looper because dialogs must be built and shown on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a two-button dialog, from any thread; a null listener just closes it.
     */
    public static void showDialog(final Context context, final String title, final String message,
            final String positive, final DialogInterface.OnClickListener positiveListener, final String negative,
            final DialogInterface.OnClickListener negativeListener, final boolean cancelable) {
        // The dialog shows after the main thread's current work, so this method returns before it
        // appears.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener)
                        .setCancelable(cancelable).show();
            }
        });
    }
}
