/*
 * Makes disk cache keys: a string becomes a fixed-length lower-case hex MD5, or its decimal
 * hashCode when MD5 is unavailable.
 */
package com.evterio.network.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    /**
     * The disk cache key of a url: its MD5 in lower-case hex.
     */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking to 0..255 gives exactly two hex digits per byte, so the 16 digest bytes
                // make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
