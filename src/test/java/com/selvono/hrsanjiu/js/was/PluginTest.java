/*
 * Robolectric tests of the page-to-native bridge of WasWebview, called the way a page does. Each
 * call goes through execX on the "xSimpleEnaber" interface with a plugin name, a method and a JSON
 * argument string. The main looper is then idled so posted work runs, and results are read as the
 * argument the plugin passed to the page function named in sCallback. Activities that plugins
 * start are read back through Host, and picker results are delivered by answering the relay
 * activity through Device. Each test runs under the Host.app rule after a "zhangsan" login and the
 * loading of a local page, and covers user and device info, attachments against Host's local
 * server, media and speech pickers, the calendar dialog, sqlite, app launching and updating, and
 * link routing.
 */
package com.selvono.hrsanjiu.js.was;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.speech.RecognizerIntent;
import android.view.View;

import com.evterio.access.activity.AccessImageVPagerActivity;
import com.evterio.access.activity.AccessPictureActivity;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.activity.StartAndLoginTest;
import com.selvono.hrsanjiu.js.was.webruntime.JS2JavaProxy;
import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import testsupport.Device;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private Activity activity;
    /**
     * The web runtime under test. Its webview is the activity's content.
     */
    private WasWebview was;

    @Rule
    public final TestRule app = Host.app();

    @Before
    public void setUp() {
        // The login comes before the WasWebview is built, so userPlugin can report 张三 for
        // zhangsan.
        StartAndLoginTest.loggedIn("zhangsan");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        was = new WasWebview(activity);
        activity.setContentView(was.getWebview());
        // The page is a local unzipped app page, the same kind of URL the link test below keeps
        // inside the webview.
        was.loadUrl("file:///data/unzip/app/index.html");
    }

    /** Calls xSimpleEnaber.execX as the page does. */
    private void exec(String plugin, String method, String json) {
        // Loading about:blank before every call means a page write shows up as a later loaded URL,
        // and an unknown plugin leaves about:blank as the last one.
        was.getWebview().loadUrl("about:blank");
        ((JS2JavaProxy) shadowOf(was.getWebview()).getJavascriptInterface("xSimpleEnaber")).execX(plugin, method, json);
        // Plugin work posted to the main thread runs here, so callbacks are ready once exec
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String callback(String function) {
        // Returns what Host reports the named page function received.
        return Host.callback(was.getWebview(), function);
    }

    private Intent started() {
        return Host.started(activity);
    }

    @Test
    public void userAndDevice() throws Exception {
        exec("userPlugin", "getLoginInfo", "{\"sCallback\":\"user\"}");
        // userName in the callback carries the display name, not the login name.
        assertEquals("张三", new JSONObject(callback("user")).getString("userName"));
        exec("devicePlugin", "checkNetwork", "{\"type\":\"netstate\",\"sCallback\":\"net\"}");
        // The "netstate" check answers the string "true", not a JSON object.
        assertEquals("true", callback("net"));
    }

    @Test
    public void attachmentsUploadInPiecesDownloadBySumAndOpen() throws Exception {
        File big = new File(activity.getCacheDir(), "big.txt");
        FileOutputStream out = new FileOutputStream(big);
        // This writes a file of 256000 bytes of 'x'. The callback must report that full size and
        // the base name for the upload to count as complete.
        byte[] content = new byte[250 * 1024];
        Arrays.fill(content, (byte) 'x');
        out.write(content);
        out.close();
        exec("attachPlugin", "goUpload", "{\"url\":\"" + Host.url("/file?method=upload") + "\",\"filePath\":\""
                + big.getAbsolutePath() + "\",\"sCallback\":\"up\"}");
        JSONObject uploaded = new JSONObject(callback("up"));
        assertEquals(250 * 1024, uploaded.getInt("size"));
        assertEquals("big.txt", uploaded.getString("name"));

        String sha = uploaded.getString("sha");
        // The download is addressed by the sha the upload returned, with endBack "2".
        exec("attachPlugin", "goDownload", "{\"endBack\":\"2\",\"type\":\"txt\",\"file\":{\"url\":\""
                + Host.url("/file?method=download&sha=" + sha) + "\",\"sha\":\"" + sha + "\",\"name\":\"big.txt\",\"size\":"
                + content.length + ",\"type\":\"txt\"}}");
        Intent viewer = Host.nextStarted();
        // The viewer that is started points at a file of the uploaded length.
        assertEquals(content.length, new File(viewer.getStringExtra("path")).length());
        // Opening with type "zip" still starts an activity carrying the same path.
        exec("attachPlugin", "openFile", "{\"filePath\":\"" + big.getAbsolutePath() + "\",\"type\":\"zip\"}");
        assertEquals(big.getAbsolutePath(), started().getStringExtra("path"));
    }

    @Test
    public void imagesVideoSpeechAndCards() throws Exception {
        // The media store is seeded with a clip so a video content URI can resolve to a path
        // containing "clip".
        Device.mediaStore(activity, File.createTempFile("clip", ".mp4"));
        exec("imgPlugin", "goPhoto", "{\"backType\":\"1\",\"sCallback\":\"photo\"}");
        AccessPictureActivity relay = Device.relay(activity);
        // A QR image is written to the path the relay was given, standing in for the camera output
        // before the result is answered.
        Device.qr(activity, "p.png", "p").renameTo(new File(relay.getIntent().getStringExtra("path")));
        Device.answer(relay, Activity.RESULT_OK, null);
        // With backType "1", the photo callback carries image data inline, so a real image gives a
        // string longer than 100 characters.
        assertTrue(new JSONObject(callback("photo")).getString("imgData").length() > 100);

        File chosen = Device.qr(activity, "chosen.png", "c");
        exec("imgPlugin", "fromImgLibrary", "{\"sCallback\":\"library\"}");
        // The library result carries the chosen file's URI, and the callback reports its absolute
        // path.
        Device.answer(Device.relay(activity), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(chosen.getAbsolutePath(), new JSONObject(callback("library")).getString("imgPath"));
        exec("imgPlugin", "openPhoto", "{\"imgPath\":\"/a.png\"}");
        assertEquals(AccessImageVPagerActivity.class.getName(), started().getComponent().getClassName());

        exec("videoPlugin", "goPhotograph", "{\"backType\":\"0\",\"sCallback\":\"video\"}");
        Device.answer(Device.relay(activity), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/1")));
        // The content URI is resolved through the seeded media store to the clip's path.
        assertTrue(new JSONObject(callback("video")).getString("videoPath").contains("clip"));
        exec("videoPlugin", "openVideo", "{\"videoPath\":\"/sdcard/a.mp4\"}");
        // Opening a video starts a viewer with the mp4 MIME type.
        assertEquals("video/mp4", started().getType());

        exec("asrPlugin", "cloundVol", "{\"sCallback\":\"voice\"}");
        // Speech results arrive as the recognizer's result list, and the first entry becomes
        // "result".
        Device.answer(Device.relay(activity), Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("你好"))));
        assertEquals("你好", new JSONObject(callback("voice")).getString("result"));

        // The QR code encodes a vCard, and the scan reports the FN field as "name".
        File card = Device.qr(activity, "card.png", "BEGIN:VCARD\nFN:李四\nEND:VCARD");
        exec("cardscanPlugin", "bcardScan", "{\"bcardType\":\"album\",\"sCallback\":\"card\"}");
        Device.answer(Device.relay(activity), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        assertEquals("李四", new JSONObject(callback("card")).getString("name"));
    }

    @Test
    public void timesAndTheDatabase() throws Exception {
        // With an "HH:mm" format, the dialog hides the year section.
        exec("calendarPlugin", "setKndTime", "{\"format\":\"HH:mm\",\"initDTime\":\"08:05\",\"sCallback\":\"time\"}");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.year_layout).getVisibility());
        // Confirming without changes returns the initial time in the same format.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_calendar_ok).performClick();
        assertEquals("08:05", callback("time"));

        exec("sqlitePlugin", "execute", "{\"sql\":\"create table visits (shop varchar)\",\"sCallback\":\"made\"}");
        assertEquals("true", callback("made"));
        // params lines up with sql by index, binding "a" to the first insert and "b" to the
        // second.
        exec("sqlitePlugin", "executeSqls", "{\"sql\":[\"insert into visits values (?)\",\"insert into visits values (?)\"],"
                + "\"params\":[[\"a\"],[\"b\"]],\"sCallback\":\"batch\"}");
        assertEquals("true", callback("batch"));
        exec("sqlitePlugin", "executeQuery", "{\"sql\":\"select count(*) as n from visits\",\"sCallback\":\"rows\"}");
        assertEquals("2", new JSONArray(callback("rows")).getJSONObject(0).getString("n"));
        // A batch without params runs literal statements. Its callback is never read, and the
        // count below shows both rows landed.
        exec("sqlitePlugin", "executeSqls", "{\"sql\":[\"insert into visits values ('c')\",\"insert into visits values ('d')\"],\"sCallback\":\"plain\"}");
        exec("sqlitePlugin", "executeQuery", "{\"sql\":\"select count(*) as n from visits\",\"sCallback\":\"rows\"}");
        assertEquals("4", new JSONArray(callback("rows")).getJSONObject(0).getString("n"));
    }

    @Test
    public void appsUpdatesAndLeaving() throws Exception {
        // Before the package is installed, the plugin answers with a toast instead of an activity.
        exec("appPlugin", "callNativeApp", "{\"scheme\":\"com.example.crm\"}");
        assertEquals("没有安装该应用!", ShadowToast.getTextOfLatestToast());
        // The test installs a package with a launcher activity so the package manager can resolve
        // a launch intent for it.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.crm";
        shadowOf(activity.getPackageManager()).installPackage(app);
        ComponentName main = new ComponentName("com.example.crm", "com.example.crm.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Entries in callArgs are passed to the started app as string extras.
        exec("appPlugin", "callNativeApp", "{\"scheme\":\"com.example.crm\",\"callArgs\":{\"user\":\"zhangsan\"}}");
        Intent crm = started();
        assertEquals("zhangsan", crm.getStringExtra("user"));

        exec("appPlugin", "callApp", "{\"url\":\"crm://orders\"}");
        // callApp starts an activity whose data is the URL unchanged.
        assertEquals("crm://orders", started().getDataString());
        // The APK is fetched from the local server, and an installer intent for the
        // package-archive type follows.
        exec("appPlugin", "otaApp", "{\"url\":\"" + Host.url("/apk/crm.apk") + "\",\"appname\":\"crm\",\"version\":\"2\"}");
        Intent installer = Host.nextStarted();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // pauseApp moves the task to the back, goBack finishes the activity, and exitApp kills the
        // process, checked in that order.
        exec("appPlugin", "pauseApp", "{}");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        exec("appPlugin", "goBack", "{}");
        assertTrue(activity.isFinishing());
        exec("appPlugin", "exitApp", "{}");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void linksReachTheLocalPluginAndUnknownPluginsAnswerNothing() {
        // tel: links are handed to an activity with the same URI, and shouldOverrideUrlLoading
        // returns true.
        assertTrue(shadowOf(was.getWebview()).getWebViewClient().shouldOverrideUrlLoading(was.getWebview(), "tel:10086"));
        assertEquals("tel:10086", started().getDataString());
        assertTrue(shadowOf(was.getWebview()).getWebViewClient().shouldOverrideUrlLoading(was.getWebview(), "sms:10086"));
        // sms: links are rewritten to smsto: before starting.
        assertEquals("smsto:10086", started().getDataString());
        // Local file pages stay in the webview, so the method returns false.
        assertFalse(shadowOf(was.getWebview()).getWebViewClient().shouldOverrideUrlLoading(was.getWebview(), "file:///data/unzip/app/list.html"));
        // Any other site is opened outside the webview.
        assertTrue("another site leaves the bridge", shadowOf(was.getWebview()).getWebViewClient().shouldOverrideUrlLoading(was.getWebview(), "http://other.example/"));
        assertEquals("http://other.example/", started().getDataString());
        // An unknown plugin writes nothing to the page, so about:blank stays the last loaded URL.
        exec("noPlugin", "anything", "{\"sCallback\":\"x\"}");
        assertEquals("about:blank", shadowOf(was.getWebview()).getLastLoadedUrl());
    }
}
