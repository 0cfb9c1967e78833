/*
 * Robolectric tests for the JavaScript bridges that WebViewActivity registers on its WebView.
 * setUp logs in and opens a local page. call() looks up a bridge object by the name the page uses
 * and invokes its method by reflection with a JSON string, the way the page would. Answers come
 * back as javascript: URLs loaded into the WebView and are read with callback() or callbackUrl().
 * Host supplies the test server and its URLs, and Device supplies files, the relay activities that
 * stand between a bridge and a system screen, and the results fed back to them. The web field
 * always holds the WebView of the page opened last, so code that opens a second page must point it
 * back at the first.
 */
package com.selvono.hrsanjiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.started;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evterio.access.AccessInstance;
import com.evterio.access.activity.AccessImageVPagerActivity;
import com.evterio.access.activity.AccessPictureActivity;
import com.evterio.access.activity.AccessRecordDialog;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.entity.ShopEntity;
import com.selvono.hrsanjiu.js.KndFunc;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.widget.calendar.WheelView;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import testsupport.Device;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * page is the screen from setUp. Every bridge call and every started-intent check goes through
     * it, unless a test opens another screen.
     */
    private WebViewActivity page;
    /**
     * open() replaces this field, and call() and callbackUrl() always use whichever WebView it
     * holds at the time.
     */
    private WebView web;

    @Rule
    public final TestRule app = Host.app();

    @Before
    public void setUp() {
        // The login runs first so that the page has a session: the cookie and getLoginInfo checks
        // depend on it.
        StartAndLoginTest.loggedIn("zhangsan");
        page = open(new Intent().putExtra("htmlPath", "file:///data/unzip/orders/index.html")
                .putExtra("params", "{\"isFirst\":true}"));
    }

    private WebViewActivity open(Intent intent) {
        WebViewActivity opened = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = (WebView) opened.findViewById(R.id.webview);
        return opened;
    }

    /** Calls a bridge method with the JSON, as the page does. */
    private void call(String object, String method, String json) {
        // The WebView is reset to a blank page first, so the last loaded URL cannot still be a
        // callback from an earlier call when this call's answer is read.
        web.loadUrl("about:blank");
        try {
            Object bridge = shadowOf(web).getJavascriptInterface(object);
            // A null JSON selects the method with no parameters, as goBack and updateMsg take
            // none. Any other value selects the overload that takes one String.
            if (json == null) {
                bridge.getClass().getMethod(method).invoke(bridge);
            } else {
                bridge.getClass().getMethod(method, String.class).invoke(bridge, json);
            }
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked. When a bridge method itself throws, the
            // cause is an InvocationTargetException that wraps it.
            throw new IllegalStateException(e);
        }
        // Bridge methods can post their work to the main thread, so the looper is drained before
        // the test reads any result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String callback(String function) {
        return Host.callback(web, function);
    }

    private File file(String name, byte[] content) throws Exception {
        return Device.file(page, name, content);
    }

    @Test
    public void pagesOpenWithTheSessionTheirParamsAndTheirReturns() throws Exception {
        assertEquals("file:///data/unzip/orders/index.html", shadowOf(web).getLastLoadedUrl());
        // Links inside the app's own files stay in the WebView. A link to another site returns
        // true and is passed to the system as an ACTION-style intent whose data is that URL.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///data/unzip/orders/list.html"));
        assertTrue("another site leaves the bridges", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
        assertEquals("http://other.example/", started(page).getDataString());
        // Slot 0 receives the answer for the file origin and slot 1 the answer for the other site:
        // location is granted only to the local pages.
        final Boolean[] located = new Boolean[2];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> located[0] = allow);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example", (origin, allow, retain) -> located[1] = allow);
        assertEquals(Arrays.asList(true, false), Arrays.asList(located));
        ShopEntity moved = new ShopEntity();
        moved.setShopAddress("O'Brien路");
        // The broadcast sends a shop whose address contains an apostrophe. The page receives
        // refreshShopList(arg), where arg is a JavaScript string literal that holds the shop's
        // JSON. Wrapping arg in brackets lets JSONArray parse that literal, which proves the quote
        // survived the escaping.
        page.sendBroadcast(new Intent("update_location_msg").putExtra("shop_mark_entity", moved));
        String js = callbackUrl();
        String arg = js.substring("javascript:refreshShopList(".length(), js.length() - 1);
        assertEquals("O'Brien路", new JSONObject(new JSONArray("[" + arg + "]").getString(0)).getString("shopAddress"));
        // The login's session cookie has been copied into the WebView's cookie store for the
        // server's host.
        assertTrue(CookieManager.getInstance().getCookie("test.server.example").contains("JSESSIONID="));

        call("kndfunc", "getLoginInfo", "{\"sCallback\":\"onUser\"}");
        JSONObject user = new JSONObject(callback("onUser"));
        assertEquals("张三", user.getString("userName"));
        assertEquals("http://" + Host.host(), user.getString("url"));
        assertTrue(user.getJSONObject("params").getBoolean("isFirst"));

        call("kndfunc", "toUrl", "{\"type\":\"net\",\"url\":\"" + Host.url("/pages/portal.html") + "\"}");
        // A net toUrl opens the page for a result. The test builds that page itself, closes it
        // with the exit button, points web back at the first page and hands the result back, which
        // makes the first page call refreshScore().
        Intent shop = shadowOf(page).getNextStartedActivityForResult().intent;
        WebViewActivity net = open(shop);
        assertEquals(View.VISIBLE, net.findViewById(R.id.top_title).getVisibility());
        net.findViewById(R.id.actionbar_title_exit).performClick();
        assertTrue(net.isFinishing());
        web = (WebView) page.findViewById(R.id.webview);
        shadowOf(page).receiveResult(shop, shadowOf(net).getResultCode(), null);
        assertEquals("javascript:refreshScore()", callbackUrl());

        // A page whose title extra matches the visit text does not stay: it forwards to the map
        // visit screen.
        WebViewActivity visit = open(new Intent().putExtra("htmlPath", "file:///x").putExtra("title", page.getString(R.string.visit_text)));
        assertEquals(MapLoactionVisitActivity.class.getName(), started(visit).getComponent().getClassName());
    }

    private String callbackUrl() {
        // Drains the looper first, because callbacks posted to the WebView only load once the
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void requestsGoThroughTheSession() throws Exception {
        // datas is sent as a JSON string nested inside the outer JSON, and the server's answer
        // reaches sCallback unchanged.
        call("kndfunc", "reqInterfaceProxy", "{\"reqURL\":\"" + Host.url("/api/getSystemSmg") + "\",\"reqType\":\"get\","
                + "\"datas\":\"{}\",\"sCallback\":\"ok\",\"fCallback\":\"fail\"}");
        assertEquals("400-800-0039", new JSONObject(callback("ok")).getJSONObject("detail").getString("telNum"));
        // With no reqType given, the request is sent as the logged-in user's POST; the server's
        // record of the newest request to that path shows who sent it.
        call("kndfunc", "reqInterfaceProxy", "{\"reqURL\":\"" + Host.url("/api/LoadUserFuncs") + "\",\"sCallback\":\"ok2\"}");
        assertEquals("POST with the session", "zhangsan", Host.server().requestsTo("/api/LoadUserFuncs")
                .get(Host.server().requestsTo("/api/LoadUserFuncs").size() - 1).user);
        callback("ok2");
        // A path the server does not know gives the fCallback a JSON with status error.
        call("kndfunc", "reqInterfaceProxy", "{\"reqURL\":\"" + Host.url("/api/nothing") + "\",\"sCallback\":\"ok\",\"fCallback\":\"fail\"}");
        assertEquals("error", new JSONObject(callback("fail")).getString("status"));
    }

    @Test
    public void phoneMessagesDialogsAndCounts() throws Exception {
        call("kndfunc", "checkNetwork", "{\"type\":\"netstate\",\"sCallback\":\"net\"}");
        assertEquals("true", callback("net"));
        call("kndfunc", "openPhone", "{\"phoneNum\":\"10086\"}");
        assertEquals("tel:10086", started(page).getDataString());
        // The comma-separated recipients end up separated by semicolons in the smsto URI, and the
        // message text goes into sms_body.
        call("kndfunc", "opneMsg", "{\"to\":\"10086,10010\",\"message\":\"hi\"}");
        Intent sms = started(page);
        assertEquals("smsto:10086;10010", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        // The attachment is decoded from Base64 into a file. The mail intent is wrapped in a
        // chooser, so the stream is read from the intent inside EXTRA_INTENT.
        call("kndfunc", "openEmail", "{\"recemail\":\"a@example.com\",\"attachmentName\":\"a.txt\",\"attachmentBase64\":\"aGk=\"}");
        Intent mail = Host.nextStarted();
        Uri attachment = ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(2, new File(attachment.getPath()).length());

        call("kndfunc", "showAlert", "{\"title\":\"t\",\"content\":\"sure?\",\"confirm\":\"onYes\",\"cancel\":\"onNo\","
                + "\"confirmLab\":\"yes\",\"cancelLab\":\"no\"}");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("sure?", shadowOf(alert).getMessage().toString());
        // Pressing the negative button runs the function named in cancel with no arguments.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:onNo();", callbackUrl());

        // countNews stores the count in DataCache under the shortCode. An empty count stores
        // nothing and shows the parameter-error toast.
        call("kndfunc", "countNews", "{\"shortCode\":\"orders\",\"news\":\"12\"}");
        assertEquals("12", DataCache.getInstance().get("orders"));
        call("kndfunc", "countNews", "{\"shortCode\":\"orders\",\"news\":\"\"}");
        assertEquals(page.getString(R.string.js_parameter_error_txt), ShadowToast.getTextOfLatestToast());
        // updateMsg sends two broadcasts, REFRESH_QIPAO and then SHOW_MSG_ICON, so they are
        // checked from the end of the list.
        call("kndfunc", "updateMsg", null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(PubConstant.SHOW_MSG_ICON, sent.get(sent.size() - 1).getAction());
        assertEquals(PubConstant.REFRESH_QIPAO, sent.get(sent.size() - 2).getAction());

        Object knd = shadowOf(web).getJavascriptInterface("kndfunc");
        ((KndFunc) knd).openMap();
        assertEquals(MapMyTerminal.class.getName(), started(page).getComponent().getClassName());
        call("kndfunc", "toUrl", "{\"type\":\"local\",\"url\":\"/data/unzip/sign/index.html\"}");
        assertEquals("file:///data/unzip/sign/index.html", started(page).getStringExtra("htmlPath"));
        call("kndfunc", "goBack", null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void attachmentsUploadDownloadAndOpen() throws Exception {
        File report = file("report.txt", "report".getBytes());
        // Uploading the six-byte file returns a JSON with the stored size and the sha the server
        // gave it. Later downloads use that sha.
        call("kndfunc", "goUpload", "{\"url\":\"" + Host.url("/api/uploadFileByForm") + "\",\"filePath\":\""
                + report.getAbsolutePath() + "\",\"sCallback\":\"up\"}");
        JSONObject uploaded = new JSONObject(callback("up"));
        assertEquals(6, uploaded.getInt("size"));

        // endBack 1 returns the downloaded image itself as Base64 in imgData, rather than a path.
        call("kndfunc", "goDownload", "{\"endBack\":\"1\",\"sCallback\":\"thumb\",\"file\":{\"url\":\""
                + Host.url("/images/banner1.png") + "\"}}");
        assertTrue(new JSONObject(callback("thumb")).getString("imgData").length() > 100);

        // A sha the server does not hold reaches the fCallback with the Chinese text for a failed
        // download.
        call("kndfunc", "goDownload", "{\"endBack\":\"2\",\"fCallback\":\"nofile\",\"file\":{\"url\":\"" + Host.url("/file?method=download&sha=x")
                + "\",\"sha\":\"x\"}}");
        assertEquals("下载失败", callback("nofile"));
        call("kndfunc", "goDownload", "{\"endBack\":\"2\",\"type\":\"txt\",\"file\":{\"url\":\"" + Host.url("/file?method=download&sha=")
                + uploaded.getString("sha") + "\",\"sha\":\"" + uploaded.getString("sha") + "\",\"name\":\"report.txt\",\"size\":6,\"type\":\"txt\"}}");
        // endBack 2 with the real sha saves the file and opens a viewer whose path extra points at
        // a copy with the uploaded content.
        Intent viewer = Host.nextStarted();
        assertEquals("report", new String(java.nio.file.Files.readAllBytes(new File(viewer.getStringExtra("path")).toPath())));

        call("accessoryfunc", "openFile", "{\"filePath\":\"" + report.getAbsolutePath() + "\"}");
        assertEquals(report.getAbsolutePath(), started(page).getStringExtra("path"));
        // Relative image URLs reach the image pager unchanged, in order, through the paths extra.
        call("kndfunc", "browseImages", "{\"curIndex\":2,\"imgs\":[{\"url\":\"/a.png\"},{\"url\":\"/b.png\"}]}");
        Intent images = started(page);
        assertEquals(AccessImageVPagerActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(Arrays.asList("/a.png", "/b.png"), images.getExtras().getSerializable("paths"));
        List<String> imgs = new ArrayList<String>();
        String[] texts = {"one", "two", "three"};
        for (String text : texts) {
            call("kndfunc", "goUpload", "{\"url\":\"" + Host.url("/api/uploadFileByForm") + "\",\"filePath\":\""
                    + file(text + ".png", text.getBytes()).getAbsolutePath() + "\",\"sCallback\":\"" + text + "\"}");
            // Each entry is a JSON object written as text. ArrayList.toString joins the entries
            // with ", " inside brackets, so imgs, concatenated below, forms a valid JSON array.
            imgs.add("{\"name\":\"" + text + ".png\",\"size\":" + text.length() + ",\"url\":\"" + Host.url("/file?method=download&sha=")
                    + new JSONObject(callback(text)).getString("sha") + "\"}");
        }
        call("kndfunc", "browseImages", "{\"curIndex\":0,\"imgs\":" + imgs + "}");
        List<?> shown = (List<?>) started(page).getExtras().getSerializable("paths");
        for (int i = 0; i < texts.length; i++) {
            // Server URLs are replaced by local files, still in the order of the request; file i
            // holds the text uploaded as texts[i].
            assertEquals(texts[i], new String(java.nio.file.Files.readAllBytes(new File((String) shown.get(i)).toPath())));
        }
        call("kndfunc", "goUpload", "{\"url\":\"" + Host.url("/api/uploadFileByForm") + "\",\"filePath\":\""
                + file("four.png", "four".getBytes()).getAbsolutePath() + "\",\"sCallback\":\"four\"}");
        // The three images mix a relative URL, a file that has not been downloaded yet, and the
        // report already saved by the earlier download. The result keeps the request order: the
        // relative path itself, then the two files' contents.
        call("kndfunc", "browseImages", "{\"curIndex\":0,\"imgs\":[{\"url\":\"/a.png\"},{\"name\":\"four.png\",\"size\":4,\"url\":\""
                + Host.url("/file?method=download&sha=") + new JSONObject(callback("four")).getString("sha") + "\"},{\"name\":\"report.txt\",\"size\":6,\"url\":\""
                + Host.url("/file?method=download&sha=") + uploaded.getString("sha") + "\"}]}");
        shown = (List<?>) started(page).getExtras().getSerializable("paths");
        assertEquals("the stored one waits for the one downloading before it", Arrays.asList("/a.png", "four", "report"), Arrays.asList(shown.get(0),
                new String(java.nio.file.Files.readAllBytes(new File((String) shown.get(1)).toPath())), new String(java.nio.file.Files.readAllBytes(new File((String) shown.get(2)).toPath()))));
        // openBigImg opens the same pager with a list that holds only the one URL.
        call("kndfunc", "openBigImg", "{\"imgUrl\":\"/c.png\"}");
        assertEquals(Arrays.asList("/c.png"), started(page).getExtras().getSerializable("paths"));
    }

    @Test
    public void cameraRecorderScannerSpeechAndCards() throws Exception {
        // The media store is given a video file, and the video result below resolves to that
        // file's path.
        Device.mediaStore(page, file("clip.mp4", new byte[] {0}));
        call("capturefunc", "goPhoto", "{\"sCallback\":\"photo\",\"backType\":\"1\"}");
        // goPhoto opens a relay screen whose path extra is the place where the picture is
        // expected. The test writes an image there before it answers RESULT_OK.
        AccessPictureActivity relay = Device.relay(page);
        Device.qr(page, "x.png", "photo").renameTo(new File(relay.getIntent().getStringExtra("path")));
        Device.answer(relay, Activity.RESULT_OK, null);
        JSONObject photo = new JSONObject(callback("photo"));
        assertEquals(relay.getIntent().getStringExtra("path"), photo.getString("imgPath"));
        assertTrue("backType 1 sends a small copy", photo.getString("imgData").length() > 100);
        // When the file at that path is not a decodable image, the fCallback receives an empty
        // JSON object and the file is left as it was.
        call("capturefunc", "goPhoto", "{\"sCallback\":\"photo\",\"fCallback\":\"nophoto\",\"backType\":\"1\"}");
        relay = Device.relay(page);
        file("bad.jpg", "not a picture".getBytes()).renameTo(new File(relay.getIntent().getStringExtra("path")));
        Device.answer(relay, Activity.RESULT_OK, null);
        assertEquals("{}", callback("nophoto"));
        assertEquals("not a picture", new String(java.nio.file.Files.readAllBytes(new File(relay.getIntent().getStringExtra("path")).toPath())));

        File chosen = Device.qr(page, "chosen.png", "x");
        call("capturefunc", "fromImgLibrary", "{\"sCallback\":\"library\",\"backType\":\"0\"}");
        // A picture chosen from the library is returned as a JSON array with one entry, whose
        // imgPath is the chosen file's absolute path.
        Device.answer(Device.relay(page), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(chosen.getAbsolutePath(), new JSONArray(callback("library")).getJSONObject(0).getString("imgPath"));

        call("videofunc", "goPhotograph", "{\"sCallback\":\"video\",\"backType\":\"2\",\"maxTime\":10}");
        // The content URI is resolved through the media store to the file's path. backType 2 also
        // adds a thumbnail.
        Device.answer(Device.relay(page), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/1")));
        JSONObject video = new JSONObject(callback("video"));
        assertTrue(video.getString("videoPath").endsWith("clip.mp4"));
        assertTrue("backType 2 adds the thumbnail", video.has("pictureData"));
        call("videofunc", "openVideo", "{\"videoPath\":\"/sdcard/a.mp4\"}");
        assertEquals("video/mp4", started(page).getType());

        call("recordingfunc", "goRecord", "{\"sCallback\":\"rec\"}");
        AccessRecordDialog recorder = (AccessRecordDialog) ShadowDialog.getLatestDialog();
        // The first click starts the recording and the second stops it. Saving then reports an
        // .amr path.
        recorder.findViewById(R.id.image_record).performClick();
        recorder.findViewById(R.id.image_record).performClick();
        recorder.findViewById(R.id.btn_save).performClick();
        assertTrue(new JSONObject(callback("rec")).getString("recordPath").endsWith(".amr"));
        call("recordingfunc", "openRecord", "{\"recordPath\":\"/sdcard/none.amr\"}");
        assertTrue(ShadowDialog.getLatestDialog() != recorder);

        // The system property names the QR image that the scanner reads. The relay starts
        // CaptureActivity for a result, and the test runs that screen itself and passes its result
        // back through the relay.
        System.setProperty("standin.camera.frame", Device.qr(page, "code.png", "SHOP-7").getAbsolutePath());
        call("qcodefunc", "openQcode", "{\"type\":1,\"sCallback\":\"scan\"}");
        relay = Device.relay(page);
        Intent scan = shadowOf(relay).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(relay).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("SHOP-7", new JSONObject(callback("scan")).getString("result"));

        call("cloundvolfunc", "cloundVol", "{\"sCallback\":\"voice\"}");
        // Of the speech recognizer's results, the page receives the first as result.
        Device.answer(Device.relay(page), Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("明天拜访"))));
        assertEquals("明天拜访", new JSONObject(callback("voice")).getString("result"));

        // The business card is a QR image holding a vCard, chosen from the album. Its FN field
        // becomes name, and the card scan leaves the easy-cam option off.
        File card = Device.qr(page, "card.png", "BEGIN:VCARD\nFN:王五\nEND:VCARD");
        call("kndfunc", "bcardScan", "{\"bcardType\":\"album\",\"sCallback\":\"card\",\"fCallback\":\"nocard\"}");
        Device.answer(Device.relay(page), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        assertEquals("王五", new JSONObject(callback("card")).getString("name"));
        assertFalse(AccessInstance.getInstance(page).isUseEasyCam());
    }

    private String pick(String format, String init, String min, String max, int interval) {
        // Each picker is opened a second after the last one, and its OK button is pressed at once,
        // so the selection is what the initial time produced.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        call("calendarfunc", "setKndTime", "{\"format\":\"" + format + "\",\"initDTime\":\"" + init + "\",\"kndMinTime\":\""
                + min + "\",\"kndMaxTime\":\"" + max + "\",\"minInterval\":" + interval + ",\"sCallback\":\"time\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.view_calendar_ok).performClick();
        return callback("time");
    }

    @Test
    public void datesAndTimesArePickedInTheFormatAsked() {
        // For each date format, the picker returns the initial value unchanged in the same
        // pattern.
        assertEquals("2026-03-15 09:30", pick("yyyy-MM-dd HH:mm", "2026-03-15 09:30", "2026-01-01 08:00", "2026-12-31 18:00", 0));
        assertEquals("2026-02-10", pick("yyyy-MM-dd", "2026-02-10", "", "", 0));
        assertEquals("2026-05", pick("yyyy-MM", "2026-05", "", "", 0));
        assertEquals("2024", pick("yyyy", "2024", "", "", 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // With only HH:mm and a 15-minute step, the minute wheel holds 00, 15, 30 and 45. A start
        // minute of 20 is moved up to the next step, index 2, which returns as 30.
        call("calendarfunc", "setKndTime", "{\"format\":\"HH:mm\",\"initDTime\":\"09:20\",\"minInterval\":15,\"sCallback\":\"time\"}");
        assertEquals("a time picker shows no date", View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.year_layout).getVisibility());
        WheelView mins = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.mins);
        assertEquals("the step above 20 minutes: 30", 2, mins.getCurrentItem());
        ShadowDialog.getLatestDialog().findViewById(R.id.view_calendar_ok).performClick();
        assertEquals("09:30", callback("time"));
        assertEquals("on a step already", "09:50", pick("HH:mm", "09:50", "", "", 10));
        // minInterval is applied only in the time-only picker; with a date in the format, minute
        // 20 comes back as it was.
        assertEquals("only a time picker steps its minutes", "2026-03-15 09:20", pick("yyyy-MM-dd HH:mm", "2026-03-15 09:20", "", "", 15));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The first picker opens on a leap day, and its year wheel is moved one forward. A second
        // picker with a different lowest year opens before the first is confirmed, and the first
        // still returns the next year with the day put back to the first of February.
        call("calendarfunc", "setKndTime", "{\"format\":\"yyyy-MM-dd\",\"initDTime\":\"2024-02-29\",\"sCallback\":\"leap\"}");
        android.app.Dialog leap = ShadowDialog.getLatestDialog();
        WheelView year = (WheelView) leap.findViewById(R.id.year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        call("calendarfunc", "setKndTime", "{\"format\":\"yyyy\",\"initDTime\":\"2024\",\"kndMinTime\":\"2010-01-01\",\"sCallback\":\"other\"}");
        leap.findViewById(R.id.view_calendar_ok).performClick();
        assertEquals("no February 29 in 2025, whatever another picker's years", "2025-02-01", callback("leap"));
    }

    @Test
    public void sqliteChangesAndQueriesTheDatabase() throws Exception {
        call("sqLitefunc", "execute", "{\"sql\":\"create table notes (id integer, text varchar)\",\"sCallback\":\"made\"}");
        assertEquals("true", callback("made"));
        // params may be one string in brackets with unquoted items; each item fills one ? in
        // order.
        call("sqLitefunc", "execute", "{\"sql\":\"insert into notes values (?, ?)\",\"params\":\"[1,first]\",\"sCallback\":\"one\"}");
        assertEquals("true", callback("one"));
        call("sqLitefunc", "executeSqls", "{\"sql\":[\"insert into notes values (2, 'second')\",\"update notes set text = 'x' where id = 1\"],\"sCallback\":\"batch\"}");
        assertEquals("true", callback("batch"));
        call("sqLitefunc", "executeQuery", "{\"sql\":\"select * from notes where id > ? order by id\",\"params\":\"[0]\",\"sCallback\":\"rows\"}");
        // A query returns a JSON array with one object per row, keyed by column name and with
        // every value as a string.
        assertEquals("[{\"id\":\"1\",\"text\":\"x\"},{\"id\":\"2\",\"text\":\"second\"}]", callback("rows"));
        // A SQLite error reaches the fCallback with the database's own message, for a query and
        // for a change alike.
        call("sqLitefunc", "executeQuery", "{\"sql\":\"select * from missing\",\"sCallback\":\"rows\",\"fCallback\":\"bad\"}");
        assertTrue(callback("bad").contains("no such table"));
        // In executeSqls, params is a real array with one array per statement, so a value
        // containing a comma stays a single value.
        call("sqLitefunc", "executeSqls", "{\"sql\":[\"insert into notes values (?, ?)\"],\"params\":[[\"3\",\"a, b\"]],\"sCallback\":\"batch\"}");
        call("sqLitefunc", "executeQuery", "{\"sql\":\"select text from notes where id = 3\",\"sCallback\":\"rows\"}");
        assertEquals("[{\"text\":\"a, b\"}]", callback("rows"));
        call("sqLitefunc", "execute", "{\"sql\":\"insert into missing values (1)\",\"fCallback\":\"bad\"}");
        assertTrue(callback("bad").contains("no such table"));
    }

    @Test
    public void thePositionAndTheMapScreensAnswerThePage() throws Exception {
        // The property gives the latitude, the longitude and four place parts. The address
        // reported to the page joins the four parts with no separator.
        System.setProperty("standin.location", "22.5401,114.0503,深圳市,南山区,科苑路,8号");
        call("kndfunc", "getCurrentCoordinate", "{\"sCallback\":\"here\"}");
        JSONObject here = new JSONObject(callback("here"));
        assertEquals(22.5401, here.getDouble("latitude"), 1e-9);
        assertEquals("深圳市南山区科苑路8号", here.getString("address"));

        String shop = "{\"id\":\"s1\",\"shopName\":\"三九药店\",\"shopAddress\":\"高新南一道\",\"latitude\":\"22.5389\",\"longitude\":\"114.0478\"}";
        // correct_pos, signForDetail and getSignDetail each open a different map screen. The sign
        // screen is told it was opened from a terminal.
        call("kndfunc", "correct_pos", shop);
        assertEquals(MapShopAdCorrectActivity.class.getName(), started(page).getComponent().getClassName());
        call("kndfunc", "signForDetail", shop);
        Intent sign = started(page);
        assertEquals(MapVisitActivity.class.getName(), sign.getComponent().getClassName());
        assertTrue(sign.getBooleanExtra("isFromeTerminal", false));
        call("kndfunc", "getSignDetail", "{\"shopId\":\"s1\"}");
        assertEquals(MapVisitDetailActivity.class.getName(), started(page).getComponent().getClassName());
    }
}
