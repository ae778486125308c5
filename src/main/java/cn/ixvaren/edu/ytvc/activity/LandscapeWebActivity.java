/*
 * Shows one web page in a WebView. Addresses that carry "://" but fail AppConfig.isEducationUrl go
 * to outside apps; the rest load in place. init reads the "url" extra, removes cookies, sets up
 * the settings and clients, then either fires the external intent or loads the page, and last
 * exposes WebAppInterface to page scripts. A file input in the page opens the SelectImageUtil
 * picker, and the held chooser callback is answered when an event-bus result with the same
 * requesterId arrives. The back key walks the WebView history before it leaves the activity.
 */
package cn.ixvaren.edu.ytvc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.AppConfig;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.cache.LocalCacheUtil;
import cn.ixvaren.edu.ytvc.common.activity.BaseActivity;
import cn.ixvaren.edu.ytvc.widget.NumberProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.HashMap;

public class LandscapeWebActivity extends BaseActivity {
    protected WebView webView;
    protected NumberProgressBar npb;

    protected String targetUrl;
    protected HashMap<String, String> header;
    protected Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        gson = new GsonBuilder().create();
        init();
    }

    private void init() {
        // A missing extra becomes an empty string. That has no "://", so it takes the in-place
        // loadUrl branch below rather than the external-intent branch.
        targetUrl = getIntent().getStringExtra("url");
        if (targetUrl == null) {
            targetUrl = "";
        }
        App.Logger.e("LandscapeWebActivity", "目标url=" + targetUrl);

        npb = (NumberProgressBar) findViewById(R.id.npb_progress);

        webView = (WebView) findViewById(R.id.webview);

        // Cookies are removed before the first request, so the page starts without any web session
        // left from an earlier visit.
        clearWebViewCache();

        initWebViewHeader();
        // Settings and clients are set before any loadUrl call, so link routing, progress display
        // and file choosing already apply to the first page.
        initWebView();

        // 非 http(s) 协议的链接和本校服务器以外的网址交给外部应用打开
        if (!AppConfig.isEducationUrl(targetUrl) && targetUrl.contains("://")) {
            try {
                // The WebView shows nothing when the link goes outside, so the progress bar is
                // hidden.
                npb.setVisibility(View.GONE);

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            } catch (Exception e1) {
                // If starting the intent fails, for example when no installed app handles the
                // scheme, a toast is posted to the view's message queue.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        App.Logger.t(LandscapeWebActivity.this, R.string.not_install_the_app);
                    }
                });
            }
        } else {
            webView.loadUrl(targetUrl, header);
        }

        addJs();
    }

    private void initWebViewHeader() {
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // App cache and Web SQL database files both live in the app's cache directory.
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getCacheDir().getAbsolutePath());

        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getCacheDir().getAbsolutePath());

        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setDisplayZoomControls(false);
        }
        // With a wide viewport plus overview mode, the page is laid out at the width it declares
        // and then zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Maps screen density to a default zoom: ldpi gives CLOSE and hdpi gives FAR. mdpi, and
        // every other density such as xhdpi, falls through to MEDIUM.
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
            default:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
        }
        settings.setDefaultZoom(zoomDensity);

        webView.requestFocus();
        webView.requestFocusFromTouch();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page whose certificate fails
                // checking is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Routing examples: a link with "://" that isEducationUrl rejects opens
                // externally. A "tel:" or "mailto:" link has no "://", so it skips the first test
                // and opens the dialer or mail app. Education URLs and links without a scheme
                // reach the else branch.
                boolean result = true;
                App.Logger.e("LandscapeWebActivity", "shouldOverrideUrl=" + url);
                if (!AppConfig.isEducationUrl(url) && url.contains("://")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.Logger.t(LandscapeWebActivity.this, R.string.not_install_the_app);
                    }
                } else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.Logger.t(LandscapeWebActivity.this, R.string.not_install_the_app);
                    }
                } else {
                    // Returning false lets the WebView load the URL itself. Returning true means
                    // the URL was already handled here.
                    result = false;
                }

                return result;
            }

            @Override
            @SuppressLint("NewApi")
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            // These overloads carry no @Override because older WebView versions find them by name
            // and signature. Each stores the single-Uri callback and starts a single-image pick.
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                App.Logger.e("----------------------", "openFileChooser(1)");
                mFilePathCallback4 = filePathCallback;
                // The id returned by the picker is kept so that only result events for this
                // request are acted on.
                requesterId = SelectImageUtil.selectImageSingle(LandscapeWebActivity.this);
            }

            public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
                App.Logger.e("----------------------", "openFileChooser(2)");
                mFilePathCallback4 = filePathCallback;
                requesterId = SelectImageUtil.selectImageSingle(LandscapeWebActivity.this);
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                App.Logger.e("----------------------", "openFileChooser(3)");
                mFilePathCallback4 = filePathCallback;
                requesterId = SelectImageUtil.selectImageSingle(LandscapeWebActivity.this);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                App.Logger.e("----------------------", "openFileChooser(4)");
                mFilePathCallback5 = filePathCallback;
                requesterId = SelectImageUtil.selectImageSingle(LandscapeWebActivity.this);
                // Returning true promises that filePathCallback will be answered later, by the
                // select or cancel event handler.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress below 20 is raised to 20 so the bar never looks empty, and it hides
                // from 90 on. For example, 10 shows as 20, 60 shows as 60, and 95 hides the bar.
                npb.setVisibility(View.VISIBLE);
                if (newProgress <= 20) {
                    newProgress = 20;
                }
                npb.setProgress(newProgress);
                if (newProgress >= 90) {
                    npb.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // 添加一个下载监听，当下载开始时，交给外部应用打开下载链接
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    App.Logger.t(LandscapeWebActivity.this, R.string.not_install_the_app);
                }
            }
        });

    }

    private void addJs() {
        // Page scripts reach the WebAppInterface methods through the global object named
        // "nativePageListener".
        webView.addJavascriptInterface(new WebAppInterface(), "nativePageListener");
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        if (requesterId == event.getRequesterId()) {
            event.getImageList();
        }
    }

    /**
     * Only one of these is set per chooser request. Field 4 holds the single-Uri form from
     * openFileChooser, and field 5 holds the array form from onShowFileChooser.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    private ValueCallback<Uri[]> mFilePathCallback5;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnSelectImageSingleEvent(OnSelectImageSingleEvent event) {
        // Events carrying another requester's id are ignored, so picks made elsewhere in the app
        // are not delivered to this page.
        if (requesterId == event.getRequesterId()) {
            Uri uri = Uri.fromFile(new File(event.getImage().getRealPath()));

            if (mFilePathCallback4 != null) {
                mFilePathCallback4.onReceiveValue(uri);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(new Uri[]{uri});
            }
            // Both callbacks are cleared after answering, so a repeated event cannot deliver a
            // second value to the same chooser request.
            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnSelectImageCancelEvent(OnSelectImageCancelEvent event) {
        if (requesterId == event.getRequesterId()) {
            if (mFilePathCallback4 != null) {
                // Sending null tells the WebView the pick was cancelled. Without an answer the
                // page's file input would stay waiting.
                mFilePathCallback4.onReceiveValue(null);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
            }
            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }

    private long requesterId;

    public class WebAppInterface {

        @JavascriptInterface
        public void closePage() {
            LandscapeWebActivity.this.finish();
        }

        @JavascriptInterface
        public void saveEduUserInfo(String userInfo) {
            // The string from the page is stored as given, as the current user JSON in
            // LocalCacheUtil.
            LocalCacheUtil.saveCurrentUserJson(userInfo);
        }

        @JavascriptInterface
        public String getEduUserInfo() {
            // Returns the cached JSON exactly as saveEduUserInfo stored it. It also logs it and
            // shows it in a toast.
            String userInfo = LocalCacheUtil.getCurrentUserJson();

            App.Logger.e("LandscapeWebActivity", "NATIVE_PAGER_LISTENER->getEduUserInfo->" + userInfo);

            App.Logger.t(LandscapeWebActivity.this, userInfo);

            return userInfo;
        }

        @JavascriptInterface
        public void logout() {
            // The cached user JSON is cleared and the App-level current user is reset before the
            // page closes.
            LocalCacheUtil.saveCurrentUserJson(null);
            App.ClearCurrentUser();
            LandscapeWebActivity.this.finish();
        }

        @JavascriptInterface
        public void openNativeTimeTable() {
            App.Logger.t(LandscapeWebActivity.this, "打开课程表");
        }

        @JavascriptInterface
        public void openNativeElective() {
            App.Logger.t(LandscapeWebActivity.this, "打开选课");
        }

        @JavascriptInterface
        public void test() {
            App.Logger.t(LandscapeWebActivity.this, "test");

            // The call is posted because loadUrl must run on the WebView's own thread. It calls
            // the page's onTokenExpired function.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:onTokenExpired()");
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The back key first steps back through page history. Only when there is none does the
        // default handling, normally closing the activity, take place.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Gives the same history-first back behaviour as onKeyDown, but closes the activity directly
     * when no history remains.
     */
    protected void doBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @SuppressLint("NewApi")
    protected void clearWebViewCache() {
        // CookieSyncManager.createInstance must be called before CookieManager is used on older
        // platform versions. Only cookies are removed here, not the HTTP or app caches.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
