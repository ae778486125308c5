/*
 * Holds process-wide state for the app. onCreate stores the application context and sets up the
 * storage library's cache root. Static accessors then serve the current user and screen size,
 * loading each lazily from LocalCacheUtil, and the screen-size setters write back to it. The
 * nested Logger sends logs and debug toasts only when AppConfig.DEBUG_OPEN is set, and shows every
 * toast through one shared Toast instance.
 */
package cn.ixvaren.edu.ytvc;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.ixvaren.config.Config;
import cn.ixvaren.config.storage.StorageConfiguration;
import cn.ixvaren.edu.ytvc.cache.LocalCacheUtil;
import cn.ixvaren.edu.ytvc.model.User;

public class App extends Application {

	/**
	 * Cached user; null means not loaded yet or cleared, so the next getCurrentUser reads
	 * LocalCacheUtil again.
	 */
	private static User mCurrentUser;

	private static Context mAppContext;

	@Override
	public void onCreate() {
		super.onCreate();

		// Must run before AppConfig is first touched below: AppConfig's static fields call
		// getAppContext().getResources() when the class loads, which fails if the context is still
		// null.
		mAppContext = getApplicationContext();
		
		// 缓存的根目录名称，区分不同学校
		Config zyLibConfig = Config.init(mAppContext);
		zyLibConfig.initStorageConfiguration(new StorageConfiguration.Builder(AppConfig.CACHE_ROOT_NAME).build());
	}
	
	public static Context getAppContext() {
		return mAppContext;
	}
	
	/**
	 * Shares the class lock with ClearCurrentUser, so a clear and a lazy reload cannot interleave.
	 * If the cache also yields null, every call goes back to the cache.
	 */
	public static synchronized User getCurrentUser() {
		if (mCurrentUser == null)
			mCurrentUser = LocalCacheUtil.getCurrentUser();
		return mCurrentUser;
	} 
	
	public static synchronized void ClearCurrentUser() {
		mCurrentUser = null;
	}
	
	/**
	 * 0 doubles as "unknown": getScreenWidth rereads the cache on each call until a nonzero width
	 * is stored.
	 */
	private static int screenWidth;
	
	public static int getScreenWidth() {
		if (screenWidth == 0)
			screenWidth = LocalCacheUtil.getScreenWidth();
		return screenWidth;
	}
	
	/**
	 * Updates both the in-memory value and the cache, so the next process start reads it back
	 * without measuring.
	 */
	public static void setScreenWidth(int screenWidth) {
		App.screenWidth = screenWidth;
		LocalCacheUtil.setScreenWidth(screenWidth);
	}
	
	private static int screenHeight;
	
	public static int getScreenHeight() {
		if (screenHeight == 0)
			screenHeight = LocalCacheUtil.getScreenHeight();
		return screenHeight;
	}
	
	public static void setScreenHeight(int screenHeight) {
		App.screenHeight = screenHeight;
		LocalCacheUtil.setScreenHeight(screenHeight);
	}
	
	
	
	public static class Logger {
		
		public static void e(String tag, String msg) {
			if (AppConfig.DEBUG_OPEN)
				Log.e(tag, msg);
		}
		
		public static void e(String tag, String msg, Throwable throwable) {
			if (AppConfig.DEBUG_OPEN)
				Log.e(tag, msg, throwable);
		}
		
		public static void d(String tag, String msg) {
			if (AppConfig.DEBUG_OPEN)
				Log.d(tag, msg);
		}
		
		public static Toast toast;
		
		public static void t(Context context, String text) {
			showToast(context, text, Toast.LENGTH_SHORT);
		}
		
		public static void t(Context context, int resText) {
			showToast(context, context.getString(resText), Toast.LENGTH_SHORT);
		}
		
		public static void t(Context context, int resText, int duration) {
			showToast(context, context.getString(resText), duration);
		}
		
		/**
		 * One Toast is reused, so rapid calls replace its text instead of queueing. It is made with
		 * the application context, so it keeps no activity alive.
		 */
		public static void showToast(Context context, String text, int duration) {
			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(), text, duration);
			} else {
				toast.setText(text);
				toast.setDuration(duration);
			}
			
			toast.show();
		}
		
		/**
		 * Shows nothing unless debug mode is on; otherwise the text goes through the shared toast
		 * with an "Error: " prefix, as td does with "Debug: ".
		 */
		public static void te(Context context, String text) {
			if (AppConfig.DEBUG_OPEN) {
				App.Logger.t(context, "Error: " + text);
			}
		}
		
		public static void td(Context context, String text) {
			if (AppConfig.DEBUG_OPEN) {
				App.Logger.t(context, "Debug: " + text);
			}
		}
		
	}
	
	
	
}
