/*
 * Lets any thread show a short toast: each message is posted to a handler on the main looper and
 * shown there, and the resource-id overload resolves the text on the caller's thread before taking
 * the String path.
 */
package com.selvono.hrsanjiu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, from any thread.
 */
public class ToastUtil {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
