/*
 * Exercises the networking library under Robolectric against a local HTTP server reached through
 * Host.url and Host.server(). It covers RequestTask form requests, session cookies and error
 * reporting, AsyImageLoader's memory, disk, local-file and failure paths, DownloadFileManager
 * callbacks and cancelling, UploadUtil and Upload uploads, and the two dialog widgets. The request
 * helper turns RequestTask's two callbacks into one return value by polling with await. last()
 * reads what the server recorded, so tests can check what was actually sent. Cookies live in the
 * static RequestTask.mCookies, so they can outlast a single request.
 */
package com.evterio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.await;
import static testsupport.Host.server;
import static testsupport.Host.settle;
import static testsupport.Host.url;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.AsyImageLoader;
import com.evterio.network.manager.DownloadFileManager;
import com.evterio.network.manager.RequestTask;
import com.evterio.network.manager.Upload;
import com.evterio.network.manager.UploadUtil;
import com.evterio.network.utils.FilePathUtils;
import com.evterio.network.widget.MessageDialog;
import com.evterio.network.widget.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLibraryTest {
    /**
     * A fresh activity for each test instance serves as the Context for every library call;
     * setup() takes it through create, start and resume.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs one request and gives back the JSON object, or the exception's message as a String. */
    private Object request(String url, String type, Map<String, String> form) {
        // Starts null, so the await below keeps waiting until either callback stores something;
        // callers tell success from failure by the returned type, JSONObject or String.
        final Object[] result = new Object[1];
        PubURL pubURL = new PubURL();
        pubURL.setUrl(url);
        pubURL.setRequestType(type);
        pubURL.setPostData(form);
        new RequestTask(activity, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject json) {
                result[0] = json;
            }

            @Override
            public void responseException(String message) {
                result[0] = message;
            }
        }, false, "", "test").execute(pubURL);
        await(() -> result[0] != null);
        return result[0];
    }

    /**
     * Builds a new form map on each call, with the user and password keys the server reads back
     * through StandInServer.Request.form.
     */
    private Map<String, String> login(String user, String password) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("user", user);
        form.put("password", password);
        return form;
    }

    @Test
    public void requestPostsFormGetsWhenAskedAndKeepsTheSession() throws Exception {
        // A null request type still sends a POST, as asserted below.
        Object answer = request(url("/api/LoginActivity_getCookie"), null, login("zhangsan", "123456"));
        assertTrue(answer instanceof JSONObject);
        StandInServer.Request posted = last("/api/LoginActivity_getCookie");
        assertEquals("POST", posted.method);
        assertEquals("zhangsan", posted.form.get("user"));
        // OR-ing over every stored cookie passes if any cookie kept in RequestTask.mCookies is the
        // JSESSIONID set by the login answer.
        boolean kept = false;
        for (Cookie cookie : RequestTask.mCookies) {
            kept |= cookie.getName().equals("JSESSIONID");
        }
        assertTrue(kept);

        // The same form sent as GET must still deliver its fields, and the server's user for it
        // must come from the session cookie kept by the first request.
        request(url("/api/LoginActivity_getCookie"), "GET", login("zhangsan", "123456"));
        StandInServer.Request got = last("/api/LoginActivity_getCookie");
        assertEquals("GET", got.method);
        assertEquals("123456", got.form.get("password"));
        assertEquals("the session cookie goes with later requests", "zhangsan", got.user);
    }

    @Test
    public void requestErrorsReachResponseException() throws Exception {
        // A refused login arrives through responseException with the error body as the message, so
        // that string parses as JSON holding errorCode.
        Object refused = request(url("/api/LoginActivity_getCookie"), null, login("zhangsan", "wrong"));
        assertEquals("badcredentials", new JSONObject((String) refused).getString("errorCode"));

        // Binding port 0 lets the OS pick a free port; closing it at once leaves nothing
        // listening, so the request cannot connect and must report the net-error string.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        Object unreachable = request("http://localhost:" + closedPort + "/api/x", null, null);
        assertEquals(activity.getString(R.string.progress_net_error_txt), unreachable);

        // A reachable URL that answers with PNG bytes instead of JSON must report the return-error
        // string, not the net-error one.
        assertEquals(activity.getString(R.string.progress_return_error_txt),
                request(url("/images/guide1.png"), "GET", null));
    }

    @Test
    public void imageLoaderShowsCachesAndCallsBack() throws Exception {
        final List<Bitmap> loaded = new ArrayList<Bitmap>();
        // Each callback appends its bitmap, so loaded.size() counts finished setImage calls.
        AsyImageLoader.NetImgCallBack callBack = (bitmap, url) -> loaded.add(bitmap);
        ImageView view = new ImageView(activity);
        String url = url("/images/guide1.png");
        AsyImageLoader.setImage(view, 0, url, new Point(100, 100), callBack);
        await(() -> loaded.size() == 1);
        assertNotNull(loaded.get(0));
        assertEquals(72, loaded.get(0).getWidth());
        assertTrue("kept on disk", new File(FilePathUtils.getDefaultImagePath(activity)).list().length > 1);

        ImageView again = new ImageView(activity);
        AsyImageLoader.setImage(again, 0, url, new Point(100, 100), callBack);
        // No await here: a second call for the same URL is answered from memory before setImage
        // returns, and assertSame shows the same Bitmap object is handed out.
        assertEquals("a memory hit calls back at once", 2, loaded.size());
        assertSame(loaded.get(0), loaded.get(1));

        // An absolute file path is loaded from disk; the 30 by 20 PNG written here must come back
        // 30 pixels wide.
        File local = new File(activity.getCacheDir(), "local.png");
        FileOutputStream out = new FileOutputStream(local);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AsyImageLoader.setImage(view, 0, local.getAbsolutePath(), new Point(100, 100), callBack);
        await(() -> loaded.size() == 3);
        assertEquals(30, loaded.get(2).getWidth());

        // Nothing listens on localhost port 1, so the callback gets null, and no disk entry named
        // hashKeyForDisk(url) plus ".0" may exist.
        AsyImageLoader.setImage(view, 0, "http://localhost:1/none.png", new Point(100, 100), callBack);
        await(() -> loaded.size() == 4);
        assertNull(loaded.get(3));
        assertFalse("a failed request is not cached", new File(FilePathUtils.getDefaultImagePath(activity),
                com.evterio.network.utils.Util.hashKeyForDisk("http://localhost:1/none.png") + ".0").exists());
        // Two calls on one view back to back; the later one has an empty path, so whichever bitmap
        // is delivered fifth must not end up as the view's drawable.
        AsyImageLoader.setImage(view, 0, url("/images/guide2.png"), new Point(100, 100), callBack);
        AsyImageLoader.setImage(view, 0, "", new Point(100, 100), callBack);
        await(() -> loaded.size() == 5);
        assertFalse("the view set to no path keeps its placeholder", view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap() == loaded.get(4));
    }

    @Test
    public void downloadReportsBeginProgressFinishAndErrors() {
        final List<String> events = new ArrayList<String>();
        final File[] file = new File[1];
        DownloadFileManager.DownloadListenner listenner = new DownloadFileManager.DownloadListenner() {
            public void downloadBegin(String downPath, int fileSize) {
                events.add("begin " + fileSize);
            }

            public void downloadProgress(String downPath, int count) {
                events.add("progress " + count);
            }

            public void downloadFinish(String downPath, File saved) {
                file[0] = saved;
                events.add("finish");
            }

            public void downloadError(String downPath) {
                events.add("error");
            }
        };
        // The expected size is read from the server's own copy of the file, relative to the
        // working directory.
        long size = new File("stubs/server/files/images/guide1.png").length();
        DownloadFileManager.downloadFile(activity, url("/images/guide1.png"), listenner);
        await(() -> events.contains("finish"));
        // begin comes first with the full size, and the last downloadProgress before finish
        // reports that same count.
        assertEquals("begin " + size, events.get(0));
        assertEquals("progress " + size, events.get(events.size() - 2));
        assertEquals(size, file[0].length());

        events.clear();
        // A missing file yields downloadError alone, with no begin or progress before it.
        DownloadFileManager.downloadFile(activity, url("/images/missing.png"), listenner);
        await(() -> !events.isEmpty());
        assertEquals("[error]", events.toString());

        events.clear();
        // Cancelling right after the start, then letting settle drain pending work, must not block
        // the URL: a new download of it still reaches finish.
        DownloadFileManager.downloadFile(activity, url("/images/guide2.png"), listenner);
        DownloadFileManager.cancelTask(url("/images/guide2.png"));
        settle();
        DownloadFileManager.downloadFile(activity, url("/images/guide2.png"), listenner);
        await(() -> events.contains("finish"));
    }

    @Test
    public void uploadsPostTheFileAndHandBackTheAnswer() throws Exception {
        File file = new File(activity.getCacheDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello".getBytes());
        out.close();
        final String[] answer = new String[1];
        // Only the final answer is kept; errors are prefixed with "error" so the JSON parse below
        // fails on them.
        UploadUtil.getInstance(activity).uploadFileByForm(file.getAbsolutePath(), url("/api/uploadFileByForm"), null,
                new UploadUtil.NetUploadListenner() {
                    public void begin(String path, int total) {
                    }

                    public void progress(String path, int percent) {
                    }

                    public void responseResult(String data) {
                        answer[0] = data;
                    }

                    public void responseException(String errMsg) {
                        answer[0] = "error " + errMsg;
                    }
                }, false, "");
        await(() -> answer[0] != null);
        JSONObject stored = new JSONObject(answer[0]);
        // The server answers with what it stored: 5 bytes, the length of "hello", under the file's
        // own name.
        assertEquals(5, stored.getInt("size"));
        assertEquals("report.txt", stored.getString("name"));

        // Upload.uploadFile runs synchronously and returns the response body; the server echoes
        // the path it was posted to, and an unreachable host gives null.
        String sync = Upload.uploadFile(file.getAbsolutePath(), url("/cloud/client/mobileFileManager"));
        assertEquals("/cloud/client/mobileFileManager", new JSONObject(sync).getString("postedTo"));
        assertNull(Upload.uploadFile(file.getAbsolutePath(), "http://localhost:1/none"));
    }

    @Test
    public void progressDialogBackCancelsItsTaskAndMessageShowsAtTop() {
        // The task is never executed; it only gives the dialog something to cancel.
        RequestTask task = new RequestTask(activity, null, false, "", "");
        ProgressDialog dialog = ProgressDialog.createDialog(activity, task, false);
        dialog.setMessage("loading");
        dialog.show();
        assertEquals("loading", ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        dialog.onBackPressed();
        assertTrue(task.isCancelled());
        assertTrue(!dialog.isShowing());

        // The shown dialog is fetched through ShadowDialog; after three seconds of main-looper
        // time it must have closed by itself.
        new MessageDialog(activity).show("saved", 2);
        MessageDialog shown = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("saved", ((TextView) shown.findViewById(R.id.pop_message_textview)).getText().toString());
        assertEquals(Gravity.TOP, shown.getWindow().getAttributes().gravity);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(!shown.isShowing());
    }

    /**
     * Returns the newest recorded request to path; list.get fails with an index error if the path
     * was never requested.
     */
    private StandInServer.Request last(String path) {
        List<StandInServer.Request> list = server().requestsTo(path);
        return list.get(list.size() - 1);
    }
}
