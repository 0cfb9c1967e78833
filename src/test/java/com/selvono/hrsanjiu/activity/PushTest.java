/*
 * Tests the push-message service end to end. setUp logs in, takes the service start that the main
 * screen requested, and runs the service by hand, because Robolectric only records service starts.
 * Tests post messages on the test server and advance the main looper so the service polls
 * NotificationService_getReceipts. They count those polls and watch for ReceiptMsgDialog being
 * started. tearDown destroys the service and settles the host so that no poll reaches the next
 * test.
 */
package com.selvono.hrsanjiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.await;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.data.db.PushReceiptDao;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import cn.kingnode.androidpn.NotificationService;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ServiceController<NotificationService> service;
    private ActivityController<MainFragmentActivity> mainScreen;
    private MainFragmentActivity main;

    @After
    public void tearDown() {
        service.destroy();
        Host.settle();
    }

    /** Logs in; the system runs the service that the main screen starts. */
    @Before
    public void setUp() {
        Host.freshApp();
        mainScreen = StartAndLoginTest.mainScreen("zhangsan");
        main = mainScreen.get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the recorded intent with no flags and start id 1.
        service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
    }

    private Intent dialogStarted() {
        final Intent[] dialog = new Intent[1];
        // Waits until the next started activity is the receipt dialog, keeping that intent in the
        // array for the return.
        await(() -> (dialog[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && dialog[0].getComponent().getClassName().equals(ReceiptMsgDialog.class.getName()));
        return dialog[0];
    }

    private static int polls() {
        // Counts the service's polls so far; tests compare before and after to prove exactly one
        // poll, or none.
        return Host.server().requestsTo("/api/NotificationService_getReceipts").size();
    }

    @Test
    public void aPostedMessageShowsOnceAndASecondOneJoinsTheOpenDialog() throws Exception {
        String id = Host.server().push("zhangsan", "拜访提醒", "请今天拜访三九药店").getString("id");
        // Thirty seconds of looper time lets the next scheduled poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent shown = dialogStarted();
        // The shown message's id stays in the receipt store until the dialog displays it; then
        // getMessages returns an empty string.
        assertEquals(id, new PushReceiptDao(main).getMessages());

        ActivityController<ReceiptMsgDialog> controller = Robolectric.buildActivity(ReceiptMsgDialog.class, shown).setup();
        ReceiptMsgDialog dialog = controller.get();
        assertEquals("1/1", ((TextView) dialog.findViewById(R.id.receipt_title)).getText().toString());
        ViewPager pages = (ViewPager) dialog.findViewById(R.id.receipt_viewpager);
        assertEquals("拜访提醒", ((TextView) pages.getChildAt(0).findViewById(R.id.item_receipt_title)).getText().toString());
        assertEquals("请今天拜访三九药店", ((TextView) pages.getChildAt(0).findViewById(R.id.item_receipt_message)).getText().toString());
        assertEquals("removed once shown", "", new PushReceiptDao(main).getMessages());

        // A second message must join the open dialog (title 1/2) after one more poll, and no new
        // dialog may start.
        Host.settle();
        int before = polls();
        Host.server().push("zhangsan", "会议", "下午三点开会");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> "1/2".equals(((TextView) dialog.findViewById(R.id.receipt_title)).getText().toString()));
        Host.settle();
        assertEquals(before + 1, polls());
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("not a second dialog", null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        dialog.findViewById(R.id.receipt_cancel).performClick();
        assertTrue(dialog.isFinishing());
        controller.destroy();
    }

    @Test
    public void loggingOutStopsTheService() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> polls() > 0);
        Host.settle();
        // Destroying the main screen is the logout step; it must request a service stop.
        mainScreen.destroy();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        Host.settle();
        int before = polls();
        // After the service is destroyed, two minutes of looper time must bring no poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Host.settle();
        assertEquals("no request follows", before, polls());
    }
}
