/*
 * Reads build settings from resources when the class first loads: the debug flag, the campus name
 * and the server host and path. It derives the cache root, the APK name and the version file name
 * from the campus name. Loading needs a non-null App.getAppContext(), so it can only happen after
 * App.onCreate has stored the context.
 */
package cn.ixvaren.edu.ytvc;

import android.content.Context;
import android.content.res.Resources;

import cn.ixvaren.java.utils.StringUtil;

public class AppConfig {

	public static Context context = App.getAppContext();
	public static Resources res = context.getResources();
	
	// 调试模式
	public static final boolean DEBUG_OPEN = res.getBoolean(R.bool.debug_open);
	
	// 校区名称
	public static final String CAMPUS_NAME = res.getString(R.string.campus_name);
	
	// 缓存的根目录
	public static final String CACHE_ROOT_NAME = "cn.ixvaren.edu." + CAMPUS_NAME;
	
	// 服务器地址
	public static final String EDUCATION_HOST = res.getString(R.string.server_host);
	public static final String EDUCATION_PATH = res.getString(R.string.server_path);
	/**
	 * Plain concatenation, so any slash between the host and the path must already be in one of
	 * the resource strings.
	 */
	public static final String EDUCATION_SERVER_ROOT_URL = EDUCATION_HOST + EDUCATION_PATH;

	// 本校服务器上的网址在应用内打开，其他网址交给外部应用
	public static boolean isEducationUrl(String url) {
		// A plain prefix test on EDUCATION_HOST, applied only to strings that StringUtil already
		// accepts as URLs.
		return StringUtil.isUrl(url) && url.startsWith(EDUCATION_HOST);
	}
	
	// 对于当前校区，APK保存的文件名称
	public static final String APK_NAME_FOR_SAVE = "edu_" + CAMPUS_NAME + ".apk";
	
	// 对于当前校区，APK版本信息存放的文件名称
	public static final String VERSION_FILE_NAME = "edu_" + CAMPUS_NAME + "_version.txt";
	
}
