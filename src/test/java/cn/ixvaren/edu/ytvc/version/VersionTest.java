/*
 * Covers the update flow against the test server, which serves a version description and an APK.
 * CheckVersionService saves the server's description to a file in the app cache, and
 * WelcomeActivity goes by that file to decide whether to send the user to LatestVersionActivity.
 * MainActivity and LatestVersionHelper.checkVersion compare the installed version code with the
 * server's. openLatest builds LatestVersionActivity from a parsed description whose support
 * minimum makes the update optional or forced. The tests then click dialog buttons and idle the
 * main looper.
 */
package cn.ixvaren.edu.ytvc.version;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.edu.ytvc.AppConfig;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.TestSupport;
import cn.ixvaren.edu.ytvc.activity.MainActivity;
import cn.ixvaren.edu.ytvc.activity.WelcomeActivity;
import cn.ixvaren.edu.ytvc.version.model.VersionDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version check, the splash gate, and the optional and forced updates. */
public class VersionTest extends TestSupport {

    private static final String APK_LINK = "http://localhost:8765/download/ytvc.apk";

    private static File versionFile() {
        return new File(StorageUtil.getAppRootCacheDir(), AppConfig.VERSION_FILE_NAME);
    }

    /**
     * Builds a description with version code 2 and the given support minimum and download link,
     * and passes it under the versition_description extra; the tests pass 1 for an optional update
     * and 5 for a forced one.
     */
    private static LatestVersionActivity openLatest(int minVersion, String link) throws Exception {
        VersionDescription vd = LatestVersionHelper.parseVersionDescriptionString("{\"android_version_code\":2,"
                + "\"android_support_min_version\":" + minVersion + ",\"android_update_message\":\"新版本\","
                + "\"android_download_link\":\"" + link + "\"}");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LatestVersionActivity.class).putExtra("versition_description", vd);
        return Robolectric.buildActivity(LatestVersionActivity.class, i).setup().get();
    }

    private static Intent peekStarted() {
        // Peeks instead of taking, so repeated calls inside idleUntil do not consume the started
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceSavesTheServersVersionAndStops() throws Exception {
        ServiceController<CheckVersionService> service = Robolectric.buildService(CheckVersionService.class).create();
        // The service checks in the background and stops itself when done, so the saved file is
        // read only after that.
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        String saved = FileUtil.readFileContentAsString(versionFile().getPath());
        assertEquals(2, LatestVersionHelper.parseVersionDescriptionString(saved).getVersionCode());
    }

    @Test
    public void splashOpensLatestVersionWhenBelowTheSupportedMinimum() throws Exception {
        // A saved minimum of 5, above the installed version, makes the splash send the user
        // straight to the update screen.
        FileUtil.saveToFile(versionFile().getPath(), "{\"android_support_min_version\":5}");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LatestVersionActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainActivityOpensLatestVersionForANewerOne() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> peekStarted() != null);
        Intent latest = peekStarted();
        assertEquals(LatestVersionActivity.class.getName(), latest.getComponent().getClassName());
        assertEquals("1.1", ((VersionDescription) latest.getSerializableExtra("versition_description")).getVersionName());
    }

    @Test
    public void checkAtTheServersVersionOpensNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed version code to the server's 2 means the check finds nothing newer
        // and only shows the up-to-date toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        LatestVersionHelper.getInstance(app).checkVersion(false);
        idleUntil(() -> app.getString(R.string.already_new_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(peekStarted());
    }

    @Test
    public void optionalUpdateDownloadsInTheBackgroundThenInstalls() throws Exception {
        LatestVersionActivity latest = openLatest(1, APK_LINK);
        // On an optional update the positive button finishes the screen and downloads in the
        // background; the install intent appears once the file is written.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latest.isFinishing());
        idleUntil(() -> peekStarted() != null);
        Intent install = peekStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data points at the downloaded file, which must be non-empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void forcedUpdateShowsProgressThenPromptsToInstall() throws Exception {
        openLatest(5, APK_LINK);
        click(DialogInterface.BUTTON_POSITIVE);
        // A forced update shows a ProgressDialog while downloading and then an AlertDialog asking
        // to install.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.msg_new_version_download_success_please_install);
        idleUntil(() -> prompt.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("application/vnd.android.package-archive", peekStarted().getType());
    }

    @Test
    public void failedForcedDownloadPromptsThenClosesTheApp() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash is opened first so the test can check it also closes when the forced download
        // fails; the server does not serve missing.apk.
        LatestVersionActivity latest = openLatest(5, "http://localhost:8765/download/missing.apk");
        click(DialogInterface.BUTTON_POSITIVE);
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.msg_new_version_detect_exception);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && prompt.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latest.isFinishing());
        assertTrue(welcome.isFinishing());
        // The splash, told to close, no longer hands over to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void quittingAForcedUpdateClosesTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openLatest(5, APK_LINK);
        // On a forced update the negative button closes the whole app, including the MainActivity
        // behind it.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }
}
