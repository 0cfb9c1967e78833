package com.selvono.hrsanjiu.utils;

import com.evterio.access.util.Util;

import java.io.File;

public class ZipUtil {
    /** Unpacks the zip into destDir; false when it can't be read. */
    public static boolean unzip(String zipFile, String destDir) {
        // The result is whatever Util.upZipFile returns for the file at that path.
        return Util.upZipFile(new File(zipFile), destDir);
    }
}
