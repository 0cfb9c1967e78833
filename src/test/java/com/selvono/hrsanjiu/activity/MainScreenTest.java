/*
 * Tests the main screen reached after login, with @Before logging in anew for each test. Home-tab
 * tests check that public zips unpack under a progress dialog, that the banner turns, and what the
 * my-functions module lists. Work-tab tests check what each kind of tile opens, unread badges, and
 * that reattaching the fragment lists each module once. Other tests cover the function editor and
 * its limit, the swipeable left menu with tab switching and recent pages, and the separate banner
 * screen. The helpers find the shown module list, force its rows to exist, and tap tiles by title,
 * returning the intent each tap started.
 */
package com.selvono.hrsanjiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.await;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.activity.fragment.WorkFragment;
import com.selvono.hrsanjiu.entity.Lately;
import com.selvono.hrsanjiu.entity.Module;
import com.selvono.hrsanjiu.entity.ModuleFunc;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.widget.FlipperLayout;

import java.io.File;
import java.time.Duration;
import java.util.List;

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

import standin.StandInServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainFragmentActivity main;

    @Rule
    public final TestRule app = Host.app();

    @Before
    public void setUp() {
        main = StartAndLoginTest.loggedIn("zhangsan");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger across the view from one x to another at height y, then lifts it. */
    private static void swipe(View view, float fromX, float toX, float y) {
        // DOWN at fromX, then MOVE and UP at toX, all stamped at time 0, so equal x values make a
        // tap; idling one second lets the animations and posted work that follow finish.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? fromX : toX;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The module list of the tab that shows. */
    private ListView modules() {
        // Home and work tabs each show a list with this id, so the shown one is picked from the
        // fragment container's focusable views; if none matches, the first view with the id is
        // used.
        for (int id : new int[] {R.id.main_tab_work_list}) {
            for (View v : main.findViewById(R.id.fragment_container).getFocusables(View.FOCUS_DOWN)) {
                if (v.getId() == id && v.isShown()) {
                    return (ListView) v;
                }
            }
        }
        return (ListView) main.findViewById(R.id.main_tab_work_list);
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** The tile grid of the n-th module row of the list that shows. */
    private GridView grid(ListView list, int row) {
        // populateItems makes the list create its row views so getChildAt(row) has something to
        // return; row counts child views.
        shadowOf(list).populateItems();
        return (GridView) list.getChildAt(row).findViewById(R.id.item_module_grid);
    }

    private static int position(ListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((ModuleFunc) adapter.getItem(i)).getFtitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " is no tile");
    }

    /** Taps a tile, as a user would after a moment. */
    private Intent tap(GridView grid, String title) {
        // The clock moves one second before each tap, so taps in one test are a second apart; the
        // result is null when the tap started nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        int position = position(grid.getAdapter(), title);
        grid.performItemClick(null, position, position);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static boolean unpacked(String dir) {
        // A zip counts as unpacked once its folder holds index.html.
        return new File(FilePathUtils.getDefaultUnzipFile(), dir + "/index.html").exists();
    }

    @Test
    public void homeTurnsItsBannerUnpacksThePublicZipsAndListsMyFunctions() {
        // The home screen unpacks three public zips by itself; the dialog shown meanwhile must be
        // the network library's ProgressDialog, closed by the end.
        await(() -> unpacked("MessageCenter") && unpacked("helpfulTips") && unpacked("myShop"));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue("the progress showed while the zips came",
                ShadowDialog.getLatestDialog() instanceof com.evterio.network.widget.ProgressDialog);

        ViewPager banner = (ViewPager) main.findViewById(R.id.vPager);
        // After 3100 ms and a further 2000 ms the banner is on page 1; each further 2000 ms moves
        // one page, and after page 2 it wraps to 0 across the three pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, banner.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, banner.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, banner.getCurrentItem());

        // The home list holds one module whose tiles, by fid, are f12, f21 and ADD_USER_FUNC.
        await(() -> modules().getAdapter().getCount() == 1);
        Module mine = (Module) modules().getAdapter().getItem(0);
        assertEquals("常用功能", mine.getModuleTitle());
        StringBuilder tiles = new StringBuilder();
        for (ModuleFunc f : mine.getModuleFuncs()) {
            tiles.append(f.getFid()).append(' ');
        }
        assertEquals("f12 f21 ADD_USER_FUNC", tiles.toString().trim());
    }

    @Test
    public void tilesOpenTheirPagesAppsAndMap() throws Exception {
        tab(R.id.main_word_bt);
        final ListView list = modules();
        // The work tab lists three module rows; grids in rows 1 and 2 hold the tiles used below.
        await(() -> list.getAdapter().getCount() == 3);
        await(() -> unpacked("orders") && unpacked("sign"));
        idle();
        GridView sales = grid(list, 1);
        // Once its zip is unpacked, the sign tile hides its download progress overlay.
        View sign = sales.getChildAt(position(sales.getAdapter(), "拜访签到"));
        assertEquals("the tile's download is over", View.GONE,
                sign.findViewById(R.id.fun_item_progress_rlayout).getVisibility());
        // An unpacked tile opens WebViewActivity on its index.html with its title and params where
        // isFirst is true; the tap is also reported to the statistics API as f12 and stored first
        // among recent pages under the key orders.
        Intent page = tap(grid(list, 1), "订单");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file://" + FilePathUtils.getDefaultUnzipFile() + "/orders/index.html", page.getStringExtra("htmlPath"));
        assertEquals("订单", page.getStringExtra("title"));
        assertTrue(new JSONObject(page.getStringExtra("params")).getBoolean("isFirst"));
        await(() -> !Host.server().requestsTo("/api/StatisticalFunction").isEmpty());
        StandInServer.Request statistic = Host.server().requestsTo("/api/StatisticalFunction").get(0);
        assertEquals("f12", statistic.form.get("functionId"));
        List<Lately> recent = new com.selvono.hrsanjiu.data.db.LeftLatelyDao(main).findAllLately();
        assertEquals("orders", recent.get(0).getKey());

        // Other tile kinds: one opens a server page URL, and the sign tile opens the map screen.
        assertEquals(Host.url("/pages/portal.html"), tap(grid(list, 1), "公司门户").getStringExtra("htmlPath"));
        assertEquals(MapLoactionVisitActivity.class.getName(), tap(grid(list, 1), "拜访签到").getComponent().getClassName());

        // An unpacked app whose folder holds no index.html only shows a toast that the HTML path
        // is empty.
        await(() -> new File(FilePathUtils.getDefaultUnzipFile(), "blank/readme.txt").exists());
        tap(grid(list, 2), "空白应用");
        assertEquals("html文件地址为空!", ShadowToast.getTextOfLatestToast());

        // An app tile whose package is not installed asks first; confirming starts an installer
        // intent for the attendance.apk file.
        tap(grid(list, 2), "考勤助手");
        StartAndLoginTest.ok(ShadowAlertDialog.getLatestAlertDialog());
        Intent installer = Host.nextStarted();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith("attendance.apk"));

        // Registering the package with a launcher activity in the shadow package manager makes the
        // same tile start that app instead.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.attendance";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.example.attendance", "com.example.attendance.Main"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.attendance", "com.example.attendance.Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {
                    {
                        addCategory(Intent.CATEGORY_LAUNCHER);
                    }
                });
        assertEquals("com.example.attendance", tap(grid(list, 2), "考勤助手").getComponent().getPackageName());
    }

    @Test
    public void workTilesShowTheirUnreadCounts() throws Exception {
        tab(R.id.main_word_bt);
        final ListView list = modules();
        // Waits until the orders count of 5 is in DataCache before checking the badge.
        await(() -> "5".equals(com.selvono.hrsanjiu.data.DataCache.getInstance().get("orders")));
        idle();
        GridView sales = grid(list, 1);
        TextView badge = (TextView) sales.getChildAt(position(sales.getAdapter(), "订单")).findViewById(R.id.newimage);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        GridView office = grid(list, 2);
        // The expense tile's badge shows the text 99+ in place of a plain number.
        assertEquals("99+", ((TextView) office.getChildAt(position(office.getAdapter(), "报销"))
                .findViewById(R.id.newimage)).getText().toString());

        int rows = list.getAdapter().getCount();
        // Reads the activity's fragments array by reflection and takes index 1; detaching and
        // reattaching that work fragment rebuilds its view, and the row count must not change.
        WorkFragment work = (WorkFragment) ((Object[]) Host.field("com.selvono.hrsanjiu.activity.MainFragmentActivity:fragments").get(main))[1];
        main.getSupportFragmentManager().beginTransaction().detach(work).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(work).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("a new view lists each module once", rows, modules().getAdapter().getCount());
    }

    @Test
    public void myFunctionsAreTickedSavedAndShown() {
        final ListView home = modules();
        await(() -> home.getAdapter().getCount() == 1);
        // The tile with an empty title is the one that opens UserFuncActivity.
        Intent edit = tap(grid(home, 0), "");
        assertEquals(UserFuncActivity.class.getName(), edit.getComponent().getClassName());
        UserFuncActivity funcs = Robolectric.buildActivity(UserFuncActivity.class, edit).setup().get();
        ListView items = (ListView) funcs.findViewById(R.id.listview);
        // Six functions are offered, with item 1 already ticked.
        assertEquals(6, items.getAdapter().getCount());
        assertTrue(((com.selvono.hrsanjiu.adapter.UserFuncAdapter.UserFuncItem) items.getAdapter().getItem(1)).check);
        // Ticking item 0 and confirming finishes the editor; the home module then holds four tiles
        // with f11 first, one more than the three it had.
        items.performItemClick(null, 0, 0);
        funcs.findViewById(R.id.actionbar_title_right).performClick();
        await(funcs::isFinishing);
        idle();
        Module mine = (Module) home.getAdapter().getItem(0);
        assertEquals(4, mine.getModuleFuncs().size());
        assertEquals("f11", mine.getModuleFuncs().get(0).getFid());

        UserFuncActivity more = Robolectric.buildActivity(UserFuncActivity.class, edit).setup().get();
        ListView all = (ListView) more.findViewById(R.id.listview);
        // Ticking items 2 to 5 goes past the limit: confirming shows the at-most-four toast and
        // the editor stays open.
        for (int i = 2; i < 6; i++) {
            all.performItemClick(null, i, i);
        }
        more.findViewById(R.id.actionbar_title_right).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("最多只能设置4个"));
        assertFalse(more.isFinishing());
    }

    @Test
    public void leftMenuShowsTheUserSwitchesTabsAndReopensRecentPages() {
        // The FlipperLayout holds the content as child 0 and the left menu as child 1; the menu
        // shows the logged-in user's name.
        FlipperLayout root = (FlipperLayout) main.findViewById(R.id.main_fragment_activity).getParent();
        View menu = root.getChildAt(1);
        assertEquals("张三", ((TextView) menu.findViewById(R.id.desktop_top_name)).getText().toString());
        // A rightward swipe opens the menu by shifting the content right; a leftward one brings it
        // back to zero.
        swipe(root, 10, 200, 10);
        assertTrue(root.getChildAt(0).getTranslationX() > 0);
        swipe(root, 200, 10, 10);
        assertEquals(0, root.getChildAt(0).getTranslationX(), 0.01);
        View tab = main.findViewById(R.id.main_me_bt);
        int[] at = new int[2], rootAt = new int[2];
        tab.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        // Converts the me tab's window position into root coordinates, 5 pixels in and at half
        // height, so the zero-length swipe taps it through the root.
        float x = at[0] - rootAt[0] + 5, y = at[1] - rootAt[1] + tab.getHeight() / 2;
        swipe(root, x, x, y);
        assertTrue(tab.isSelected());
        swipe(root, 10, 200, y);
        assertTrue(root.getChildAt(0).getTranslationX() > 0);

        // The workspace entry selects the work tab and closes the menu.
        menu.findViewById(R.id.workspace_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.findViewById(R.id.main_word_bt).isSelected());
        assertEquals(0, root.getChildAt(0).getTranslationX(), 0.01);

        final ListView list = modules();
        await(() -> list.getAdapter().getCount() == 3 && unpacked("orders") && unpacked("expense"));
        idle();
        // Opening orders and then expense puts expense first in the recent list; tapping the older
        // entry reopens the orders page.
        tap(grid(list, 1), "订单");
        tap(grid(list, 2), "报销");
        ListView recent = (ListView) menu.findViewById(R.id.lately_list);
        assertEquals("报销", ((Lately) recent.getAdapter().getItem(0)).getName());
        assertEquals("订单", ((Lately) recent.getAdapter().getItem(1)).getName());
        recent.performItemClick(null, 1, 1);
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals("file://" + FilePathUtils.getDefaultUnzipFile() + "/orders/index.html",
                reopened.getStringExtra("htmlPath"));
    }

    @Test
    public void bannerScreenShowsTheBannersAndOpensTheirFunctions() {
        // MainActivity shows three banners; tapping the image on the pager's last child view must
        // open the orders page.
        final Activity banners = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) banners.findViewById(R.id.vPager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        idle();
        View page = pager.getChildAt(pager.getChildCount() - 1);
        page.findViewById(R.id.image).performClick();
        Intent opened = shadowOf(banners).getNextStartedActivity();
        assertEquals("file://" + FilePathUtils.getDefaultUnzipFile() + "/orders/index.html",
                opened.getStringExtra("htmlPath"));
    }
}
