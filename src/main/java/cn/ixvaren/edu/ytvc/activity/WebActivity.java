/*
 * Shows a web page whose address comes from the "url" intent extra, and hands addresses that
 * AppConfig does not accept as education URLs but that contain "://" to an external app through
 * ACTION_VIEW. onCreate calls init, which clears cookies, sets up the WebView, its clients and its
 * download listener, then either starts the external intent or loads the page, and finally exposes
 * WebAppInterface to page scripts. File-chooser requests from the page go to SelectImageUtil, and
 * the returned requesterId is matched against event-bus results, which feed the stored upload
 * callback and then clear it. The Back key steps back through the WebView history before it closes
 * the activity.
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

public class WebActivity extends BaseActivity {

    protected WebView webView;
    /**
     * Extra request headers. Only the first loadUrl in init sends them; links followed inside the
     * page load without them.
     */
    protected HashMap<String, String> header;
    /**
     * Page-load progress bar, driven by onProgressChanged in the WebChromeClient.
     */
    protected NumberProgressBar npb;

    /**
     * Never null once init has run, because a missing extra becomes an empty string.
     */
    protected String targetUrl;

    protected Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        gson = new GsonBuilder().create();
        init();
    }

    /**
     * The order matters: cookies are cleared and the WebView clients are attached before the first
     * loadUrl, so the first request already goes through the override and SSL rules.
     */
    private void init() {
        targetUrl = getIntent().getStringExtra("url");
        // An empty string has no "://", so a missing extra always takes the loadUrl branch below.
        if (targetUrl == null) {
            targetUrl = "";
        }
        App.Logger.e("WebActivity", "目标url=" + targetUrl);
        npb = (NumberProgressBar) findViewById(R.id.npb_progress);
        webView = (WebView) findViewById(R.id.webview);
        this.clearWebViewCache();
        initWebViewHeader();
        initWebView();
        if (!AppConfig.isEducationUrl(targetUrl) && targetUrl.contains("://")) {
            try {
                npb.setVisibility(View.GONE);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            } catch (Exception e) {
                // The error toast is posted to the WebView's queue, so it runs after init and
                // onCreate have returned.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        App.Logger.t(WebActivity.this, R.string.not_install_the_app);
                    }
                });
            }

        } else {
            webView.loadUrl(targetUrl, header);
        }
        // The bridge is registered on both paths, including the external-app path where nothing is
        // loaded.
        addJs();

    }

    /**
     * 初始化请求头
     */
    private void initWebViewHeader() {


    }

    private void initWebView() {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBlockNetworkImage(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setSupportZoom(true);//支持缩放

        // ------- setting -------------------------------------------
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setAppCacheEnabled(true);
        setting.setDomStorageEnabled(true);//缓存
        setting.setAppCachePath(getCacheDir().getAbsolutePath());
        setting.setDatabaseEnabled(true);
        setting.setDatabasePath(getCacheDir().getAbsolutePath());

        //--- zoom ------------------------------------------------------------------------------------------------------------
        setting.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setting.setDisplayZoomControls(false);//去除原生放大缩小按钮
        }
        setting.setUseWideViewPort(true);//将图片调整到适合webview的大小
        setting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // densityDpi 240 (HIGH) maps to FAR and 120 (LOW) maps to CLOSE. 160 and any unlisted
        // density, such as 320 for xhdpi, keep MEDIUM.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                density = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                density = WebSettings.ZoomDensity.CLOSE;

        }
        setting.setDefaultZoom(density);

        // 初始化webview
        webView.requestFocus();
        webView.requestFocusFromTouch();
        // ---- WebViewClient ---------------------------------------------------------------------------------------------------
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the load, so pages with invalid certificates are
                // not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = true;
                App.Logger.e("WebActivity", "shouldOverrideUrl=" + url);
                if (!AppConfig.isEducationUrl(url) && url.contains("://")) {//协议协议唤起，本校服务器以外的网址交给浏览器
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.Logger.t(WebActivity.this, R.string.not_install_the_app);

                    }
                } else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.Logger.t(WebActivity.this, R.string.not_install_the_app);
                    }
                } else {
                    override = false;
                }
                return override;
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }


        });
        // --- ChromeClient -----------------------------------------------------------------------------------------------------------------
        webView.setWebChromeClient(new WebChromeClient() {

            // These overloads have no @Override because older platform WebViews call them by
            // signature. Android 5.0 and later call onShowFileChooser instead. Each stores the
            // single-Uri callback and starts a single-image selection.
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                App.Logger.e("----------------------", "openFileChooser(1)");
                mFilePathCallback4 = uploadFile;
                // Each request overwrites requesterId, so only the result for the latest request
                // is accepted by the event handlers.
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            public void openFileChooser(ValueCallback uploadFile, String acceptType) {
                App.Logger.e("----------------------", "openFileChooser(2)");
                mFilePathCallback4 = uploadFile;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFiles, String acceptType, String capture) {
                App.Logger.e("----------------------", "openFileChooser(3)");
                mFilePathCallback4 = uploadFiles;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uriCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                App.Logger.e("----------------------", "openFileChooser(4)");
                mFilePathCallback5 = uriCallback;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
                // Returning true commits this activity to calling uriCallback later. That happens
                // in the single-image or cancel event handler.
                return true;
            }

            // Progress is raised to at least 20 and the bar is hidden from 90 on. Example: 5 shows
            // 20%, 60 shows 60%, and 95 hides the bar. Because VISIBLE is set on every call, the
            // bar reappears for the next load.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                npb.setVisibility(View.VISIBLE);
                if (newProgress <= 20) {
                    newProgress = 20;
                }
                npb.setProgress(newProgress);
                if (newProgress >= 90) {
                    npb.setVisibility(View.GONE);
                }
            }

            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });
        // ----- DownloadHandler --------------------------------------------------------------------------------------------------
        webView.setDownloadListener(new DownloadListener() {
            // Downloads are not fetched here. The URL is passed to any app that handles
            // ACTION_VIEW for it, and a toast is shown if none can be started.
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    App.Logger.t(WebActivity.this, R.string.not_install_the_app);
                }
            }
        });

    }

    private void addJs() {
        // Page scripts call these methods through the global object nativePageListener, for
        // example nativePageListener.closePage().
        webView.addJavascriptInterface(new WebAppInterface(), "nativePageListener");
    }

    /**
     * Pending upload callbacks. Callback 4 comes from the openFileChooser overloads (single Uri)
     * and callback 5 from onShowFileChooser (Uri array). Both are cleared together once a result
     * or a cancel arrives, so a callback is not answered twice.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    private ValueCallback<Uri[]> mFilePathCallback5;
    private long requesterId;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        if (requesterId == event.getRequesterId()) {
            event.getImageList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnSelectImageSingleEvent(OnSelectImageSingleEvent event) {
        // Results whose requester id differs from the latest request are ignored.
        if (requesterId == event.getRequesterId()) {
            Uri uri = Uri.fromFile(new File(event.getImage().getRealPath()));
            if (mFilePathCallback4 != null) {
                mFilePathCallback4.onReceiveValue(uri);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(new Uri[]{uri});
            }
            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnSelectImageCancelEvent(OnSelectImageCancelEvent event) {
        if (requesterId == event.getRequesterId()) {
            if (mFilePathCallback4 != null) {
                // Answering with null reports the cancel to the WebView. Without an answer, the
                // pending onShowFileChooser callback would never be completed.
                mFilePathCallback4.onReceiveValue(null);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
            }
            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }


    public class WebAppInterface {

        @JavascriptInterface
        public void closePage() {
            finish();
        }

        @JavascriptInterface
        public void saveEduUserInfo(String userJson) {
            // Stores the string exactly as the page passed it. getEduUserInfo returns the same
            // cached value.
            LocalCacheUtil.saveCurrentUserJson(userJson);
        }

        @JavascriptInterface
        public String getEduUserInfo() {
            // The cached JSON is returned to the page and also shown as a toast.
            String userJson = LocalCacheUtil.getCurrentUserJson();
            App.Logger.e("WebActivity", "NATIVE_PAGER_LISTENER->getEduUserInfo->" + userJson);
            App.Logger.t(WebActivity.this, userJson);
            return userJson;
        }

        @JavascriptInterface
        public void logout() {
            // Clears both the cached user JSON and the App-level current user before closing the
            // page.
            LocalCacheUtil.saveCurrentUserJson(null);
            App.ClearCurrentUser();
            finish();
        }

        @JavascriptInterface
        public void openNativeTimeTable() {
            App.Logger.t(WebActivity.this, "打开课程表");
        }

        @JavascriptInterface
        public void openNativeElective() {
            App.Logger.t(WebActivity.this, "打开选课");
        }

        @JavascriptInterface
        public void test() {
            App.Logger.t(WebActivity.this, "test");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Calls the page's global function onTokenExpired by loading a javascript:
                    // URL.
                    webView.loadUrl("javascript:onTokenExpired()");
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /*************************************************************************************************************
     * User operations
     **************************************************************************************************************
     */
    /**
     * 返回页面
     */
    protected void doBack() {
        // Does the same as the Back key, but without a key event.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**********************************************************************************************
     * WebView basic operations
     **********************************************************************************************
     */
    @SuppressLint("NewApi")
    protected void clearWebViewCache() {
        // On older platform versions a CookieSyncManager must exist before CookieManager is used.
        // Removing all cookies means every WebActivity starts without cookies from earlier pages.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
