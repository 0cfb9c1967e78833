package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The stand-in server that every test shares, and waiting for the app's background work.
 */
public class Host {
    /**
     * Shared by every test in the JVM and created on first use.
     */
    private static StandInServer server;

    /**
     * Synchronized so that concurrent first calls still create only one server.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                // Given port 0; the port it actually listens on comes from port().
                server = new StandInServer(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** "test.server.example:port", the stand-in server as a host that the app may be pointed at. */
    public static String host() {
        return "test.server.example:" + server().port();
    }

    public static String url(String path) {
        return "http://" + host() + path;
    }

    /** The static field "class:field" (what follows a second ":" is left out), made accessible. */
    public static java.lang.reflect.Field field(String classAndField) throws Exception {
        // "A:b:c" gives parts A, b and c, and c is not used. A name with no ":" throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = classAndField.split(":");
        java.lang.reflect.Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
        // Needed for private fields.
        field.setAccessible(true);
        return field;
    }

    /**
     * Forgets what the app's singletons hold from an earlier test (each test has a new application):
     * each is a class's "instance", or "class:field".
     */
    public static void resetApp(String... singletons) {
        try {
            for (String name : singletons) {
                // For "X:field" this builds "X:field:instance", whose third part is dropped, so
                // "field" is the one reset.
                java.lang.reflect.Field field = field(name + ":instance");
                // A primitive field cannot take null, so long fields get 0L instead; for example,
                // lastClickTime becomes 0. Any other primitive type would throw
                // IllegalArgumentException here.
                field.set(null, field.getType() == long.class ? (Object) 0L : null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh app for a test: no singleton keeps an earlier test's application, nothing is cached,
     * nobody is logged in, and the app's host is the stand-in server.
     */
    public static void freshApp() {
        resetApp("com.selvono.hrsanjiu.data.db.DbOpenHelper", "com.selvono.hrsanjiu.data.PreferenceUtils",
                "com.evterio.access.AccessInstance", "com.evterio.access.util.FilePathUtils",
                "com.selvono.hrsanjiu.utils.NotifiDownLoadManager", "com.evterio.network.manager.UploadUtil",
                "com.selvono.hrsanjiu.utils.IMFileManager:manager",
                "com.selvono.hrsanjiu.utils.CommonUtils:lastClickTime",
                "com.evterio.network.manager.AsyImageLoader:mDiskLruCache", "com.selvono.hrsanjiu.js.was.plugin.PluginManager");
        com.selvono.hrsanjiu.data.DataCache.getInstance().clear();
        com.selvono.hrsanjiu.activity.AddPeopleFragActivity.isSelectPeople = false;
        com.selvono.hrsanjiu.activity.AddPeopleFragActivity.mPeoples.clear();
        try {
            ((java.util.Map<?, ?>) field("com.evterio.network.manager.DownloadFileManager:taskCollection").get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        com.selvono.hrsanjiu.AppContext.UpgradeUrl = "";
        com.selvono.hrsanjiu.AppContext.UpgradeType = "";
        com.selvono.hrsanjiu.AppContext.isShowReceiptDialog = false;
        com.evterio.network.manager.RequestTask.mCookies = new java.util.ArrayList<org.apache.http.cookie.Cookie>();
        ((org.apache.http.client.CookieStore) com.evterio.network.manager.RequestTask.mLocalContext
                .getAttribute("http.cookie-store")).clear();
        // Comes after resetApp, so the PreferenceUtils instance created here belongs to this
        // test's application.
        com.selvono.hrsanjiu.data.PreferenceUtils.getInstance().putString("host_key", host());
        com.selvono.hrsanjiu.data.PreferenceUtils.getInstance().putString("file_server", host());
        // Moves the clock on by one second, so that checks against times just reset (lastClickTime
        // is 0) see time having passed.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
    }

    /**
     * Lets the background work that a test started finish while the test's app still stands, so
     * that none of it lands in the next test.
     */
    public static void settle() {
        try {
            // Three rounds, because work finishing in one place can start more work in another: a
            // pool, AsyncTask or the main looper.
            for (int round = 0; round < 3; round++) {
                for (String pool : new String[] {"com.evterio.network.manager.DownloadFileManager:mFileThreadPool",
                        "com.evterio.network.manager.AsyImageLoader:mImageThreadPool"}) {
                    ((java.util.concurrent.ExecutorService) field(pool).get(null)).submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
                }
                java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
                // SERIAL_EXECUTOR runs tasks one at a time, so countDown runs only after every
                // AsyncTask queued before it.
                android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
                // On timeout, await returns false rather than throwing, and the loop goes on.
                done.await(10, java.util.concurrent.TimeUnit.SECONDS);
                // Runs results that background work posted back to the main thread.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** For a test class: a fresh app before each test, and the test's background work settled after. */
    public static org.junit.rules.TestRule app() {
        return new org.junit.rules.ExternalResource() {
            @Override
            protected void before() {
                freshApp();
            }

            @Override
            protected void after() {
                // ExternalResource calls after() even when the test fails.
                settle();
            }
        };
    }

    /** Waits for the page's function to be called on the web view, and gives back the value that it got. */
    public static String callback(android.webkit.WebView web, String function) {
        // Only the last loaded URL is checked; if a later load replaces the call, waiting goes on.
        await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:" + function + "("));
        String js = shadowOf(web).getLastLoadedUrl();
        // The text between the first "(" and the last ")". For f("a\"b") this is "a\"b" with its
        // quotes.
        String value = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        StringBuilder unquoted = new StringBuilder();
        // Drops the first and last characters, the quotes. A backslash is dropped and the
        // character after it is kept as is: a\"b gives a"b, and \n gives n.
        for (int i = 1; i < value.length() - 1; i++) {
            unquoted.append(value.charAt(i) == '\\' ? value.charAt(++i) : value.charAt(i));
        }
        return unquoted.toString();
    }

    /** Waits for the screen that the app starts next, and gives back its intent. */
    public static android.content.Intent nextStarted() {
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // peek leaves the intent in place; get takes it off.
        await(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** Waits for the screen that this screen starts next, and gives back its intent. */
    public static android.content.Intent started(android.app.Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) {
        // Ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before the first idle, so one that already holds returns at
            // once.
            while (!condition.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, an Error, so neither catch below wraps it.
                    fail("timed out");
                }
                // The short sleep lets background threads make progress between looper runs.
                Thread.sleep(10);
            }
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through unchanged; checked ones are wrapped.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
