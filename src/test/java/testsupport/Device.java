package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.evterio.access.activity.AccessPictureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's side of a capture: the relay screen that the library starts, the answers of the
 * camera, recorder, picker or recogniser that it started, a media store and code images.
 */
public class Device {

    /** The relay screen (AccessPictureActivity) that the screen started last. */
    public static AccessPictureActivity relay(Activity from) {
        // Runs pending main-looper work so that the relay's start has been recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(AccessPictureActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Gives the relay the answer of what it started, and hands back what it started. */
    public static Intent answer(AccessPictureActivity relay, int resultCode, Intent data) {
        // Takes, and so uses up, the next start-for-result of the relay. A second call gives the
        // one after it.
        Intent started = shadowOf(relay).getNextStartedActivityForResult().intent;
        // Delivers the answer as the result of that start, so the relay's onActivityResult runs
        // with resultCode and data.
        shadowOf(relay).receiveResult(started, resultCode, data);
        return started;
    }

    /** A picture of the code of this text. */
    public static File qr(Context context, String name, String text) throws Exception {
        // UTF-8 is given so that text beyond ASCII, such as Chinese names, is encoded as such. The
        // image is 300 x 300 pixels, one module cell per matrix bit.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // A set bit is a black pixel, a clear bit white, both fully opaque.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect and the code stays
        // decodable.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A file of this content in the app's cache folder. */
    public static File file(Context context, String name, byte[] content) throws Exception {
        // A file of the same name is overwritten.
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /** The device's media store: it knows one video, and scans the files that the camera is to write. */
    public static void mediaStore(Context context, final File video) {
        ContentProvider provider = new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            // Every call answers with the same image URI, whatever the method or argument.
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
                return out;
            }

            // Every query answers with one row whose DATA column is the video's path, whatever the
            // URI, projection or selection.
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media.DATA});
                cursor.addRow(new Object[] {video.getAbsolutePath()});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues v) {
                return null;
            }

            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // attachInfo calls onCreate and binds the provider to the media authority.
        provider.attachInfo(context, info);
        // From here on, resolver calls to media URIs reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
    }
}
