/*
 * Image helpers for the network library: a bitmap turned into a PNG stream, files decoded at a
 * reduced size, and photos turned upright by their EXIF orientation. Both decode methods share one
 * sampling rule, sampleSize, which reads the size that a first, pixel-free decode has left in the
 * options.
 */
package com.evterio.network.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * The bitmap as a PNG stream.
     */
    public static InputStream Bitmap2InputStream(Bitmap bitmap) {
        // The whole PNG is built in memory, and the returned stream reads a copy of those bytes;
        // PNG is lossless, so the quality of 100 has no effect.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Decodes the file scaled down by a power of two to about width x height; 0 by 0 keeps its size.
     */
    public static Bitmap decodeThumbBitmapForFile(FileDescriptor fd, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size into outWidth and outHeight and returns no bitmap,
        // so the sample can be worked out before any pixels are held.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    public static Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        // Doubles the sample while halving once more still leaves both sides at or above the
        // request, so the result never falls below it. For a 4000x3000 image asked at 1000x700, 2
        // gives 2000x1500 and 4 gives 1000x750, while 8 would give 500 wide, so 4 is returned. A
        // zero or negative size keeps 1.
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * Turns a photo upright as its EXIF orientation says and writes it back to the same file.
     */
    public static void saveMobileMatrixImage(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations count; mirrored orientations and a missing tag map to
            // 0 and leave the file as it is.
            int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degree == 0) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(path);
            // The file is rewritten as JPEG at quality 90 whatever its format was, and compress
            // writes no EXIF, so a later call reads the default normal orientation and does
            // nothing.
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            // Any failure, such as an unreadable file, is only printed; the caller is not told.
            e.printStackTrace();
        }
    }
}
