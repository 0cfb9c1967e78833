/*
 * Runs file downloads, each with its own progress notification keyed by URL. startNotiUpdateTask
 * posts to the main thread, shows an indeterminate bar, and hands the URL to DownloadFileManager,
 * whose callbacks turn byte counts into whole percents and refresh that same notification. On
 * finish the notification is cancelled and the file is handed to the installer as an Android
 * package; on error it is cancelled and a toast names the file. One instance, built on the
 * application context, holds the notification manager and channel for all downloads.
 */
package com.selvono.hrsanjiu.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evterio.network.manager.DownloadFileManager;
import com.selvono.hrsanjiu.R;

import java.io.File;

/**
 * Downloads a file with its progress in a notification, then hands an apk to the installer.
 */
public class NotifiDownLoadManager {
    /**
     * Channel id shared by every download notification.
     */
    private static final String CHANNEL = "download";
    private static NotifiDownLoadManager instance;
    private final Context mContext;
    private final NotificationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private NotifiDownLoadManager(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.download_start_prompt), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static synchronized NotifiDownLoadManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to a screen passed
            // in.
            instance = new NotifiDownLoadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void startNotiUpdateTask(final String url, final String fileName) {
        // The URL's hash is the notification id, so a second download of the same URL updates the
        // same notification, and two URLs with equal hashes also share one.
        final int id = url.hashCode();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a max of 0 the bar is indeterminate until the file size is known.
                showProgress(id, fileName, mContext.getString(R.string.download_start_prompt), 0, 0);
                DownloadFileManager.downloadFile(mContext, url, new DownloadFileManager.DownloadListenner() {
                    // percent starts at -1 so that the first progress callback, even one at 0%,
                    // updates the notification.
                    private int total, percent = -1;

                    @Override
                    public void downloadBegin(String downPath, int fileSize) {
                        total = fileSize;
                    }

                    @Override
                    public void downloadProgress(String downPath, int count) {
                        // Integer percent: 300 of 1200 bytes gives 30000 / 1200 = 25; while the
                        // size is unknown the value stays 0.
                        int now = total > 0 ? count * 100 / total : 0;
                        // The notification is renewed only when the whole percent changes, so
                        // there are at most about 101 updates per download.
                        if (now != percent) {
                            percent = now;
                            showProgress(id, fileName,
                                    mContext.getString(R.string.download_starting_prompt), now, 100);
                        }
                    }

                    @Override
                    public void downloadFinish(String downPath, File file) {
                        // Cancel is the only way the ongoing notification goes away, because the
                        // user cannot swipe it off.
                        mManager.cancel(id);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        // Needed because the application context is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void downloadError(String downPath) {
                        mManager.cancel(id);
                        ToastUtil.showToast(mContext, fileName + "下载失败");
                    }
                });
            }
        });
    }

    /**
     * Posts or replaces the notification under id; setOngoing keeps it showing until it is
     * cancelled.
     */
    private void showProgress(int id, String title, String text, int progress, int max) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(mContext, CHANNEL)
                : new Notification.Builder(mContext);
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
                .setProgress(max, progress, max == 0).setOngoing(true);
        mManager.notify(id, builder.build());
    }
}
