/*
 * Drives the contacts features through real activities under Robolectric, each test starting from
 * StartAndLoginTest.loggedIn with the Host.app() rule in place. Lists are compared as one
 * space-joined string built by names, which reads both person and company rows, and position maps
 * a name back to its row for clicks. The tests cover sorting with letter headers, storage in
 * ContactDao and reuse on the next login, the side bar jump, search, the department tree with back
 * navigation, the employee card, and a web form that picks people through its KndFunc script
 * object and gets them back as a javascript: URL.
 */
package com.selvono.hrsanjiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.adapter.CompanySectionAdapter;
import com.selvono.hrsanjiu.data.db.ContactDao;
import com.selvono.hrsanjiu.entity.People;
import com.selvono.hrsanjiu.js.KndFunc;
import com.selvono.hrsanjiu.widget.SideBar;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Rule
    public final TestRule app = Host.app();

    /**
     * Runs every task queued on the main looper so posted UI updates land before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the list has an adapter holding exactly size rows; the null check is needed
     * because the adapter may not be set yet.
     */
    private static ListView contacts(Activity screen, int size) {
        final ListView list = (ListView) screen.findViewById(R.id.communicate_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == size);
        return list;
    }

    /**
     * Nine rows: the company entry plus the eight people seen in the sorted list below.
     */
    private static ListView contactsTab(MainFragmentActivity main) {
        main.findViewById(R.id.main_contact_bt).performClick();
        idle();
        return contacts(main, 9);
    }

    /**
     * Each item must be a People or a CompanySectionAdapter.CompanyItem, or the cast throws.
     */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            sb.append(item instanceof People ? ((People) item).getUserName() : ((CompanySectionAdapter.CompanyItem) item).name)
                    .append(' ');
        }
        return sb.toString().trim();
    }

    private static int position(ListView list, String name) {
        // A one-row list whose only name matches gives 0; otherwise the name's index among the
        // space-split names, or -1 if absent, so names containing spaces cannot be found.
        return names(list).equals(name) ? 0 : java.util.Arrays.asList(names(list).split(" ")).indexOf(name);
    }

    private static void touch(View view, int action, float y) {
        // One touch at x 5 and the given y, with both event times set to the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0));
    }

    @Test
    public void contactsAreSortedStoredAndTheSideBarJumps() {
        MainFragmentActivity main = StartAndLoginTest.loggedIn("zhangsan");
        ListView list = contactsTab(main);
        // The company entry heads the list; people follow in order of their initial letters, the
        // Latin name placed among the others by its own letter.
        assertEquals("公司部门 安娜 Bob 陈九 李四 孙七 王五 赵六 周八", names(list));
        // Rows 7 and 8 share the letter Z: the first of a letter group shows its catalog header,
        // the next one hides it.
        View zhao = list.getAdapter().getView(7, null, list), zhou = list.getAdapter().getView(8, null, list);
        assertEquals("Z", ((TextView) zhao.findViewById(R.id.cover_people_item_catalog)).getText().toString());
        assertEquals(View.GONE, zhou.findViewById(R.id.cover_people_item_catalog).getVisibility());
        // The database holds the eight people but not the company entry.
        assertEquals(8, new ContactDao(main).getContacts().size());

        // Shrinking the list to 100 pixels leaves rows off screen; with all rows visible a jump
        // could not change the first visible position.
        list.getLayoutParams().height = 100;
        list.requestLayout();
        idle();
        SideBar sideBar = (SideBar) main.findViewById(R.id.communicate_sideBar);
        // The bar is split into 27 equal slots; (23 + 0.5) / 27 of its height is the middle of the
        // slot at index 23, which must scroll the list to row 6, the first person under that
        // letter.
        float w = (23 + 0.5f) * sideBar.getHeight() / 27;
        touch(sideBar, MotionEvent.ACTION_DOWN, w);
        idle();
        assertEquals(6, list.getFirstVisiblePosition());
        touch(sideBar, MotionEvent.ACTION_UP, w);

        // Counts contact API calls before logging in again; the count must not grow, so the second
        // load is served from the database.
        int asked = Host.server().requestsTo("/api/CommunicateFragment_requestData").size();
        MainFragmentActivity again = StartAndLoginTest.loggedIn("zhangsan");
        assertEquals(names(list), names(contactsTab(again)));
        assertEquals("the next load comes from the database", asked,
                Host.server().requestsTo("/api/CommunicateFragment_requestData").size());
    }

    @Test
    public void searchFindsByNameAndEmptyingTheBoxBringsAllBack() {
        MainFragmentActivity main = StartAndLoginTest.loggedIn("zhangsan");
        ListView list = contactsTab(main);
        TextView box = (TextView) main.findViewById(R.id.filter_edit);
        box.setText("九");
        // The search runs on the button tap; a single character matches only the name containing
        // it.
        main.findViewById(R.id.communicate_tv_search).performClick();
        contacts(main, 1);
        assertEquals("陈九", names(list));
        box.setText("无此人");
        main.findViewById(R.id.communicate_tv_search).performClick();
        contacts(main, 0);
        // Clearing the box with no tap must bring all nine rows back, so emptying the text reloads
        // the list by itself.
        box.setText("");
        contacts(main, 9);
    }

    @Test
    public void departmentsOpenLevelByLevelAndEmployeeCardsShowThePerson() {
        MainFragmentActivity main = StartAndLoginTest.loggedIn("zhangsan");
        ListView list = contactsTab(main);
        // Row 0 is the company entry; it starts CompanySectionActivity, whose intent is then built
        // into a live activity here.
        list.performItemClick(null, 0, 0);
        Intent tree = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanySectionActivity.class.getName(), tree.getComponent().getClassName());
        CompanySectionActivity departments = Robolectric.buildActivity(CompanySectionActivity.class, tree).setup().get();
        final ListView levels = (ListView) departments.findViewById(R.id.section_listview);
        await(() -> "销售中心 行政部".equals(names(levels)));
        // Each department tap replaces the list with that department's children, which can mix
        // sub-departments and people.
        levels.performItemClick(levels.getChildAt(0), 0, 0);
        await(() -> "华南大区 华北大区 周八".equals(names(levels)));
        levels.performItemClick(levels.getChildAt(0), 0, 0);
        await(() -> "安娜 陈九".equals(names(levels)));
        levels.performItemClick(null, 0, 0);
        EmpInfoCheck.shows(departments, "安娜");

        // Each back press climbs one level; only back at the top level finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        departments.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        await(() -> "华南大区 华北大区 周八".equals(names(levels)));
        departments.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        await(() -> "销售中心 行政部".equals(names(levels)));
        assertFalse(departments.isFinishing());
        departments.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertTrue(departments.isFinishing());

        // The same person tapped in the main contacts list opens a card that also fills in the
        // company and department fields.
        list.performItemClick(null, position(list, "安娜"), 0);
        EmpInfoActivity card = EmpInfoCheck.shows(main, "安娜");
        assertEquals("华润三九", ((TextView) card.findViewById(R.id.emp_tv_company)).getText().toString());
        assertEquals("华南大区", ((TextView) card.findViewById(R.id.emp_tv_dept0)).getText().toString());
    }

    /** Opens the employee card that the screen started and checks what it shows. */
    static class EmpInfoCheck {
        /**
         * Builds the next intent the screen started into an EmpInfoActivity and checks the name
         * and a fixed mail address, so this only fits the one person that address belongs to;
         * tapping the send button must start a chooser.
         */
        static EmpInfoActivity shows(Activity from, String name) {
            Intent card = shadowOf(from).getNextStartedActivity();
            assertEquals(EmpInfoActivity.class.getName(), card.getComponent().getClassName());
            EmpInfoActivity info = Robolectric.buildActivity(EmpInfoActivity.class, card).setup().get();
            assertEquals(name, ((TextView) info.findViewById(R.id.emp_tv_name)).getText().toString());
            assertEquals("anna@example.com", ((TextView) info.findViewById(R.id.emp_tv_mail)).getText().toString());
            info.findViewById(R.id.emp_tv_mail_send).performClick();
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(info).getNextStartedActivity().getAction());
            return info;
        }
    }

    @Test
    public void aWebFormPicksPeopleAndGetsThemBack() throws Exception {
        StartAndLoginTest.loggedIn("zhangsan");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("htmlPath", "file:///sdcard/form/index.html")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Fetches the object the screen registered on the WebView under the name kndfunc and calls
        // it directly, as the page script would.
        KndFunc knd = (KndFunc) shadowOf(web).getJavascriptInterface("kndfunc");
        // Asks for a single pick, to be answered through the script function onPeople, with Bob
        // already chosen.
        knd.selUsers("{\"type\":\"single\",\"sCallback\":\"onPeople\",\"initUsers\":[{\"id\":\"1008\",\"name\":\"Bob\"}]}");
        Intent picker = shadowOf(page).getNextStartedActivity();
        AddPeopleFragActivity choose = Robolectric.buildActivity(AddPeopleFragActivity.class, picker).setup().get();
        // Eight rows: the company entry plus seven people, since the chosen Bob is left out even
        // though the database still holds all eight.
        ListView list = contacts(choose, 8);
        assertFalse("the chosen one is left out", names(list).contains("Bob"));
        assertEquals("but stored", 8, new ContactDao(choose).getContacts().size());

        // In single mode a second pick replaces the first, so the strip ends with one person, the
        // last one tapped.
        list.performItemClick(null, position(list, "陈九"), 0);
        list.performItemClick(null, position(list, "安娜"), 0);
        idle();
        GridView strip = (GridView) choose.findViewById(R.id.add_people_gridview);
        assertEquals("one only when single", 1, strip.getAdapter().getCount());
        assertEquals("安娜", ((People) strip.getAdapter().getItem(0)).getUserName());

        // The company row opens the department tree inside the picker itself, and a pick made
        // there also replaces the strip's person.
        list.performItemClick(null, 0, 0);
        idle();
        final ListView levels = (ListView) choose.findViewById(R.id.section_listview);
        await(() -> "销售中心 行政部".equals(names(levels)));
        levels.performItemClick(levels.getChildAt(1), 1, 1);
        await(() -> "王五 赵六 孙七".equals(names(levels)));
        levels.performItemClick(null, 1, 1);
        idle();
        assertEquals("the department list picks too", "赵六", ((People) strip.getAdapter().getItem(0)).getUserName());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back twice: first to the top level, then out of the tree to the contacts list, without
        // finishing the picker.
        choose.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        await(() -> "销售中心 行政部".equals(names(levels)));
        choose.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertTrue("the contacts again at the tree's root", list.isShown() && !levels.isShown());
        assertFalse(choose.isFinishing());

        // Confirm finishes the picker and makes the web screen load a javascript: URL that calls
        // onPeople with the chosen people.
        choose.findViewById(R.id.add_people_confirm).performClick();
        idle();
        assertTrue(choose.isFinishing());
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onPeople('"));
        // Cutting the call prefix and the last three characters and unescaping the quotes leaves
        // the JSON array; an email the person lacks comes back as an empty string.
        JSONArray chosen = new JSONArray(js.substring("javascript:onPeople('".length(), js.length() - 3).replace("\\\"", "\""));
        assertEquals("zhaoliu", chosen.getJSONObject(0).getString("loginName"));
        assertEquals("", chosen.getJSONObject(0).getString("email"));
    }
}
