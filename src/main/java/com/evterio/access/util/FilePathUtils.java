package com.evterio.access.util;

import android.content.Context;

/**
 * Folders of the attachment library.
 */
public class FilePathUtils {
    private static FilePathUtils instance;
    private Context mContext;

    public static synchronized FilePathUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FilePathUtils();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /** Where a zip is unpacked while it is viewed. */
    public String getDefaultTempZipFilePath() {
        return com.evterio.network.utils.FilePathUtils.getDir(mContext, "zip");
    }

    /** Audio recordings. */
    public String getDefaultRecordPath() {
        return com.evterio.network.utils.FilePathUtils.getDir(mContext, "record");
    }

    /** Photos taken or chosen. */
    public String getDefaultPicturePath() {
        return com.evterio.network.utils.FilePathUtils.getDir(mContext, "picture");
    }
}
