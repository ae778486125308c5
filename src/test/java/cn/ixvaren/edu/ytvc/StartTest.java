/*
 * Checks the launch path under Robolectric. The package's launcher activity must be a
 * WelcomeActivity. After 1.5 seconds of main-looper time it must have started MainActivity and be
 * finishing. MainActivity must then load the main_url string into its web view.
 */
package cn.ixvaren.edu.ytvc;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.ixvaren.edu.ytvc.activity.MainActivity;
import cn.ixvaren.edu.ytvc.activity.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's splash hands over to MainActivity with the main page. */
public class StartTest extends TestSupport {

    @Test
    public void splashHandsOverToMainActivityWithMainUrl() throws Exception {
        Intent launch = App.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(App.getAppContext().getPackageName());
        // Takes the class from the launch intent's component, so the test follows the manifest's
        // launcher; asSubclass throws if it is not a WelcomeActivity.
        WelcomeActivity welcome = (WelcomeActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(WelcomeActivity.class), launch)
                .setup().get();
        System.out.println("started " + welcome.getClass().getSimpleName());

        // Advances the looper clock so delayed work posted by the splash runs; 1500 ms must cover
        // that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        System.out.println("started " + next.getComponent().getShortClassName() + " with url " + next.getStringExtra("url"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        WebView webView = (WebView) main.get().findViewById(R.id.webview);
        assertEquals(App.getAppContext().getString(R.string.main_url), shadowOf(webView).getLastLoadedUrl());
        System.out.println("web view loads " + shadowOf(webView).getLastLoadedUrl());
        // Runs the activity's teardown before the next test starts.
        main.destroy();
    }
}
