package com.selvono.hrsanjiu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /** The time now as yyyyMMddHHmmssSSS, for file names. */
    public static String CurTime2Str() {
        // Locale.US keeps digits ASCII; a new formatter per call keeps SimpleDateFormat unshared
        // between threads.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
