package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvono.hrsanjiu.activity.WelcomeActivity;
import com.selvono.hrsanjiu.data.PreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the app in its host, Robolectric: the stand-in server on port 8230 (the app's default
 * host), then WelcomeActivity, following each screen that opens for a minute (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The app's default host is on this port, so the server must be listening before the first
        // screen makes a request.
        StandInServer server = new StandInServer(8230);
        // The log upload's host (upload.example) is on port 80: plain http connections go through
        // the stand-in server, which serves every host of the app.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8230");
        // The file server of the attachments (IMFileManager) is the stand-in server too.
        PreferenceUtils.getInstance().putString("file_server", "test.server.example:8230");
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("started " + screen.getClass().getName());
        // Sixty rounds of one second each of looper time: one minute of app time. The 100 ms real
        // sleep gives background threads time to run.
        for (int second = 0; second < 60; second++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // Builds the next screen from the started intent so that its extras arrive. The
                // previous screen is left as it was.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                System.out.println("opened " + screen.getClass().getName());
            }
        }
        // Reached only when no step above throws.
        server.stop();
    }
}
