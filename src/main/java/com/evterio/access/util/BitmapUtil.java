package com.evterio.access.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Images as Base64 for the web pages, on top of the network library's decoding.
 */
public class BitmapUtil extends com.evterio.network.utils.BitmapUtil {

    /** The image scaled down to about width x height, as Base64 JPEG of that quality. */
    public static String bitmapToString(String path, int width, int height, int quality) {
        Bitmap bitmap = decodeThumbBitmapForFile(path, width, height);
        return bitmap == null ? "" : toBase64(bitmap, quality);
    }

    public static Bitmap stringtoBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Writes the bitmap to the file as JPEG and gives the file back. */
    public static File BitmapToSDCardCache(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /** A thumbnail of the video, as Base64 JPEG; "" when none can be made. */
    public static String getVideoBase64Str(String videoPath) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        return thumbnail == null ? "" : toBase64(thumbnail, 80);
    }

    /** Writes the Base64 data to the file. */
    public static void addRecodeToSDCardCache(String base64, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(Base64.decode(base64, Base64.DEFAULT));
        out.close();
    }

    private static String toBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
