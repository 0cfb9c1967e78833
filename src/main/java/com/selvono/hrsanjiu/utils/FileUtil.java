/*
 * Formats a byte count with steps of 1024 and at most two decimals.
 */
package com.selvono.hrsanjiu.utils;

import java.text.DecimalFormat;

public class FileUtil {
    /** A size for people: 512B, 1.5KB, 2.25MB, 1.02GB. */
    public static String formatFileSizeToString(long size) {
        DecimalFormat format = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.5KB"; the pattern #.## drops
            // trailing zeros.
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
