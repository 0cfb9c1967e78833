/*
 * Tests the Me tab and the screens reached from it: version and update, about, feedback, help,
 * back and logout confirmation, the unread badge, and the log upload and login record done at each
 * start. Most tests sign in through StartAndLoginTest and open the tab with settings. Tests that
 * change the test server's JSON restore it in finally blocks, so the shared data stays as other
 * tests expect. Dialogs are read through ShadowAlertDialog, and launched screens through the
 * shadow's next started activity.
 */
package com.selvono.hrsanjiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.await;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evterio.access.AccessInstance;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.PubConstant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainFragmentActivity main;

    @Rule
    public final TestRule app = Host.app();

    /**
     * Leaves main set to the signed-in screen with the Me tab shown; idle runs the work the tab
     * switch posted.
     */
    private void settings() {
        main = StartAndLoginTest.loggedIn("zhangsan");
        main.findViewById(R.id.main_me_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void settingsShowTheVersionTheNewVersionMarkAndTheCameraSwitch() {
        settings();
        assertEquals("v 1.0", ((TextView) main.findViewById(R.id.soft_version)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_iv).getVisibility());
        assertFalse(AccessInstance.getInstance(main).isUseEasyCam());
        main.findViewById(R.id.switch_easy_cam).performClick();
        assertTrue(AccessInstance.getInstance(main).isUseEasyCam());
    }

    @Test
    public void anUpdateIsOfferedDownloadedAndInstalledOrTheAppIsUpToDate() throws Exception {
        settings();
        // Login already found a newer version, so the update prompt is showing before any click.
        assertEquals("the main screen offers the version that login found", main.getString(R.string.soft_update_prompt),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        main.findViewById(R.id.setting_func02).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs main-thread tasks one at a time, at most ten, until the download notification
        // appears. Stepping this way catches the notification before the install step removes it,
        // as the zero count below shows.
        for (int task = 0; task < 10 && shadowOf(notifications).getAllNotifications().isEmpty(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent installer = Host.nextStarted();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith("hrsanjiu-2.0.apk"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        JSONObject version = Host.server().data.getJSONObject("version");
        String newest = version.getString("ver");
        try {
            // Setting the server version to the app's own 1.0 makes the check report that the app
            // is current; finally restores the newer value.
            version.put("ver", "1.0");
            main.findViewById(R.id.setting_func02).performClick();
            await(() -> main.getString(R.string.setting_the_new_version).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            version.put("ver", newest);
        }
    }

    @Test
    public void aboutShowsTheServersTextAndTheKeptOneOffline() {
        SoftInfoActivity about = Robolectric.buildActivity(SoftInfoActivity.class).setup().get();
        final TextView text = (TextView) about.findViewById(R.id.des_text);
        await(() -> text.getText().length() > 0);
        assertEquals("华润三九移动办公\n版本说明：签到、通讯录与常用功能", text.getText().toString());

        // With no active network, a new about screen must show the text kept from the first load
        // and send no request, so the count stays the same.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int asked = Host.server().requestsTo("/api/SoftInfoActivity_LoadSoftInfo").size();
        SoftInfoActivity offline = Robolectric.buildActivity(SoftInfoActivity.class).setup().get();
        assertEquals(text.getText().toString(), ((TextView) offline.findViewById(R.id.des_text)).getText().toString());
        assertEquals(asked, Host.server().requestsTo("/api/SoftInfoActivity_LoadSoftInfo").size());
    }

    @Test
    public void feedbackShowsTheServiceAndDialsOrMails() {
        OpinionOneActivity feedback = Robolectric.buildActivity(OpinionOneActivity.class).setup().get();
        final TextView phone = (TextView) feedback.findViewById(R.id.servicePhone);
        await(() -> "400-800-0039".equals(phone.getText().toString()));
        assertEquals("service@example.com", ((TextView) feedback.findViewById(R.id.serverEmail)).getText().toString());
        // Dialing uses a tel: URI; mailing opens a chooser wrapping a mailto: intent.
        feedback.findViewById(R.id.goPhone).performClick();
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-0039", dial.getDataString());
        feedback.findViewById(R.id.goEmail).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:service@example.com",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void helpOpensItsPageAndLogoutAndBackAskFirst() {
        settings();
        main.findViewById(R.id.setting_help).performClick();
        assertEquals("file://" + FilePathUtils.getDefaultUnzipFile() + "/helpfulTips/index.html",
                shadowOf(main).getNextStartedActivity().getStringExtra("htmlPath"));

        // Returning true means back was handled by asking to quit; the negative button keeps the
        // screen open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sign_app), message(quit));
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // Logout also asks first and finishes the screen without killing the process. Quitting
        // with back, below, does kill it.
        main.findViewById(R.id.base_exit).performClick();
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sign_in), message(logout));
        StartAndLoginTest.ok(logout);
        assertTrue(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        MainFragmentActivity again = StartAndLoginTest.loggedIn("zhangsan");
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartAndLoginTest.ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(again.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theBadgeShowsUnreadMessagesAndOpensTheMessageCentre() throws Exception {
        main = StartAndLoginTest.loggedIn("zhangsan");
        final TextView badge = (TextView) main.findViewById(R.id.msg_num);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("7", badge.getText().toString());
        JSONObject user = Host.server().findUser("zhangsan");
        try {
            // Above 99 the badge caps at 99+, and at zero it hides. The broadcast makes the screen
            // read the count again; finally restores 7.
            user.put("unreadMessages", 150);
            main.sendBroadcast(new Intent(PubConstant.SHOW_MSG_ICON));
            await(() -> "99+".equals(badge.getText().toString()));
            user.put("unreadMessages", 0);
            main.sendBroadcast(new Intent(PubConstant.SHOW_MSG_ICON));
            await(() -> badge.getVisibility() == View.GONE);
        } finally {
            user.put("unreadMessages", 7);
        }
        main.findViewById(R.id.msg_re).performClick();
        assertEquals("file://" + FilePathUtils.getDefaultUnzipFile() + "/MessageCenter/index.html",
                shadowOf(main).getNextStartedActivity().getStringExtra("htmlPath"));
    }

    @Test
    public void eachStartRecordsTheLoginAndUploadsTheOlderLogs() throws Exception {
        // The logs are an old crash log, today's crash log and one named by date alone. The start
        // uploads and deletes all but today's, leaving one file and two new uploads.
        File logs = new File(FilePathUtils.getDefaultLogPath());
        // yyMMdd gives today's name in the same six-digit form as the other crash log.
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        File old = new File(logs, "crash-991231.txt"), current = new File(logs, "crash-" + today + ".txt"),
                named = new File(logs, "20141201.txt");
        for (File log : new File[] {old, current, named}) {
            assertTrue(log.createNewFile());
        }
        int before = Host.server().uploads.size();
        // The proxy properties route the plain-HTTP upload through the test server, which records
        // it in uploads. They are cleared in finally so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(Host.server().port()));
        try {
            StartAndLoginTest.loggedIn("zhangsan");
            await(() -> !old.exists() && logs.list().length == 1);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertTrue("today's log stays", current.exists());
        assertEquals(before + 2, Host.server().uploads.size());
        assertEquals("/cloud/client/mobileFileManager", Host.server().uploads.get(before).getString("postedTo"));

        // Each start also records the login with the app and system versions; the first such
        // request is checked.
        StandInServer.Request record = Host.server().requestsTo("/api/RecordLoginMsg").get(0);
        assertEquals("1.0", record.form.get("appVersion"));
        assertEquals(android.os.Build.VERSION.RELEASE, record.form.get("sysVersion"));
        assertTrue(record.form.containsKey("appName") && record.form.containsKey("sysName"));
    }
}
