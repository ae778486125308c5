/*
 * Drives MainActivity, WebActivity and LandscapeWebActivity the way the school's pages do. Each is
 * opened with a url extra. The nativePageListener JavaScript interface is reached through the web
 * view shadow and called by reflection, and web client callbacks are fired directly. The tests
 * cover loading and progress, connectivity reloads, which URLs open outside, user storage, app and
 * device info, navigation, token expiry, the file chooser and the image browser. nextStarted
 * drains the application's started-activity queue, so tests call it first to drop intents left by
 * setup.
 */
package cn.ixvaren.edu.ytvc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageActivity;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.TestSupport;
import cn.ixvaren.edu.ytvc.biz.TimeTableBiz;
import cn.ixvaren.edu.ytvc.elective.activity.ChooseCourseTermActivity;
import cn.ixvaren.edu.ytvc.model.Image;
import cn.ixvaren.edu.ytvc.timetable.model.activity.TimeTableActivity;
import cn.ixvaren.edu.ytvc.widget.NumberProgressBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import uk.co.senab.photoview.PhotoView;

import static org.robolectric.Shadows.shadowOf;

/** The web shells as the school's pages drive them through nativePageListener. */
public class WebShellTest extends TestSupport {

    /**
     * A localhost page address, which the shells keep inside, as the URL checks below show.
     */
    private static final String PAGE = "http://localhost:8765/educational/home/index.html#";

    /**
     * Built through setup, so the activity has been created, started and resumed before the test
     * touches it.
     */
    private static <T extends Activity> T open(Class<T> type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", PAGE);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    /** Calls a bridge method as the page's JavaScript would. */
    private static Object bridge(Activity activity, String method, Object... args) throws Exception {
        // The object registered as a JavaScript interface under the name the pages use.
        Object listener = shadowOf(webView(activity)).getJavascriptInterface("nativePageListener");
        for (Method m : listener.getClass().getMethods()) {
            // Matches by name and argument count only, among public methods; overloads of equal
            // arity would resolve to whichever getMethods lists first.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(listener, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private static Intent nextStarted() {
        // Pops the oldest started intent, or null when none remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mainActivityLoadsItsUrlShowsProgressAndFollowsConnectivity() throws Exception {
        // The sticky connectivity broadcast is delivered as soon as MainActivity registers; the
        // zero reload count checks that this first delivery does not reload.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = open(MainActivity.class);
        WebView web = webView(main);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(0, shadowOf(web).getReloadInvocations());
        View loading = main.findViewById(R.id.loading_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        NumberProgressBar npb = (NumberProgressBar) main.findViewById(R.id.npb_progress);
        // The test expects a raw progress of 5 to display as 20, and a progress of 90 to hide the
        // bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 5);
        assertEquals(20, npb.getProgress());
        assertEquals(View.VISIBLE, npb.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 90);
        assertEquals(View.GONE, npb.getVisibility());
        // A finished page must hide the activity's simple loading view.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(View.GONE, main.getSimpleLoadingView().getVisibility());

        // The page calls the bridge on its own thread, not on the main one.
        Throwable[] failure = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge(main, "hideLoadingView");
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        assertNull(failure[0]);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());
        // After navigation, a connectivity change must reload the current page rather than load
        // PAGE again, and must show the loading view once more.
        web.loadUrl(PAGE + "notice");
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main.getMainLooper()).idle();
        assertEquals(PAGE + "notice", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.VISIBLE, loading.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a further broadcast must leave the loading view showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void otherSchemesAndOutsidePagesOpenOutsideAndSchoolPagesStayInside() throws Exception {
        // Every shell must agree: other schemes and non-localhost pages return true and go out
        // through an intent, while localhost pages return false and stay in the web view.
        for (Class<? extends Activity> type : new Class[] {MainActivity.class, WebActivity.class, LandscapeWebActivity.class}) {
            WebView web = webView(open(type));
            // Drops intents left by opening, so the next read sees only the intent from the
            // override.
            nextStarted();
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
            assertEquals("tel:10086", nextStarted().getDataString());
            assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/a"));
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/a"));
            assertEquals("http://example.org/a", nextStarted().getDataString());
            // checkActivities(true) makes starting an intent with no handler fail, so the weixin
            // link must produce the not-installed toast instead.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/scan"));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_install_the_app), ShadowToast.getTextOfLatestToast());
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            // A download must be handed out as an ACTION_VIEW intent.
            shadowOf(web).getDownloadListener().onDownloadStart("http://localhost:8765/download/ytvc.apk", "", "", "", 0);
            assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        }
        // Opened straight at an outside URL, the two general shells must hand it off without
        // loading anything.
        for (Class<? extends Activity> type : new Class[] {WebActivity.class, LandscapeWebActivity.class}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", "http://example.org/a");
            WebView web = webView(Robolectric.buildActivity(type, i).setup().get());
            assertNull(shadowOf(web).getLastLoadedUrl());
            assertEquals("http://example.org/a", nextStarted().getDataString());
        }
    }

    @Test
    public void bridgeKeepsReturnsAndClearsTheUser() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Saving the user JSON must make it the current user, and reading it back returns the same
        // string.
        bridge(main, "saveEduUserInfo", STUDENT);
        assertEquals("token-student-1", App.getCurrentUser().getToken());
        assertEquals(STUDENT, bridge(main, "getEduUserInfo"));
        bridge(main, "logout");
        assertNull(App.getCurrentUser());
        for (Class<? extends Activity> type : new Class[] {WebActivity.class, LandscapeWebActivity.class}) {
            Activity page = open(type);
            bridge(page, "saveEduUserInfo", STAFF);
            assertEquals(STAFF, bridge(page, "getEduUserInfo"));
            assertEquals("token-staff-1", App.getCurrentUser().getToken());
            bridge(page, "logout");
            // After logout the bridge must return the empty string rather than null, and the page
            // must be finishing.
            assertEquals("", bridge(page, "getEduUserInfo"));
            assertNull(App.getCurrentUser());
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void bridgeTellsAppAndDeviceInfo() throws Exception {
        MainActivity main = open(MainActivity.class);
        String appInfo = (String) bridge(main, "getAppInfo");
        // The JSON must carry versionName 1.0, the salt string and the app name.
        assertTrue(appInfo, appInfo.contains("\"versionName\":\"1.0\"") && appInfo.contains(main.getString(R.string.salt))
                && appInfo.contains(main.getString(R.string.app_name)));
        String deviceInfo = (String) bridge(main, "getDeviceInfo");
        // Width is expected in dp: pixels divided by density, rounded, matching DeviceInfo's unit.
        int widthDp = Math.round(App.getScreenWidth() / main.getResources().getDisplayMetrics().density);
        assertTrue(deviceInfo, deviceInfo.contains("\"screenWidth\":" + widthDp)
                && deviceInfo.contains(Installation.id(main)));
    }

    @Test
    public void bridgeNavigates() throws Exception {
        MainActivity main = open(MainActivity.class);
        nextStarted();
        bridge(main, "openNativeTimeTable");
        assertEquals(TimeTableActivity.class.getName(), nextStarted().getComponent().getClassName());
        bridge(main, "openNativeElective");
        assertEquals(ChooseCourseTermActivity.class.getName(), nextStarted().getComponent().getClassName());
        bridge(main, "openWebActivity", "http://localhost:8765/x");
        assertEquals("http://localhost:8765/x", nextStarted().getStringExtra("url"));
        bridge(main, "openLandscapeWebActivity", "http://localhost:8765/y");
        assertEquals(LandscapeWebActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The orientation strings map to the landscape and portrait ActivityInfo constants.
        bridge(main, "setOrientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        bridge(main, "setOrientation", "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // The test bridge call must end with a javascript: URL calling the page's onTokenExpired,
        // seen only after the looper runs.
        bridge(main, "test");
        shadowOf(main.getMainLooper()).idle();
        assertEquals("javascript:onTokenExpired()", shadowOf(webView(main)).getLastLoadedUrl());
        bridge(main, "closePage");
        assertTrue(main.isFinishing());
    }

    @Test
    public void anUnauthorizedRequestCallsThePagesOnTokenExpired() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Signs in with a stale token so the request is refused; the exception is expected and
        // ignored.
        signIn("{\"token\":\"stale\",\"code\":\"20260101\",\"student\":true}");
        try {
            TimeTableBiz.getSchoolCalendarData("20260101", null);
        } catch (Exception expected) {
        }
        // The expiry reaches the page only after idling, so the page call is posted rather than
        // made inline.
        shadowOf(main.getMainLooper()).idle();
        assertEquals("javascript:onTokenExpired()", shadowOf(webView(main)).getLastLoadedUrl());
    }

    /** Opens the page's file chooser and answers the picker with a file, or cancels it. */
    private static void upload(Activity page, File chosen, ValueCallback<Uri[]> callback) {
        WebView web = webView(page);
        nextStarted();
        // The shell must answer the chooser by starting SelectImageActivity, which in turn starts
        // its own pick for a result.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        Intent pickerIntent = nextStarted();
        ActivityController<SelectImageActivity> picker = Robolectric.buildActivity(SelectImageActivity.class, pickerIntent).setup();
        Intent pick = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        // A null file stands for cancelling, sent as RESULT_CANCELED with no data; otherwise
        // RESULT_OK carries the file Uri.
        shadowOf(picker.get()).receiveResult(pick, chosen == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                chosen == null ? null : new Intent().setData(Uri.fromFile(chosen)));
        // The callback arrives through the main looper, so idling lets it run before the caller
        // checks.
        shadowOf(page.getMainLooper()).idle();
    }

    @Test
    public void fileChooserHandsThePickedImageOrNullToThePage() throws Exception {
        // The test never creates this file; only its Uri travels back to the page.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        for (Class<? extends Activity> type : new Class[] {MainActivity.class, WebActivity.class, LandscapeWebActivity.class}) {
            Activity page = open(type);
            Uri[][] received = new Uri[1][];
            upload(page, image, value -> received[0] = value);
            assertEquals(Uri.fromFile(image), received[0][0]);
            // Preset to a non-null empty array, so the null check below proves that cancelling
            // called back with null.
            received[0] = new Uri[0];
            upload(page, null, value -> received[0] = value);
            assertNull(received[0]);
        }
    }

    @Test
    public void previewImagesOpensTheBrowserAtTheIndex() throws Exception {
        MainActivity main = open(MainActivity.class);
        nextStarted();
        // Text that is not JSON must start nothing.
        bridge(main, "previewImages", 0, "not json");
        assertNull(nextStarted());
        // Index 1 selects the second image, so the browser opens at 2/2 with the second caption;
        // paging to 0 shows 1/2 and the first.
        bridge(main, "previewImages", 1, "[{\"url\":\"http://localhost:8765/download/campus.png\",\"alts\":\"校园\"},"
                + "{\"url\":\"http://localhost:8765/download/campus.png\",\"alts\":\"图书馆\"}]");
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, nextStarted()).setup().get();
        TextView indicator = (TextView) browser.findViewById(R.id.tv_num_indicator);
        TextView desc = (TextView) browser.findViewById(R.id.tv_dese);
        assertEquals("2/2", indicator.getText().toString());
        assertEquals("图书馆", desc.getText().toString());
        ((ViewPager) browser.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
        assertEquals("校园", desc.getText().toString());
    }

    /**
     * Reads a field declared on the object's own class; inherited fields are not found by
     * getDeclaredField.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void longPressDownloadsALoadedImageAndOffersSavingAndATapCloses() throws Exception {
        // Gson builds an Image with only the url set; the ArrayList goes into the Intent as a
        // Serializable extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class).putExtra("browsing_pic_list",
                new ArrayList<>(Arrays.asList(new Gson().fromJson(
                        "{\"url\":\"http://localhost:8765/download/campus.png\"}", Image.class))));
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, i).setup().get();
        PhotoView photo = (PhotoView) browser.findViewById(R.id.photo_view);
        // The long-click listener lives on PhotoView's internal helper object; the test waits
        // until it is set before firing it.
        Object attacher = field(photo, "mAttacher");
        idleUntil(() -> field(attacher, "mLongClickListener") != null);
        ((View.OnLongClickListener) field(attacher, "mLongClickListener")).onLongClick(photo);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The cached original is named by the URL's String.hashCode, so this is the file the long
        // press fetched; a non-zero length shows it was written.
        File cached = new File(StorageUtil.getChildDirOfPicCache("original"),
                "http://localhost:8765/download/campus.png".hashCode() + "");
        assertTrue(cached.length() > 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.save_image_to_gallery), dialog.getListView().getAdapter().getItem(0));
        // For a plain picture the menu holds exactly one item, save to gallery.
        assertEquals(1, dialog.getListView().getAdapter().getCount());

        // The same picture, now holding a QR code, is read from the cache.
        BitMatrix qr = new QRCodeWriter().encode("ytvc 2026", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage qrImage = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // RGB 0 is black for set modules and 0xFFFFFF is white for the rest.
                qrImage.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(qrImage, "png", cached);
        ((View.OnLongClickListener) field(attacher, "mLongClickListener")).onLongClick(photo);
        // Waits for a different dialog, compared by reference with the first.
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog scanDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.scanning_image_qr), scanDialog.getListView().getAdapter().getItem(1));
        // Choosing the scan item must decode the text encoded above and show it in tv_qr_info.
        shadowOf(scanDialog).clickOnItem(1);
        assertEquals("ytvc 2026", text(browser.getWindow().getDecorView(), R.id.tv_qr_info));

        // A single tap on the photo must close the browser.
        photo.getOnViewTapListener().onViewTap(photo, 0, 0);
        assertTrue(browser.isFinishing());
    }
}
