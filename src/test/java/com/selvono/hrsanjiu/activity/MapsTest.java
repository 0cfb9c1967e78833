/*
 * Runs the map screens under Robolectric against the test host and its server data. Each test
 * builds an activity and uses await to poll until markers or views show the server's shops, then
 * clicks views or calls listeners taken from the map by reflection. The helpers chain together:
 * map gets the map view's map, markers and shop read that map's private fields through state, and
 * tap fires the stored marker-click listener on a shop's marker and returns the view set in the
 * info window. setUp resets the login and the standin.location property before each test, and
 * tests that edit the server's shop list restore it in finally blocks.
 */
package com.selvono.hrsanjiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.await;
import static testsupport.Host.started;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.entity.ShopEntity;
import com.selvono.hrsanjiu.js.KndFunc;

import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * Latitude and longitude come first, then four address parts. The position is about 30 m from
     * the 22.5389, 114.0478 that pressCheckIn gives its shop, well inside the check-in limit. The
     * correction test expects the four parts joined as the located address.
     */
    private static final String NEAR_S1 = "22.5391,114.0480,深圳市,南山区,高新南一道,6号";

    @Rule
    public final TestRule app = Host.app();

    @Before
    public void setUp() {
        // Every test starts signed in as zhangsan, using the login test's helper.
        StartAndLoginTest.loggedIn("zhangsan");
        // Reset before each test because several tests move the user by rewriting this property;
        // without the reset, a moved position would carry into the next test.
        System.setProperty("standin.location", NEAR_S1);
    }

    /** A field of the map stand-in, which keeps what the app sets as plain state. */
    private static Object state(Object of, String name) {
        try {
            // getDeclaredField searches only the object's own class, so the field must be declared
            // there and not inherited.
            Field field = of.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (Exception e) {
            // Any reflection failure, such as a renamed field, fails the test at once instead of
            // returning null.
            throw new IllegalStateException(e);
        }
    }

    private static BaiduMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(Activity screen) {
        // Unchecked cast of the map's own list of added markers. The user's marker is in it too:
        // the first test counts four markers, the user plus three shops.
        return (List<Marker>) state(map(screen), "markers");
    }

    private static Marker shop(Activity screen, String id) {
        for (Marker marker : markers(screen)) {
            // Markers with no extras are skipped. Shop markers carry their ShopEntity under
            // shop_mark_entity, and that entity's id is compared.
            if (marker.getExtraInfo() != null && id.equals(((ShopEntity) marker.getExtraInfo().get("shop_mark_entity")).getId())) {
                return marker;
            }
        }
        // null means the shop's marker is not on the map yet; the await calls poll until this
        // changes.
        return null;
    }

    /** Taps a shop's marker and gives back its info window. */
    private static View tap(Activity screen, String id) {
        ((BaiduMap.OnMarkerClickListener) state(map(screen), "markerClickListener")).onMarkerClick(shop(screen, id));
        // The listener runs synchronously, so the info window is already set when it is read.
        // state is applied twice: first to the map for its infoWindow field, then to that window
        // for its view field.
        return (View) state(state(map(screen), "infoWindow"), "view");
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, running every task posted with a delay that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void visitMapGuidesThenShowsMeAndTheShopsNearAsIMove() {
        // A page is opened first so the test can check that leaving the map also finishes the
        // screen beneath it.
        WebViewActivity under = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("htmlPath", "file:///x")).setup().get();
        MapLoactionVisitActivity visit = Robolectric.buildActivity(MapLoactionVisitActivity.class).setup().get();
        View guide = visit.findViewById(R.id.iv_guid);
        // The guide takes seven taps: it is visible before each one and gone after the seventh.
        for (int page = 0; page < 7; page++) {
            assertEquals(View.VISIBLE, guide.getVisibility());
            guide.performClick();
        }
        assertEquals(View.GONE, guide.getVisibility());
        await(() -> shop(visit, "s1") != null);
        // Near s1, the map holds the user's marker plus the three shops within 5 km.
        assertEquals("me and s1, s2, s3 within 5 km", 4, markers(visit).size());

        // Moves the user about 20 km north. After 5 s the map shows only the user and s4, so s1 to
        // s3 are removed.
        System.setProperty("standin.location", "22.7200,114.0600");
        idle(5);
        await(() -> shop(visit, "s4") != null);
        assertEquals(2, markers(visit).size());

        // Locating again recenters on the new position; the first marker is the user's, so its
        // latitude is now 22.72.
        visit.findViewById(R.id.mt_locationBt).performClick();
        assertEquals(22.72, markers(visit).get(0).getPosition().latitude, 1e-6);
        visit.findViewById(R.id.actionbar_title_exit).performClick();
        // Runs any pending main-thread work so the finish calls take effect before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visit.isFinishing());
        assertTrue("the page under it closes too", under.isFinishing());
    }

    @Test
    public void aShopsInfoWindowOpensItsFourActions() throws Exception {
        // A false first_run_sign skips the seven-page guide that the first test steps through.
        com.selvono.hrsanjiu.data.PreferenceUtils.getInstance().putBoolen("first_run_sign", false);
        MapLoactionVisitActivity visit = Robolectric.buildActivity(MapLoactionVisitActivity.class).setup().get();
        await(() -> shop(visit, "s1") != null);
        View window = tap(visit, "s1");
        assertEquals("门店：三九药店", ((TextView) window.findViewById(R.id.shop_name)).getText().toString());
        assertTrue(((TextView) window.findViewById(R.id.shop_address)).getText().toString().contains("高新南一道"));
        // tv_glide is visible for s1 here and invisible for s2 below.
        assertEquals(View.VISIBLE, window.findViewById(R.id.tv_glide).getVisibility());

        window.findViewById(R.id.correct_location_re).performClick();
        // Each of the four rows starts one activity. started takes the next one the screen
        // launched, so each row is checked before the next row is clicked.
        assertEquals(MapShopAdCorrectActivity.class.getName(), started(visit).getComponent().getClassName());
        // The window's view is fetched again after every tap instead of reusing the earlier one.
        window = tap(visit, "s2");
        assertEquals(View.INVISIBLE, window.findViewById(R.id.tv_glide).getVisibility());
        window.findViewById(R.id.visit_re).performClick();
        Intent checkIn = started(visit);
        // Check-in receives the whole ShopEntity as a serializable extra, under the same key the
        // markers use.
        assertEquals("s2", ((ShopEntity) checkIn.getSerializableExtra("shop_mark_entity")).getId());
        window = tap(visit, "s1");
        window.findViewById(R.id.stores_details_re).performClick();
        Intent detail = started(visit);
        // Shop details open the sign web page with JSON params whose type is shopDetail.
        assertTrue(detail.getStringExtra("htmlPath").endsWith("/sign/index.html"));
        assertEquals("shopDetail", new JSONObject(detail.getStringExtra("params")).getString("type"));
        window = tap(visit, "s2");
        window.findViewById(R.id.sales_data_re).performClick();
        // Sales data passes the shop's farmCode; for s2 the server data has F002.
        assertEquals("F002", new JSONObject(started(visit).getStringExtra("params")).getString("farmCode"));
    }

    private static MapVisitActivity checkIn(String shopId, Intent extras) {
        // The looper is idled after the press so the check-in's posted work runs before callers
        // inspect what it started.
        MapVisitActivity visit = pressCheckIn(shopId, extras).get();
        shadowOf(Looper.getMainLooper()).idle();
        return visit;
    }

    /** Opens the check-in screen of the shop once it knows the time, and presses check-in. */
    private static ActivityController<MapVisitActivity> pressCheckIn(String shopId, Intent extras) {
        // The shop's coordinates are fixed, so only standin.location decides the distance to the
        // user.
        ShopEntity shop = new ShopEntity();
        shop.setId(shopId);
        shop.setShopName("三九药店");
        shop.setLatitude(22.5389);
        shop.setLongitude(114.0478);
        // The extras come from the caller, so the terminals test can pass in the intent its map
        // screen built.
        ActivityController<MapVisitActivity> visit = Robolectric.buildActivity(MapVisitActivity.class,
                extras.putExtra("shop_mark_entity", shop)).setup();
        final TextView time = (TextView) visit.get().findViewById(R.id.time);
        // Eight characters is the length of a clock value like 10:00:00; the button is pressed
        // only after that.
        await(() -> time.getText().length() == 8);
        visit.get().findViewById(R.id.visit_bt).performClick();
        // The controller is returned without idling, so a caller can still drive the lifecycle
        // before the check-in's follow-up runs.
        return visit;
    }

    @Test
    public void checkInWithinAKilometreOpensTheSignPage() throws Exception {
        MapVisitActivity near = checkIn("s1", new Intent());
        Intent sign = started(near);
        JSONObject params = new JSONObject(sign.getStringExtra("params"));
        assertEquals("sign", params.getString("type"));
        assertEquals("s1", params.getString("shopId"));
        // 19 characters is the length of a date plus a time such as yyyy-MM-dd HH:mm:ss.
        assertEquals(19, params.getString("time").length());
        assertTrue(near.isFinishing());

        // 22.5500, 114.0700 is about 2.6 km from the shop (1.2 km north, 2.3 km east), so check-in
        // is refused with the distance toast and the screen stays open.
        System.setProperty("standin.location", "22.5500,114.0700");
        MapVisitActivity far = checkIn("s1", new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("超过1000米"));
        assertFalse(far.isFinishing());

        // Back near the shop, check-in is pressed a second time and the screen is destroyed before
        // the looper runs. After 3 s nothing may have started, so pending check-in work must not
        // outlive the screen.
        System.setProperty("standin.location", "22.5390,114.0480");
        ActivityController<MapVisitActivity> left = pressCheckIn("s1", new Intent());
        left.get().findViewById(R.id.visit_bt).performClick();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull("no check-in after leaving", shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void visitDetailShowsTheVisitAndOpensItsAttachmentsOnce() {
        // The detail screen gets only the shop id as JSON; await waits until the remark loaded for
        // it appears.
        MapVisitDetailActivity detail = Robolectric.buildActivity(MapVisitDetailActivity.class,
                new Intent().putExtra("sign_detail_data", "{\"shopId\":\"s1\"}")).setup().get();
        final TextView mark = (TextView) detail.findViewById(R.id.mark);
        await(() -> mark.getText().toString().contains("补货两箱"));
        assertEquals("三九药店", ((TextView) detail.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("签到时间：2026-12-01 10:00:00", ((TextView) detail.findViewById(R.id.time)).getText().toString());
        AdapterView<?> attachments = (AdapterView<?>) detail.findViewById(R.id.mh_listView);
        assertEquals(1, attachments.getAdapter().getCount());
        // settle lets earlier requests finish, so the image's fetch count is stable before the
        // first tap.
        Host.settle();
        int fetched = Host.server().requestsTo("/images/banner1.png").size();
        // The first tap downloads the attachment and starts the viewer. The second tap must reuse
        // the download, so the fetch count rises by exactly one.
        attachments.performItemClick(null, 0, 0);
        final Intent[] viewer = new Intent[1];
        // The array lets the lambda keep the intent it found, since a lambda cannot assign a local
        // variable.
        await(() -> (viewer[0] = shadowOf(detail).getNextStartedActivity()) != null);
        attachments.performItemClick(null, 0, 0);
        assertTrue(started(detail).getExtras().getSerializable("paths").toString().contains("banner1.png"));
        assertEquals("downloaded once", fetched + 1, Host.server().requestsTo("/images/banner1.png").size());
    }

    @Test
    public void addressCorrectionLocatesSearchesAndMovesTheShop() throws Exception {
        com.selvono.hrsanjiu.data.PreferenceUtils.getInstance().putBoolen("first_run_sign", false);
        MapLoactionVisitActivity visit = Robolectric.buildActivity(MapLoactionVisitActivity.class).setup().get();
        await(() -> shop(visit, "s3") != null);
        tap(visit, "s3").findViewById(R.id.correct_location_re).performClick();
        // The correction screen is built from the exact intent that the info window's row started.
        MapShopAdCorrectActivity correct = Robolectric.buildActivity(MapShopAdCorrectActivity.class, started(visit)).setup().get();
        // Locating fills shop_msg with the address parts of standin.location joined: 深圳市, 南山区,
        // 高新南一道 and 6号 give the text asserted below.
        correct.findViewById(R.id.getlocation_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("深圳市南山区高新南一道6号", ((TextView) correct.findViewById(R.id.shop_msg)).getText().toString());

        ((EditText) correct.findViewById(R.id.search_et)).setText("加油站");
        // This keyword has no results, so the only effect is the searchfail toast; the next
        // keyword shows the result list.
        correct.findViewById(R.id.search_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(correct.getString(R.string.searchfail), ShadowToast.getTextOfLatestToast());
        ((EditText) correct.findViewById(R.id.search_et)).setText("华润");
        correct.findViewById(R.id.search_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView pois = (ListView) correct.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, pois.getVisibility());
        // Choosing the second result hides the list. That result's place is then what the save
        // sends as the shop's new address and position.
        pois.performItemClick(null, 1, 1);
        assertEquals(View.GONE, pois.getVisibility());

        // Index 2 is the record the save changes. It is kept as JSON text so the finally block can
        // put it back for later tests.
        String original = Host.server().data.getJSONArray("shops").getJSONObject(2).toString();
        try {
            // A page is opened so the test can read the JavaScript URL the save loads into it.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("htmlPath", "file:///x")).setup().get();
            correct.findViewById(R.id.corret_tv).performClick();
            // Saving is asynchronous; the screen finishes only once it is done.
            await(correct::isFinishing);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("深圳市南山区科苑路8号", Host.server().data.getJSONArray("shops").getJSONObject(2).getString("shopAddress"));
            // The map screen still open underneath moves its s3 marker to the chosen point.
            assertEquals("the marker of the same shop moves", 22.5425, shop(visit, "s3").getPosition().latitude, 1e-6);
            String js = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            // The page is refreshed by loading a javascript: URL that calls refreshShopList with
            // the new address.
            assertTrue(js, js.startsWith("javascript:refreshShopList(") && js.contains("科苑路8号"));
        } finally {
            Host.server().data.getJSONArray("shops").put(2, new JSONObject(original));
        }
    }

    @Test
    public void shopSearchOpensCheckInOrBinding() throws Exception {
        // Blank coordinates make shop index 4 unbound. The finally block puts back zero
        // coordinates and an empty address for the other tests.
        JSONObject unbound = Host.server().data.getJSONArray("shops").getJSONObject(4).put("latitude", "").put("longitude", "")
                .put("shopAddress", "深圳市宝安区");
        try {
            ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
            EditText name = (EditText) search.findViewById(R.id.search_et);
            name.setText("无此店");
            search.findViewById(R.id.search_tv).performClick();
            // A name with no match only shows the no-data toast.
            await(() -> "没有查询到满足条件的数据！".equals(ShadowToast.getTextOfLatestToast()));
            name.setText("药");
            search.findViewById(R.id.search_tv).performClick();
            final ListView list = (ListView) search.findViewById(R.id.listview);
            // The one-character keyword matches five shops.
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
            // The shop without coordinates asks first. Confirming opens the correction screen,
            // flagged isComefromSearch, to bind a location.
            list.performItemClick(null, 4, 4);
            StartAndLoginTest.ok(ShadowAlertDialog.getLatestAlertDialog());
            Intent bind = started(search);
            assertEquals(MapShopAdCorrectActivity.class.getName(), bind.getComponent().getClassName());
            assertTrue(bind.getBooleanExtra("isComefromSearch", false));
            // A bound shop goes straight to check-in, and the search screen closes.
            list.performItemClick(null, 0, 0);
            assertEquals(MapVisitActivity.class.getName(), started(search).getComponent().getClassName());
            assertTrue(search.isFinishing());
        } finally {
            unbound.put("latitude", "0").put("longitude", "0").put("shopAddress", "");
        }
    }

    @Test
    public void myTerminalsShowTheShopsAndCloseAfterACheckIn() throws Exception {
        // Opens the terminal map through the page's kndfunc JavaScript interface, the same way the
        // web page calls openMap.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("htmlPath", "file:///x")).setup().get();
        ((KndFunc) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("kndfunc")).openMap();
        MapMyTerminal terminals = Robolectric.buildActivity(MapMyTerminal.class, started(page)).setup().get();
        await(() -> shop(terminals, "s2") != null);
        tap(terminals, "s2").findViewById(R.id.stores_details_re).performClick();
        // Details here open the myShop page, not the sign page used from the visit map.
        assertTrue(started(terminals).getStringExtra("htmlPath").endsWith("/myShop/index.html"));

        tap(terminals, "s1").findViewById(R.id.visit_re).performClick();
        // Check-in is started for a result, so the terminals screen learns when it ends.
        Intent visit = shadowOf(terminals).getNextStartedActivityForResult().intent;
        MapVisitActivity checkIn = checkIn("s1", visit);
        // Handing the check-in screen's result code back to the terminals screen makes it finish.
        shadowOf(terminals).receiveResult(visit, shadowOf(checkIn).getResultCode(), null);
        assertTrue(terminals.isFinishing());
    }
}
