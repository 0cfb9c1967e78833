package com.selvono.hrsanjiu;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.selvono.hrsanjiu.data.PreferenceUtils;

/**
 * The application: the app-wide context, the server host chosen at login, and the upgrade and
 * receipt state that the screens share.
 */
public class AppContext extends Application {
    /** LoginActivity's first host, used until another is chosen. */
    private static final String DEFAULT_HOST = "test.server.example:8230";

    /**
     * Set in onCreate, so it is null only before the application is created.
     */
    private static AppContext instance;

    /** The apk url of a newer version ("" when there is none), as login or the update check gave it. */
    public static String UpgradeUrl = "";
    /** The kind of that upgrade ("vf"): 1 forces it, anything else offers it. */
    public static String UpgradeType = "";
    /** Whether ReceiptMsgDialog is open. */
    public static boolean isShowReceiptDialog = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so whatever runs after it can already use getInstance().
        instance = this;
        // The web pages get the login's cookies through it (WebViewActivity).
        CookieSyncManager.createInstance(this);
    }

    public static AppContext getInstance() {
        return instance;
    }

    /** "http://" + the chosen host, worked out at each call. */
    public String getAppHost() {
        // Read from preferences at each call, so a host saved under host_key takes effect at once.
        // With none saved, DEFAULT_HOST is used.
        return "http://" + PreferenceUtils.getInstance().getString("host_key", DEFAULT_HOST);
    }
}
