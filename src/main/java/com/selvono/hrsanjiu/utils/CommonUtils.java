package com.selvono.hrsanjiu.utils;

import android.net.Uri;
import android.os.SystemClock;

public class CommonUtils {
    private static long lastClickTime;

    /** Whether this click comes within half a second of the last one, so it is a double click. */
    public static synchronized boolean isFastDoubleClick() {
        // Uptime ignores wall-clock changes. Clicks at 1000 and 1400 ms give true; one at 2000
        // gives false, since each click moves the mark.
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /**
     * Whether url is on the same site as the page first opened (home): both local files, or the
     * same scheme and host. A page may only take its own site's links into a view that holds the
     * native bridges.
     */
    public static boolean isSameSite(String home, String url) {
        Uri a = Uri.parse(home == null ? "" : home), b = Uri.parse(url == null ? "" : url);
        String schemeA = a.getScheme() == null ? "file" : a.getScheme(), schemeB = b.getScheme() == null ? "file" : b.getScheme();
        return schemeA.equals(schemeB) && ("file".equals(schemeA) || String.valueOf(a.getHost()).equals(String.valueOf(b.getHost())));
    }
}
