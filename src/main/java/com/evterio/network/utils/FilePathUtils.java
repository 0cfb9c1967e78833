package com.evterio.network.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders of the network library, under the app's own external files folder (its internal one when
 * there is no external storage); each is created when asked for.
 */
public class FilePathUtils {

    /** Disk cache of downloaded images. */
    public static String getDefaultImagePath(Context context) {
        return getDir(context, "images");
    }

    /** Downloaded files. */
    public static String getDefaultFilePath(Context context) {
        return getDir(context, "files");
    }

    /** A folder of that name in the app's files folder. */
    public static String getDir(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable. The app's internal
        // files folder is used then.
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        // The result of mkdirs is not checked; an existing folder is fine. The path is returned
        // either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
