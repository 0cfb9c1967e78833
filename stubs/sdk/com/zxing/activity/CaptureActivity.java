/* Stand-in for the ZXing scan screen, whose camera can't be had here: its camera frame is the image
 * file that the system property "standin.camera.frame" names, decoded for real with zxing, which
 * also draws the barcodes that it shows. */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;

/**
 * Scans ("type" 1) a code that is not among "scanned" (comma-separated) and answers it as the
 * "result" extra; seeing none, it waits, as a camera would, until it is left. With "type" 2 it
 * shows the barcode of "value" and answers nothing.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("type", 1) == 2) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(encode(getIntent().getStringExtra("value")));
            setContentView(image);
            return;
        }
        String code = decode(System.getProperty("standin.camera.frame"));
        String scanned = getIntent().getStringExtra("scanned");
        if (code != null && getIntent().getIntExtra("type", 1) == 1
                && (scanned == null || !Arrays.asList(scanned.split(",")).contains(code))) {
            setResult(RESULT_OK, new Intent().putExtra("result", code));
            finish();
        }
    }

    /** The barcode of the text, black bars on white, or null when it can't be made. */
    static Bitmap encode(String text) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 600, 200);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = matrix.get(i % matrix.getWidth(), i / matrix.getWidth()) ? Color.BLACK : Color.WHITE;
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the code in the image, or null when it holds none. */
    public static String decode(String imagePath) {
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
