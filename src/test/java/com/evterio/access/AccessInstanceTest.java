/*
 * Robolectric tests that drive AccessInstance through its public calls and check what reaches the
 * caller. Before each test, setUp hands the class names of AccessInstance and FilePathUtils to
 * Host.resetApp and builds a fresh host activity. Each test starts a feature and then plays the
 * launched screen or system app: it reads the intent started by the relay or the host, feeds a
 * result back, and asserts on the answers gathered by the shared callback. Viewers are built from
 * the intent the host started, and the test then inspects their views.
 */
package com.evterio.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.await;
import static testsupport.Host.started;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.access.activity.AccessImageVPagerActivity;
import com.evterio.access.activity.AccessLookTXTActivity;
import com.evterio.access.activity.AccessLookZipActivity;
import com.evterio.access.activity.AccessPictureActivity;
import com.evterio.access.activity.AccessRecordDialog;
import com.evterio.access.activity.CustomCameraActivity;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Device;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class AccessInstanceTest {
    private Activity activity;
    /**
     * Collects each callback result in call order; an error is recorded as the word error, so
     * tests index answers by the order of the calls.
     */
    private final List<String> answers = new ArrayList<String>();
    private final AccessInstance.AccessCallBack callBack = new AccessInstance.AccessCallBack() {
        @Override
        public void success(String message) {
            answers.add(message);
        }

        @Override
        public void error(String message) {
            answers.add("error");
        }
    };

    @Before
    public void setUp() {
        Host.resetApp("com.evterio.access.AccessInstance", "com.evterio.access.util.FilePathUtils");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AccessInstance access() {
        return AccessInstance.getInstance(activity);
    }

    /**
     * The AccessPictureActivity that result-based features are started from; tests read its next
     * started-for-result intent and answer it through receiveResult.
     */
    private AccessPictureActivity relay() {
        return Device.relay(activity);
    }

    private File file(String name, byte[] content) throws Exception {
        return Device.file(activity, name, content);
    }

    private File qr(String name, String text) throws Exception {
        return Device.qr(activity, name, text);
    }

    /**
     * Searches only the list's current child views, so populateItems must run first; it fails the
     * test when no row shows the name.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.access_item_name)).getText().toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void openFileShowsEachTypeInItsViewer() throws Exception {
        // A zip with one folder entry, notes/readme.txt, and one top-level file, so the root
        // listing has two rows: notes and top.txt.
        File zip = new File(activity.getCacheDir(), "docs.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("notes/readme.txt"));
        out.write("inside".getBytes());
        out.putNextEntry(new ZipEntry("top.txt"));
        out.write("top".getBytes());
        out.close();
        access().openFile(zip);
        AccessLookZipActivity zipScreen = Robolectric.buildActivity(AccessLookZipActivity.class, started(activity))
                .setup().get();
        final ListView list = (ListView) zipScreen.findViewById(R.id.as_access_zip_listview);
        // The listing fills in without blocking, so the test waits for both rows before it creates
        // the row views.
        await(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        // Tapping the folder goes into it, leaving one row, readme.txt; the back key then brings
        // back the root's two rows.
        list.performItemClick(null, position(list, "notes"), 0);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, position(list, "readme.txt"));
        zipScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, position(list, "top.txt"), 0);
        // Tapping a text file inside the zip makes the zip screen open the text viewer, with the
        // entry's name as its title.
        Intent txt = started(zipScreen);
        assertEquals(AccessLookTXTActivity.class.getName(), txt.getComponent().getClassName());
        assertEquals("top.txt", txt.getStringExtra("title"));

        // GBK bytes check that the text viewer shows a file that is not UTF-8 as the original
        // text; startsWith lets anything follow it.
        access().openFile(file("gbk.txt", "你好\n再见".getBytes("GBK")).getAbsolutePath());
        AccessLookTXTActivity txtScreen = Robolectric.buildActivity(AccessLookTXTActivity.class, started(activity))
                .setup().get();
        final TextView text = (TextView) txtScreen.findViewById(R.id.as_looktxt_message);
        await(() -> text.getText().toString().startsWith("你好\n再见"));

        // An upper-case extension still goes to the image viewer, with the path passed in the
        // paths extra as a one-item list.
        access().openFile("/sdcard/photo.JPG");
        Intent image = started(activity);
        assertEquals(AccessImageVPagerActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(Arrays.asList("/sdcard/photo.JPG"), image.getExtras().getSerializable("paths"));

        access().openFile("/sdcard/missing.amr");
        // Idling the main looper runs the posted work, so the record dialog exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AccessRecordDialog dialog = (AccessRecordDialog) ShadowDialog.getLatestDialog();
        // For a missing recording, the dialog hides its bottom controls and shows the no-file
        // note.
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(activity.getString(R.string.record_no_file),
                ((TextView) dialog.findViewById(R.id.tv_note)).getText().toString());

        // Other files go to the system viewer with a MIME type taken from the extension;
        // openFileByType uses the given type with a wildcard subtype instead.
        access().openFile("/sdcard/report.pdf");
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        access().openFileByType("video", "/sdcard/clip.bin");
        assertEquals("video/*", started(activity).getType());
    }

    @Test
    public void imagesOpenAtTheOneBasedIndex() {
        // The index is one-based: 2 shows the title 2/3 and puts the pager on item 1.
        access().openImageByCurIndex(Arrays.asList("/a.png", "/b.png", "/c.png"), 2);
        AccessImageVPagerActivity viewer = Robolectric.buildActivity(AccessImageVPagerActivity.class, started(activity))
                .setup().get();
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.as_actionbar_title)).getText().toString());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.as_access_image_viewer)).getCurrentItem());
    }

    @Test
    public void photosAndVideosReachTheCallback() throws Exception {
        // A one-byte video registered with the media store, so the content URI answered by the
        // recorder below resolves to this file's path.
        File video = file("v.mp4", new byte[] {1});
        Device.mediaStore(activity, video);
        access().goPicture("p1.jpg", callBack);
        AccessPictureActivity relay = relay();
        ShadowActivity.IntentForResult camera = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // A camera result with no data intent still answers the path of the requested name under a
        // picture folder.
        shadowOf(relay).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(answers.get(0).endsWith("/picture/p1.jpg"));

        access().goPicture(callBack);
        relay = relay();
        // A cancelled capture gives the error callback.
        shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("error", answers.get(1));

        // With the in-app camera switched on, goPicture starts CustomCameraActivity from the host,
        // not through the relay; building that screen with the frame property set yields a
        // non-empty file whose path is answered.
        access().setUseEasyCam(true);
        assertTrue(AccessInstance.getInstance(activity).isUseEasyCam());
        System.setProperty("standin.camera.frame", qr("frame.png", "frame").getAbsolutePath());
        access().goPicture(callBack);
        Intent easyCam = started(activity);
        assertEquals(CustomCameraActivity.class.getName(), easyCam.getComponent().getClassName());
        Robolectric.buildActivity(CustomCameraActivity.class, easyCam).setup();
        assertTrue(new File(answers.get(2)).length() > 0);

        access().goVideo(10, callBack);
        relay = relay();
        Intent recorder = shadowOf(relay).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        assertEquals(60, recorder.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        shadowOf(relay).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        assertEquals(video.getAbsolutePath(), answers.get(3));
    }

    @Test
    public void scanningAnswersTheCodeAndContinuousScanningSkipsKnownOnes() throws Exception {
        // The frame property names a QR image holding SHOP-0042 for the scanner built below; a
        // scan that decodes finishes the scanner at once.
        System.setProperty("standin.camera.frame", qr("code.png", "SHOP-0042").getAbsolutePath());
        access().goScan(callBack);
        AccessPictureActivity relay = relay();
        Intent scan = shadowOf(relay).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        assertTrue(scanner.isFinishing());
        // The scanner's own result code and intent are passed back through the relay, as the
        // system would pass them.
        shadowOf(relay).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("[SHOP-0042]", answers.toString());

        answers.clear();
        // Continuous scanning is seeded with one known code, given as a quoted string. A new code
        // is answered, and the relay starts the scanner again with every known code, comma-joined,
        // in the scanned extra.
        access().goScanContinuous(callBack, "\"SHOP-0001\"");
        relay = relay();
        scan = shadowOf(relay).getNextStartedActivityForResult().intent;
        scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(relay).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("[SHOP-0042]", answers.toString());
        Intent again = shadowOf(relay).getNextStartedActivityForResult().intent;
        assertEquals("SHOP-0001,SHOP-0042", again.getStringExtra("scanned"));
        // The same frame now holds a known code, so that scanner stays open; cancelling it
        // finishes the relay.
        assertFalse("a code scanned already is not answered again",
                Robolectric.buildActivity(CaptureActivity.class, again).setup().get().isFinishing());
        shadowOf(relay).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(relay.isFinishing());
    }

    @Test
    public void recordingSavesTheAmrPathOrCancels() {
        access().goRecord(callBack);
        shadowOf(Looper.getMainLooper()).idle();
        AccessRecordDialog dialog = (AccessRecordDialog) ShadowDialog.getLatestDialog();
        // Saving before any recording answers nothing.
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue("nothing to save before a recording", answers.isEmpty());
        // Two taps on the record button start and then stop a recording. Saving then answers an
        // .amr path and closes the dialog.
        dialog.findViewById(R.id.image_record).performClick();
        dialog.findViewById(R.id.image_record).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(answers.get(0).endsWith(".amr"));
        assertFalse(dialog.isShowing());

        access().goRecord(callBack);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the record dialog gives the error callback.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("error", answers.get(1));
    }

    @Test
    public void chosenImagesReachTheCallback() throws Exception {
        final List<String> chosen = new ArrayList<String>();
        AccessInstance.NativeImgCallBack imgCallBack = new AccessInstance.NativeImgCallBack() {
            public void resultImgCall(List<String> imgs, boolean isCamera) {
                chosen.addAll(imgs);
            }

            public void error(String des) {
                chosen.add("error");
            }
        };
        // true asks for a single image: the picker intent has EXTRA_ALLOW_MULTIPLE false, and the
        // file URI in the result comes back as its path.
        access().startChooseImage(true, imgCallBack);
        AccessPictureActivity relay = relay();
        Intent picker = shadowOf(relay).getNextStartedActivityForResult().intent;
        assertFalse(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        shadowOf(relay).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("[/sdcard/a.jpg]", chosen.toString());

        chosen.clear();
        access().startChooseImage(false, imgCallBack);
        relay = relay();
        picker = shadowOf(relay).getNextStartedActivityForResult().intent;
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A multiple choice returns its URIs in ClipData, and each becomes a path, in order.
        ClipData clip = ClipData.newRawUri("", Uri.parse("file:///sdcard/a.jpg"));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/b.jpg")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(relay).receiveResult(picker, Activity.RESULT_OK, data);
        assertEquals("[/sdcard/a.jpg, /sdcard/b.jpg]", chosen.toString());
    }

    @Test
    public void speechAndBusinessCardsAreRecognised() throws Exception {
        access().goVoiceDiscern(callBack, 1);
        AccessPictureActivity relay = relay();
        Intent recogniser = shadowOf(relay).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recogniser.getAction());
        // Of the recogniser's candidate list, only the first entry is answered.
        shadowOf(relay).receiveResult(recogniser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("明天拜访", "明天"))));
        assertEquals("明天拜访", answers.get(0));

        // A QR image holding a vCard is returned from the gallery; the answer is JSON carrying the
        // card's name and phone.
        File card = qr("card.png", "BEGIN:VCARD\nVERSION:3.0\nFN:王五\nTEL;TYPE=CELL:13800000000\nORG:华润三九\nEND:VCARD");
        access().goVCardDiscern(2, callBack);
        relay = relay();
        Intent gallery = shadowOf(relay).getNextStartedActivityForResult().intent;
        shadowOf(relay).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        JSONObject fields = new JSONObject(answers.get(1));
        assertEquals("王五", fields.getString("name"));
        assertEquals("13800000000", fields.getString("phone"));

        access().goVCardDiscern(2, callBack);
        relay = relay();
        gallery = shadowOf(relay).getNextStartedActivityForResult().intent;
        // An image whose QR text is not a card gives the error callback.
        shadowOf(relay).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr("plain.png", "hello"))));
        assertEquals("an image with no card gives error", "error", answers.get(2));
    }
}
