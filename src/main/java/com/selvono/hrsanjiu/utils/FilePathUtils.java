package com.selvono.hrsanjiu.utils;

import com.evterio.access.util.Util;
import com.selvono.hrsanjiu.AppContext;

import java.io.File;

/**
 * The app's folders: the unpacked module pages, the logs and the downloaded files.
 */
public class FilePathUtils {

    /** Where the module zips are unpacked, each into its own <dir>/index.html. */
    public static String getDefaultUnzipFile() {
        return com.evterio.network.utils.FilePathUtils.getDir(AppContext.getInstance(), "unzip");
    }

    public static String getDefaultLogPath() {
        return com.evterio.network.utils.FilePathUtils.getDir(AppContext.getInstance(), "log");
    }

    public static String getDefaultFilePath() {
        return com.evterio.network.utils.FilePathUtils.getDefaultFilePath(AppContext.getInstance());
    }

    /** Deletes every folder of the app's files. */
    public static void deleteAllCacel() {
        // Deletes every child of the unzip folder's parent, the unzip folder among them; the
        // parent itself stays.
        File root = new File(getDefaultUnzipFile()).getParentFile();
        File[] children = root.listFiles();
        // listFiles gives null when the folder is missing or unreadable; then nothing is deleted.
        if (children != null) {
            for (File child : children) {
                Util.deletefile(child.getAbsolutePath());
            }
        }
    }
}
