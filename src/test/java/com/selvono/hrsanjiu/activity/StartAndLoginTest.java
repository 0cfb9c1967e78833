/*
 * Robolectric tests that walk the app's start path: the welcome timer, the one-time guide,
 * choosing the server host, logging in with the errors the server can return, the saved-account
 * picker, the device-wipe and device-state answers, and the tabs of the main screen. Every test
 * runs under the Host.app() rule and reads the server's data and recorded requests through
 * Host.server(). The static helpers login, mainScreen, loggedIn and ok are shared, and
 * WebBridgeTest uses loggedIn to get a session before it opens its pages. login fills the two
 * fields and clicks, started(...) returns the intent the screen fired, and that intent is used to
 * build the next screen.
 */
package com.selvono.hrsanjiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.await;
import static testsupport.Host.started;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.data.db.UserDao;
import com.selvono.hrsanjiu.entity.Module;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

/**
 * The zh qualifier makes getString return the Chinese resources, so resource strings compare equal
 * to the text the screens show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class StartAndLoginTest {

    @Rule
    public final TestRule app = Host.app();

    /**
     * Runs the main looper's tasks that fall due within the given span while moving the clock
     * forward, so tasks posted with a delay, such as the welcome timer, actually fire.
     */
    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns as soon as the click is made; it does not wait for the server's answer, so callers
     * must await the dialog, preference or request they expect.
     */
    static LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(user);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(R.id.login_bt).performClick();
        return login;
    }

    /** Logs a user in and opens the main screen that the login starts. */
    public static MainFragmentActivity loggedIn(String user) {
        // Gives the created, started and resumed activity from mainScreen, for callers that do not
        // need the controller.
        return mainScreen(user).get();
    }

    /**
     * Logs in with the password the successful cases use, checks that the login fired
     * MainFragmentActivity, and builds that screen from the same intent so it receives the login's
     * extras. It returns the controller so a caller can still drive the lifecycle.
     */
    static org.robolectric.android.controller.ActivityController<MainFragmentActivity> mainScreen(String user) {
        LoginActivity login = login(user, "123456");
        Intent main = started(login);
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainFragmentActivity.class, main).setup();
    }

    private static String messageShown() {
        // Polls until the newest dialog is the network library's MessageDialog, because the
        // server's error text arrives after the click has returned.
        await(() -> ShadowDialog.getLatestDialog() instanceof com.evterio.network.widget.MessageDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_message_textview)).getText().toString();
    }

    @Test
    public void welcomeShowsNewGuideImagesThenLogin() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Two seconds is long enough for the welcome delay to run out on a first start.
        idleFor(2000);
        Intent guide = started(welcome);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The server's guide entry lists two images, and the intent's imgs extra carries both of
        // them to the guide screen.
        assertEquals(2, guide.getStringArrayListExtra("imgs").size());

        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) guideScreen.findViewById(R.id.guide_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // A press at x 300 followed by a move to x 290 on the second, and last, page is a small
        // leftward drag, which the guide treats as the signal to move on to login.
        View last = pager.getChildAt(1);
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 290, 100, 0));
        assertEquals(LoginActivity.class.getName(), started(guideScreen).getComponent().getClassName());

        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On a repeat start, nothing has been launched after half a second; after 1.6 more
        // seconds, 2.1 seconds in all, login has been launched, with no guide in between.
        idleFor(500);
        assertEquals("the guide is shown once per version", null, shadowOf(again).peekNextStartedActivity());
        idleFor(1600);
        assertEquals(LoginActivity.class.getName(), started(again).getComponent().getClassName());

        // The guide entry is removed from the server data the tests share, and the finally block
        // restores it even if the assertion fails, so later tests still see a guide.
        Object guideData = Host.server().data.remove("guide");
        try {
            Activity noGuide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            idleFor(2100);
            assertEquals("a server without a guide", LoginActivity.class.getName(), started(noGuide).getComponent().getClassName());
        } finally {
            Host.server().data.put("guide", guideData);
        }
    }

    @Test
    public void theHostIsChosenFromTheListOrTyped() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_lay_top).performClick();
        // Item 1 of the host list is written straight into the host_key preference.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("app.server.example:30000", PreferenceUtils.getInstance().getString("host_key", ""));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(R.id.login_lay_top).performClick();
        // Item 2 opens a text-input dialog instead of choosing a fixed host.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the input while it is empty shows a toast, and the host saved before is kept.
        ok(input);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.txt_address_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("app.server.example:30000", PreferenceUtils.getInstance().getString("host_key", ""));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(R.id.login_lay_top).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(Host.host());
        ok(input);
        // The request count is taken before the login, so the await can only pass once a login
        // request reaches the typed host.
        int before = Host.server().requests.size();
        login("zhangsan", "123456");
        await(() -> Host.server().requests.size() > before);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginOpensTheMainScreenOrSaysWhyNot() {
        login("", "123456");
        // RuntimeEnvironment() is the local helper that returns the application context, not the
        // Robolectric class.
        assertEquals(RuntimeEnvironment().getString(R.string.txt_username_not_null),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        login("zhangsan", "654321");
        // Each server error is shown in a MessageDialog. The dialog is dismissed before the next
        // attempt so that attempt gets a dialog of its own.
        assertEquals("用户或密码错误", messageShown());
        ShadowDialog.getLatestDialog().dismiss();
        login("nobody", "123456");
        assertEquals("用户不存在", messageShown());
        ShadowDialog.getLatestDialog().dismiss();
        login("zhaoliu", "123456");
        assertEquals("用户已被禁用", messageShown());

        MainFragmentActivity main = loggedIn("zhangsan");
        assertNotNull(main);
        // A successful login caches the user's modules under function_key: three of them, with the
        // sales module second.
        List<Module> modules = (List<Module>) DataCache.getInstance().get("function_key");
        assertEquals(3, modules.size());
        assertEquals("销售管理", modules.get(1).getModuleTitle());
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so work the button click posts has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * This method has the same name as Robolectric's RuntimeEnvironment class, so that class has
     * to be written fully qualified in this file.
     */
    private static android.content.Context RuntimeEnvironment() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedAccountsComeBackAndThePickerFillsTheFields() {
        // The first login saves the account under that name and password. Then a second account is
        // inserted directly, with an empty password.
        loggedIn("zhangsan");
        new UserDao(RuntimeEnvironment()).insertOrUpdateUA(new com.selvono.hrsanjiu.entity.UASel("lisi", "", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) login.findViewById(R.id.login_username_et);
        EditText password = (EditText) login.findViewById(R.id.login_pwd_et);
        // A new login screen comes up filled with the last account that logged in.
        assertEquals("zhangsan", name.getText().toString());
        assertEquals("123456", password.getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(R.id.login_username_select).performClick();
        await(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        ListView accounts = (ListView) popup.getContentView().findViewById(R.id.login_account_list);
        // The popup lists both saved accounts. Choosing position 1 copies that account's name and
        // empty password into the fields and closes the popup.
        assertEquals(2, accounts.getAdapter().getCount());
        accounts.performItemClick(null, 1, 1);
        assertEquals("lisi", name.getText().toString());
        assertEquals("", password.getText().toString());
        assertFalse(popup.isShowing());

        // The remove button is reached through a row built by the adapter for position 1. Because
        // that account is the one in the fields, removing it also clears the name, and one stored
        // account is left.
        View row = accounts.getAdapter().getView(1, null, accounts);
        row.findViewById(R.id.item_select_account_remove).performClick();
        assertEquals("removing the shown account empties its name", "", name.getText().toString());
        assertEquals(1, new UserDao(login).findAllUA().size());
    }

    @Test
    public void deviceWipeLocksTheLogin() {
        LoginActivity wiped = login("lisi", "123456");
        // Logging in as this user makes the app wipe the device. The test waits for the
        // clear_client flag, which is set by that path, and checks that the stored host is gone.
        await(() -> PreferenceUtils.getInstance().getBoolean("clear_client", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(wiped.getString(R.string.clearDevice_message), shadowOf(dialog).getMessage().toString());
        assertFalse(PreferenceUtils.getInstance().isContains("host_key"));
        ok(dialog);
        assertTrue(wiped.isFinishing());
        // Once the flag is set, each later login screen shows the same dialog and finishes after
        // it is confirmed.
        LoginActivity locked = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(locked.isFinishing());
        assertEquals("the wiped tables are made again, empty", 0, new UserDao(locked).findAllUA().size());
    }

    @Test
    public void deviceStateAnswersClearThePasswordOrTellTheOtherDevice() {
        LoginActivity deleted = login("wangwu", "123456");
        // This user's login produces a device-state alert. Confirming it clears the password
        // field, turns off saving the account, and kills the process.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) deleted.findViewById(R.id.login_pwd_et)).getText().toString());
        assertFalse(PreferenceUtils.getInstance().getBoolean("is_save_account", true));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        AlertDialog deletedDialog = ShadowAlertDialog.getLatestAlertDialog();
        login("sunqi", "123456");
        // Waits until a different alert replaces the first one. The second user's answer names the
        // time of, and the device behind, the other login, and the message must include both.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != deletedDialog);
        String offline = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(offline, offline.contains("2026-12-01 09:30") && offline.contains("HUAWEI P60"));
    }

    @Test
    public void theMainScreenOpensOnHomeAndEachTabShowsItsFragment() {
        MainFragmentActivity main = loggedIn("zhangsan");
        TextView title = (TextView) main.findViewById(R.id.include_main_title_name);
        assertEquals(main.getString(R.string.main_home), title.getText().toString());
        assertTrue(main.findViewById(R.id.main_home_bt).isSelected());
        // The three arrays run in parallel, one entry per tab: the button, the title string it
        // sets and a view that only its fragment holds. Home comes last, so the loop also checks
        // coming back to the starting tab.
        int[] tabs = {R.id.main_word_bt, R.id.main_contact_bt, R.id.main_me_bt, R.id.main_home_bt};
        int[] titles = {R.string.main_worksop, R.string.main_contacts, R.string.set, R.string.main_home};
        int[] views = {R.id.main_tab_work_bar, R.id.communicate_listview, R.id.setting_func01, R.id.vPager};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling lets the fragment switch posted by the click finish before the title and the
            // views are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(titles[i]), title.getText().toString());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            assertNotNull(main.findViewById(views[i]));
        }
    }
}
