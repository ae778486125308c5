/*
 * Hosts the app's main WebView. It reads a "url" extra from the starting Intent and either hands a
 * custom-scheme target to another app or loads it in the WebView. It also exposes a JavaScript
 * bridge named nativePageListener, through which page scripts read and store the cached user, open
 * native screens and preview images. For a page file upload, the WebView's callback is kept in one
 * of two fields and an image picker is started; the result comes back as an EventBus event matched
 * by requesterId, or through onActivityResult, and onChooseFileOk or onChooseFileCancel delivers
 * it and clears both fields. A connectivity receiver registered in onCreate and unregistered in
 * onDestroy reloads the page when a network is active and shows an error view when none is.
 */
package cn.ixvaren.edu.ytvc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.AppConfig;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.cache.LocalCacheUtil;
import cn.ixvaren.edu.ytvc.common.activity.BaseActivity;
import cn.ixvaren.edu.ytvc.elective.activity.ChooseCourseTermActivity;
import cn.ixvaren.edu.ytvc.event.OnTokenExpiredEvent;
import cn.ixvaren.edu.ytvc.model.AppInfo;
import cn.ixvaren.edu.ytvc.model.DeviceInfo;
import cn.ixvaren.edu.ytvc.model.Image;
import cn.ixvaren.edu.ytvc.timetable.model.activity.TimeTableActivity;
import cn.ixvaren.edu.ytvc.version.ForcibleCloseAppEvent;
import cn.ixvaren.edu.ytvc.version.LatestVersionHelper;
import cn.ixvaren.edu.ytvc.widget.NumberProgressBar;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Request code checked in onActivityResult; results carrying any other code are ignored there.
	 */
	private static final int CHOOSE_FILE_REQUEST_CODE = 12580;
	/**
	 * Created with the activity, registered at the end of onCreate and unregistered in onDestroy,
	 * so each registration has one matching unregister.
	 */
	private MyReceiver receiver = new MyReceiver();
	/**
	 * Headers passed with the first loadUrl in init; nothing in this class assigns it.
	 */
	protected HashMap<String, String> header;
	protected LoadingView loadingView;
	protected WebView webView;
	protected String targetUrl;
	protected NumberProgressBar npb;
	protected Gson gson;
	/**
	 * Upload callback from the older openFileChooser overloads, which take a single Uri.
	 */
	private ValueCallback<Uri> mFilePathCallback4;
	/**
	 * Upload callback from onShowFileChooser, which takes a Uri array; both callbacks are
	 * delivered and cleared together by onChooseFileOk or onChooseFileCancel.
	 */
	private ValueCallback<Uri[]> mFilePathCallback5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LatestVersionHelper.getInstance(this).checkVersion(true);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		// Shown before any page load; it is hidden by onPageFinished or when the page calls
		// hideLoadingView on the bridge.
		loadingView.showForLoading();
		gson = new GsonBuilder().create();
		// Screen size is stored in App before init because the bridge's getDeviceInfo reports
		// those stored values.
		initScreenSize();
		init();
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The sticky broadcast delivered at registration is skipped in MyReceiver, so the page
		// that init just loaded is not reloaded at once.
		registerReceiver(receiver, filter);
	}

	/**
	 * 初始化屏幕尺寸
	 */
	private void initScreenSize() {
		WindowManager wm = getWindow().getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = wm.getDefaultDisplay();
		// API 13 and above read the size through getSize into a Point, and older releases use the
		// deprecated getWidth and getHeight; both paths store pixels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point point = new Point();
			d.getSize(point);
			App.setScreenWidth(point.x);
			App.setScreenHeight(point.y);
		} else {
			@SuppressWarnings("deprecation")
			int width = d.getWidth();
			@SuppressWarnings("deprecation")
			int height = d.getHeight();
			App.setScreenWidth(width);
			App.setScreenHeight(height);
		}
	}

	private void init() {
		targetUrl = getIntent().getStringExtra("url");
		// A missing extra becomes an empty string so that the contains and isUrl checks below
		// never see null.
		if (targetUrl == null) {
			targetUrl = "";
		}
		App.Logger.e("MainActivity", "目标url=" + targetUrl);
		npb = (NumberProgressBar) findViewById(R.id.npb_progress);
		webView = (WebView) findViewById(R.id.webview);
		// Cookies are cleared and settings and clients are installed before any load, so the first
		// request already uses them.
		clearWebViewCache();
		initWebViewHeader();
		initWebView();
		if (!(StringUtil.isUrl(targetUrl)) && targetUrl.contains("://")) {// native页面
			// 打开对应的native页面
			try {
				// Hidden because nothing is loaded into the WebView in this branch.
				npb.setVisibility(View.GONE);

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
				// 标志位，在未开启的activity中启动activity
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// If no app handles the Uri, startActivity throws and the catch shows the
				// not_install_the_app message; the WebView then loads nothing.
				startActivity(i);
			} catch (Exception e) {
				webView.post(new Runnable() {

					@Override
					public void run() {
						App.Logger.t(MainActivity.this,
								R.string.not_install_the_app);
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
		WebSettings webSettings = webView.getSettings();
		// 设置支持js
		webSettings.setJavaScriptEnabled(true);
		// 设置不禁止加载网络基础图片
		webSettings.setBlockNetworkImage(false);
		// 设置js可以直接打开窗口，如window.open()，默认为false
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 支持文件读取
		webSettings.setAllowFileAccess(true);
		// 设置是否支持缩放
		webSettings.setSupportZoom(true);

		{
			// LOAD_NO_CACHE sends every load to the network, while app cache, DOM storage and
			// databases stay enabled under the app's cache directory.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(getCacheDir().getAbsolutePath());

		webSettings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			webSettings.setDisplayZoomControls(false);
		}
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
		webSettings.setLoadWithOverviewMode(true);
		// 设置缩放方式
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		// Density mapping: low (120 dpi) uses CLOSE, medium (160) uses MEDIUM and high (240) uses
		// FAR; any other density, e.g. 320 dpi, keeps the default MEDIUM.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		webView.requestFocus();
		webView.requestFocusFromTouch();
		webView.setWebViewClient(new WebViewClient() {

			// 证书错误时取消加载
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels loading that resource instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isOpenOtherApp = false;
				App.Logger.e("MainActivity", "shouldOverrideUrl=" + url);
				if (!AppConfig.isEducationUrl(url) && url.contains("://")) {
					// 打开对应的native页面，本校服务器以外的网址交给浏览器
					try {
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						// 标志位，在未开启的activity中启动activity
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						App.Logger.t(MainActivity.this,
								R.string.not_install_the_app);
					}
					// Set even when startActivity failed, so the WebView never tries to load the
					// outside URL itself.
					isOpenOtherApp = true;
				} else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
					// 拨打电话、邮件
					try {
						Intent i = new Intent(
								Intent.ACTION_VIEW,// 意图类型：直接显示
								Uri.parse(url));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						App.Logger.t(MainActivity.this,
								R.string.not_install_the_app);
					}
					isOpenOtherApp = true;
				}
				return isOpenOtherApp;
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				App.Logger.e("MainActivity", "onPageFinished=" + url);
				getSimpleLoadingView().hide();
			}

			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		});
		// 支持上传文件
		webView.setWebChromeClient(new WebChromeClient() {
			// 各版本WebView的文件选择回调
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				App.Logger.e("----------------------", "openFileChooser(1)");
				mFilePathCallback4 = valueCallback;
				chooseFile();

			}

			public void openFileChooser(ValueCallback valueCallback,
					String acceptType) {
				App.Logger.e("----------------------", "openFileChooser(2)");
				mFilePathCallback4 = valueCallback;
				chooseFile();
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType, String capture) {
				App.Logger.e("----------------------", "openFileChooser(3)");
				mFilePathCallback4 = valueCallback;
				chooseFile();

			}

			// Returning true tells the WebView that the callback will be invoked later, which
			// onChooseFileOk or onChooseFileCancel does.
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				App.Logger.e("----------------------", "openFileChooser(4)");
				mFilePathCallback5 = filePathCallback;
				chooseFile();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Made visible on every tick, so a new load shows the bar again after an earlier
				// hide at 90%.
				npb.setVisibility(View.VISIBLE);
				// 设置加载的最小进度为20%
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
		// 支持文件下载
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to another app with ACTION_VIEW on the download URL rather
				// than saved here; user agent, MIME type and length are unused.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (Exception e) {
					App.Logger.t(MainActivity.this, R.string.not_install_the_app);
				}
			}
		});
	}

	private long requesterId;

	private void chooseFile() {
		// The returned id is kept so that the event handlers below act only on the result of this
		// request; a later chooseFile overwrites it. A single image is requested whatever accept
		// type the page asked for.
		requesterId = SelectImageUtil.selectImageSingle(this);
	}

	public class WebAppInterface {
		@JavascriptInterface
		public void closePage() {
			finish();
		}

		@JavascriptInterface
		public void saveEduUserInfo(String userJson) {
			LocalCacheUtil.saveCurrentUserJson(userJson);
		}

		@JavascriptInterface
		public String getEduUserInfo() {
			String userJson = LocalCacheUtil.getCurrentUserJson();
			App.Logger.e("MainActivity", "NATIVE_PAGER_LISTENER->getEduUserInfo->"
					+ userJson);
			return userJson;
		}

		@JavascriptInterface
		public String getAppInfo() {
			AppInfo appInfo = new AppInfo(getString(R.string.app_name),
					DeviceUtil.getVesionName(App.getAppContext()),
					getString(R.string.copyright),
					getString(R.string.copyright_en),
					getString(R.string.salt));
			return gson.toJson(appInfo);
		}

		@JavascriptInterface
		public void logout() {
			// Logout clears both the cached user JSON and App's current user.
			LocalCacheUtil.saveCurrentUserJson(null);
			App.ClearCurrentUser();
		}

		@JavascriptInterface
		public void openNativeTimeTable() {
			Intent i = new Intent(MainActivity.this, TimeTableActivity.class);
			startActivity(i);
		}

		@JavascriptInterface
		public void openNativeElective() {
			Intent i = new Intent(MainActivity.this,
					ChooseCourseTermActivity.class);
			startActivity(i);
		}

		@JavascriptInterface
		public void openWebActivity(String url) {
			Intent i = new Intent(MainActivity.this, WebActivity.class);
			i.putExtra("url", url);
			startActivity(i);
		}

		@JavascriptInterface
		public void openLandscapeWebActivity(String url) {
			Intent i = new Intent(MainActivity.this, LandscapeWebActivity.class);
			i.putExtra("url", url);
			startActivity(i);
		}

		@JavascriptInterface
		public void setOrientation(String orientation) {
			// Only the exact strings "landscape" and "portrait" change orientation; any other
			// value, including null, leaves it as it is.
			if ("landscape".equals(orientation)) {// 横屏
				MainActivity.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if ("portrait".equals(orientation)) {// 竖屏
				MainActivity.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		@JavascriptInterface
		public String getDeviceInfo() {
			String deviceId = Installation.id(App.getAppContext());
			// Width and height stored by initScreenSize are converted from pixels to dp before
			// being serialized with the install id.
			DeviceInfo deviceInfo = new DeviceInfo(
					DensityUtil.px2dip(MainActivity.this,
							App.getScreenWidth()),
					DensityUtil.px2dip(MainActivity.this,
							App.getScreenHeight()), deviceId);
			return gson.toJson(deviceInfo);
		}

		@JavascriptInterface
		public void previewImages(final int index, final String listJson) {
			try {
				// The JSON is parsed as a list of Image; malformed JSON or a failed start is
				// caught and only logged.
				ArrayList<Image> list = gson.fromJson(listJson,
						new TypeToken<List<Image>>() {
						}.getType());
				Intent i = new Intent(MainActivity.this,
						ImageBrowserActivity.class);
				i.putExtra("browsing_pic_index", index);
				i.putExtra("browsing_pic_list", list);
				startActivity(i);

			} catch (Exception e) {
				App.Logger.e("MainActivity", "", e);
			}
		}

		@JavascriptInterface
		public void hideLoadingView() {
			// Posted to the UI thread because bridge calls arrive off it.
			loadingView.post(new Runnable() {

				@Override
				public void run() {
					loadingView.hide();
				}
			});
		}

		@JavascriptInterface
		public void test() {
			webView.post(new Runnable() {

				@Override
				public void run() {
					// Calls the page's global onTokenExpired function, the same call that
					// onTokenExpiredEvent makes.
					webView.loadUrl("javascript:onTokenExpired()");
				}
			});
		}
	}

	private void addJs() {
		webView.addJavascriptInterface(new WebAppInterface(), "nativePageListener");
	}

	// 图片选择结果
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageMultipleResultEvent(
			final OnSelectImageMultipleEvent event) {
		if (requesterId == event.getRequesterId()) {
			event.getImageList();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnSelectImageSingleEvent(final OnSelectImageSingleEvent event) {
		if (requesterId == event.getRequesterId()) {
			// The chosen image's real path is turned into a file Uri and handed to the waiting
			// upload callback.
			Uri uri = Uri.fromFile(new File(event.getImage().getRealPath()));
			onChooseFileOk(uri);

		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnSelectImageCancelEvent(final OnSelectImageCancelEvent event) {
		if (requesterId == event.getRequesterId()) {
			onChooseFileCancel();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history while there is any; otherwise the key goes to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void doBack() {
		// Same history rule as the back key, but with no history the activity finishes directly.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			this.finish();
		}
	}

	@SuppressLint("NewApi")
	protected void clearWebViewCache() {
		// createInstance precedes CookieManager use for older releases; removing all cookies means
		// each new MainActivity starts without earlier session cookies.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onTokenExpiredEvent(OnTokenExpiredEvent event) {
		// 执行js方法
		webView.loadUrl("javascript:onTokenExpired()");
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onForcibleCloseAppEvent(ForcibleCloseAppEvent event) {
		finish();
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	private void onChooseFileOk(Uri uri) {
		// Each non-null callback receives the Uri, and both are then cleared so a later event
		// cannot reach a callback that was already used.
		if (mFilePathCallback4 != null) {
			mFilePathCallback4.onReceiveValue(uri);
		}
		if (mFilePathCallback5 != null) {
			mFilePathCallback5.onReceiveValue(new Uri[] { uri });
		}
		mFilePathCallback4 = null;
		mFilePathCallback5 = null;
	}

	private void onChooseFileCancel() {
		if (mFilePathCallback4 != null) {
			// Delivering null reports a cancel to the WebView, which lets the page open the
			// chooser again.
			mFilePathCallback4.onReceiveValue(null);
		}
		if (mFilePathCallback5 != null) {
			mFilePathCallback5.onReceiveValue(null);
		}
		mFilePathCallback4 = null;
		mFilePathCallback5 = null;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only connectivity changes are handled.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager conn = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// 检查网络连接，如果无网络可用，就不需要进行连网操作等
				NetworkInfo netInfo = conn.getActiveNetworkInfo();
				// An active network reloads the page behind the loading view; no active network
				// shows the error view with a "network unavailable" message.
				if (netInfo != null) {
					// 注册时收到的粘性广播不重新加载，页面已在 init 中加载
					if (isInitialStickyBroadcast()) {
						return;
					}
					App.Logger.e("sss", "有网");
					loadingView.showForLoading();
					webView.reload();
				} else {
					App.Logger.e("sss", "没网");
					loadingView.showForError("当前网络不可用");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For this request code, RESULT_OK delivers the data Uri and any other result code counts
		// as a cancel.
		if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				App.Logger.e("ssss", "CHOOESED_FILE_URI=" + uri.toString());
				onChooseFileOk(uri);
			} else {
				onChooseFileCancel();
			}
		}
	}

}
