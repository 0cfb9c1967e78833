package com.selvono.hrsanjiu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.evterio.network.manager.AsyImageLoader;
import com.evterio.network.manager.DownloadFileManager;
import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.entity.UserInfo;

public class Util {
    /** The "vf" of an upgrade that must be taken. */
    private static final int UPDATE_FORCE = 1;

    /**
     * Offers the new version at url: OK downloads it with a notification and hands it to the
     * installer. A forced upgrade (type 1) can't be put off; with exitOnCancel, putting it off
     * leaves the app.
     */
    public static void showUpdateDialog(final Context context, final String url, String message, String title,
            int type, final boolean exitOnCancel) {
        // OK starts the download and closes the dialog, so the app keeps running while the file
        // downloads.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotifiDownLoadManager.getInstance(context).startNotiUpdateTask(url,
                                DownloadFileManager.getFileName(url));
                    }
                });
        // A forced upgrade gets no cancel button at all. Otherwise cancel only leaves the app when
        // exitOnCancel is set, and simply closes the dialog when it is not.
        if (type != UPDATE_FORCE) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (exitOnCancel) {
                        AppManager.getAppManager().AppExit(context, false);
                    }
                }
            });
        }
        // A forced upgrade also ignores back and touches outside, so OK is the only way to close
        // it.
        builder.setCancelable(type != UPDATE_FORCE).show();
    }

    /**
     * Asks before leaving: exitApp quits the app, otherwise the screen closes (the main screen back
     * to the login).
     */
    public static void showLogOutDialog(final Context context, String message, final boolean exitApp) {
        // With exitApp false, context must be an Activity, because OK casts it to close the
        // screen.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitApp) {
                            AppManager.getAppManager().AppExit(context, false);
                        } else {
                            ((Activity) context).finish();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The app's versionName. */
    public static String getSoftVersion() {
        AppContext app = AppContext.getInstance();
        try {
            // Any failure to read the package info gives "" instead of an exception.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM's phone number, or "" when it can't be read. */
    public static String getPhone(Context context) {
        try {
            // getLine1Number may return null, or throw, for instance a SecurityException without
            // phone permission; both cases give "".
            String phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return phone == null ? "" : phone;
        } catch (Exception e) {
            return "";
        }
    }

    public static void startSystemWebClent(Context context, String url) {
        AppManager.getAppManager().startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Shows the logged-in user's picture. */
    public static void initMyIcon(Context context, ImageView imageView) {
        UserInfo user = (UserInfo) DataCache.getInstance().get("user_info_object");
        // With no user or no picture path the url is null, so the default picture shows. Otherwise
        // the path is appended to the app host.
        String url = user == null || user.imageAddress == null || user.imageAddress.isEmpty() ? null
                : AppContext.getInstance().getAppHost() + user.imageAddress;
        AsyImageLoader.setImage(imageView, R.drawable.ic_people_default, url, new Point(100, 100), null);
    }

    /** Opens the dialer with the number. */
    public static void goCallPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        AppManager.getAppManager().startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Lets the user pick one of the numbers, then dials it. */
    public static void selectCallPhone(final Context context, final String[] phones) {
        new AlertDialog.Builder(context).setTitle(R.string.select_phone_app)
                .setItems(phones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, so it indexes phones directly.
                        goCallPhone(context, phones[which]);
                    }
                }).show();
    }
}
