package com.evterio.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.evterio.access.activity.AccessImageVPagerActivity;
import com.evterio.access.activity.AccessLookTXTActivity;
import com.evterio.access.activity.AccessLookZipActivity;
import com.evterio.access.activity.AccessPictureActivity;
import com.evterio.access.activity.AccessRecordDialog;
import com.evterio.access.activity.CustomCameraActivity;
import com.evterio.access.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The attachment library: opens files in the right viewer, and takes photos, videos, recordings,
 * scans, images, speech and business cards, each answered through the callback given. It may be
 * called from any thread; screens and dialogs open on the main thread.
 */
public class AccessInstance {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
    private static AccessInstance instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private AccessCallBack mAccessCallBack;
    private NativeImgCallBack mNativeImgCallBack;

    public static synchronized AccessInstance getInstance(Context context) {
        if (instance == null) {
            instance = new AccessInstance();
        }
        instance.mContext = context;
        return instance;
    }

    /** The callback of the latest capture. */
    public AccessCallBack getAccessCallBack() {
        return mAccessCallBack;
    }

    /** The callback of the latest image choice. */
    public NativeImgCallBack getNativeImgCallBack() {
        return mNativeImgCallBack;
    }

    /** Whether photos are taken with the library's own camera screen rather than the system's. */
    public boolean isUseEasyCam() {
        return mContext.getSharedPreferences("access", Context.MODE_PRIVATE).getBoolean("use_easy_cam", false);
    }

    public void setUseEasyCam(boolean use) {
        mContext.getSharedPreferences("access", Context.MODE_PRIVATE).edit().putBoolean("use_easy_cam", use).commit();
    }

    public void openFile(File file) {
        openFile(file.getAbsolutePath());
    }

    /** Opens the file in the viewer of its extension; other files go to the system's viewer. */
    public void openFile(String path) {
        String name = new File(path).getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (IMAGES.contains(extension)) {
            openImage(path);
        } else {
            openFileByType(extension, path);
        }
    }

    /**
     * Opens the file as the type given: "zip", "txt", "image", "voice" or "amr" in the library's
     * viewers, any other type (an extension, "video", "word", "pdf" or a MIME type) in the system's.
     */
    public void openFileByType(String type, String path) {
        if ("zip".equals(type)) {
            start(new Intent(mContext, AccessLookZipActivity.class).putExtra("path", path));
        } else if ("txt".equals(type)) {
            start(new Intent(mContext, AccessLookTXTActivity.class).putExtra("title", new File(path).getName())
                    .putExtra("path", path));
        } else if ("image".equals(type)) {
            openImage(path);
        } else if ("voice".equals(type) || "amr".equals(type)) {
            final String file = path;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new AccessRecordDialog(mContext, R.style.signin_dialog_style, file).show();
                }
            });
        } else {
            String mime = type.contains("/") ? type : "video".equals(type) ? "video/*"
                    : "word".equals(type) ? "application/msword"
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), mime == null ? "*/*" : mime);
            start(intent);
        }
    }

    public void openImage(String path) {
        openImageByCurIndex(new ArrayList<String>(Arrays.asList(path)), 1);
    }

    public void openImage(List<String> paths) {
        openImageByCurIndex(paths, 1);
    }

    /** Shows the images full screen from the curIndex-th (1-based). */
    public void openImageByCurIndex(List<String> paths, int curIndex) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("paths", new ArrayList<String>(paths));
        bundle.putInt("curIndex", curIndex);
        start(new Intent(mContext, AccessImageVPagerActivity.class).putExtras(bundle));
    }

    public void goPicture(AccessCallBack callBack) {
        goPicture("", callBack);
    }

    /** Takes a photo into the picture folder (under fileName when one is given); success gets its path. */
    public void goPicture(String fileName, AccessCallBack callBack) {
        mAccessCallBack = callBack;
        String name = fileName == null || fileName.isEmpty() ? System.currentTimeMillis() + ".jpg" : fileName;
        String path = FilePathUtils.getInstance(mContext).getDefaultPicturePath() + "/" + name;
        if (isUseEasyCam()) {
            start(new Intent(mContext, CustomCameraActivity.class).putExtra("path", path));
        } else {
            relay(picture("1").putExtra("path", path));
        }
    }

    /** Records a video; a time other than 0 limits it to a minute. Success gets its path. */
    public void goVideo(long time, AccessCallBack callBack) {
        mAccessCallBack = callBack;
        relay(picture("2").putExtra("size", time));
    }

    /** Scans one code; success gets its text. */
    public void goScan(AccessCallBack callBack) {
        mAccessCallBack = callBack;
        relay(picture("3"));
    }

    /**
     * Scans codes one after another until the scanner is left; success gets each new one. result
     * lists the codes scanned already ("A,B", quotes allowed), which are skipped.
     */
    public void goScanContinuous(AccessCallBack callBack, String result) {
        mAccessCallBack = callBack;
        relay(picture("3").putExtra("scanned", result == null ? "" : result.replace("\"", "")));
    }

    /** Records audio in a dialog; saving gives success the .amr path, cancelling calls error. */
    public void goRecord(AccessCallBack callBack) {
        mAccessCallBack = callBack;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new AccessRecordDialog(mContext, R.style.signin_dialog_style).show();
            }
        });
    }

    /** Lets the user choose one image (single) or several in the system's picker. */
    public void startChooseImage(boolean single, NativeImgCallBack callBack) {
        mNativeImgCallBack = callBack;
        relay(picture("5").putExtra("single", single));
    }

    /** Speech to text with the system's recogniser; mode 1 is tuned to searches, 0 to free speech. */
    public void goVoiceDiscern(AccessCallBack callBack, int mode) {
        mAccessCallBack = callBack;
        relay(picture("6").putExtra("mode", mode));
    }

    /** Reads a business card from a photo (type 1) or a chosen image (type 2). */
    public void goVCardDiscern(int type, AccessCallBack callBack) {
        mAccessCallBack = callBack;
        relay(picture("7").putExtra("cardType", type).putExtra("path",
                FilePathUtils.getInstance(mContext).getDefaultPicturePath() + "/card_" + System.currentTimeMillis() + ".jpg"));
    }

    /** AccessPictureActivity, which starts the capture of this type and relays its answer. */
    private Intent picture(String type) {
        return new Intent(mContext, AccessPictureActivity.class).putExtra("type", type);
    }

    private void relay(final Intent intent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                start(intent);
            }
        });
    }

    private void start(Intent intent) {
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public interface AccessCallBack {
        void success(String message);

        void error(String message);
    }

    public interface NativeImgCallBack {
        void resultImgCall(List<String> imgs, boolean isCamera);

        void error(String des);
    }
}
